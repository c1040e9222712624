/*
 * Bottom half of the bulk-send chat screen: the text/voice input switch, the send button, the
 * smiley panel with the user's collected images, the app grid, and panel sizing that follows
 * screen orientation. initComponent, initEvent and initComponentValue each call the superclass
 * version first and then add this screen's views, listeners and sizing, so views found in
 * initComponent are ready when listeners are attached. A picked smiley becomes a message posted to
 * the inherited handler, and the delete smiley instead sends a DEL key to the edit box. Tapping a
 * collected image either opens the system image picker or writes the cached bitmap to a new file
 * and hands its Uri to goSendImageActivity. switchScreen sets the static page sizes of
 * ImageAdapter and SmileyAdapter and the panel heights, and it runs on start and again on each
 * configuration change.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.app.AppPro;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.menu.PopGridViewMenu;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.ui.adapter.ChatAppAdapter;
import com.nd.android.u.chat.ui.adapter.CollectImageAdapter;
import com.nd.android.u.chat.ui.adapter.ImageAdapter;
import com.nd.android.u.cloud.ui.adapter.SmileyAdapter;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.weibo.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** 群发界面底部 */

public class SendMoreUserChatBottomActivity extends SendMoreUserChatHeaderActivity {
   
	/** 收到图片的Uri */
	protected Uri mImageUri;
	/** 表情对话框 */
	protected Dialog smileydialog;

	/** 默认不显示收藏 */
	protected boolean showCollect = false;
	/** 是否对表情面板进行了重绘高度 */
	protected boolean setSimleyHeight = false;

	/** app功能适配器 */
	protected ChatAppAdapter chatAppAdapter;

	/** 选择的表情 分组id */
	protected int fgid;

	/**
	 * One listener serves the send button, both audio toggle views and the type-select icon, and
	 * it branches on the clicked view's id.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.chat_btn_send) {
				// Only a null or exactly empty text is refused, and a toast is shown instead of
				// sending.
				if ((contentEdit.getText() != null)
						&& !"".equals(contentEdit.getText().toString())) {
					sendTextMsg();
				} else {
					ToastUtils.display(SendMoreUserChatBottomActivity.this,
							"不能发送空消息!");
				}
			} else if (v.getId() == R.id.chat_layout_audio
					|| v.getId() == R.id.chat_img_audio) {
				switchTextOrAudio();
			} else if (v.getId() == R.id.chat_img_type_selected) {
				// The keyboard is hidden first, and the app grid message is posted 300 ms later,
				// so it is handled after the hide request.
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				showAppHandler.sendEmptyMessageDelayed(0, 300);
			}
		}
	};

	/** 表情选择监听事件 */
	protected AdapterView.OnItemClickListener smileyListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			SmileyAdapter adapter = (SmileyAdapter) parent.getAdapter();
			// The smiley is read by position from the static list in SmileyAdapter, not from the
			// clicked grid's adapter instance.
			Smiley smiley = SmileyAdapter.getSmileyList().get(position);
			addSmileyText(smiley);
			// The dialog is closed only if it exists and is showing, so picks from the inline
			// panel need no dialog.
			if (smileydialog != null && smileydialog.isShowing()) {
				smileydialog.cancel();
			}
		}
	};

	@Override
	protected void initComponent() {
		// The superclass runs first, so its header views are found before this class looks up its
		// own.
		super.initComponent();
		contentEdit = (EditText) findViewById(R.id.chat_edit);
		sendbtn = (Button) findViewById(R.id.chat_btn_send);
		appGrid = (GridView) findViewById(R.id.chat_grid_app);
		// The input method manager is taken from the edit box's context and kept for every later
		// keyboard show and hide.
		imm = (InputMethodManager) contentEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		chatAppAdapter = new ChatAppAdapter(this);
		// The app grid is filled once, from the chat app list held by AppPro.
		chatAppAdapter.setAppList(AppPro.getInstance().getChatApp());
		appGrid.setAdapter(chatAppAdapter);
	}

	/** 按钮点击监听事件 */
	@Override
	protected void initEvent() {
		super.initEvent();
		audioImg.setOnClickListener(mOnClickListener);
		audioLayout.setOnClickListener(mOnClickListener);
		sendbtn.setOnClickListener(mOnClickListener);
		typeSelectImg.setOnClickListener(mOnClickListener);
		// The collect grid gets both listeners; the long-click one consumes the event for
		// removable entries, so a normal tap does not also send the image.
		collectImageGrid.setOnItemClickListener(collectListener);
		collectImageGrid.setOnItemLongClickListener(collectLongListener);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// Sizes the smiley and app panels for the orientation the screen opens in.
		switchScreen();	
	}
	
	/** 语音输入与文本输入的转换 */
	public void switchTextOrAudio() {
		// The current mode is read from the edit box's visibility: visible means text mode, so
		// this branch switches to voice.
		if (contentEdit.getVisibility() == View.VISIBLE) {
			contentEdit.setVisibility(View.GONE);
			talkBtn.setVisibility(View.VISIBLE);
			sendbtn.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			audioImg.setImageResource(R.drawable.bt_text_btn);
			((TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.chat_tx_audio)).setText(com.nd.android.u.oap.zxedu.R.string.chat_to_text);
			// Entering voice mode also closes the app grid and smiley panel so only the talk
			// button stays in the bottom bar.
			if(appGrid.getVisibility() == View.VISIBLE) {
				appGrid.setVisibility(View.GONE);
			}
			if(smileyLayout.getVisibility() == View.VISIBLE) {
				smileyLayout.setVisibility(View.GONE);
			}
		} else {
			contentEdit.setVisibility(View.VISIBLE);
			sendbtn.setVisibility(View.VISIBLE);
			talkBtn.setVisibility(View.GONE);
			// Back in text mode the keyboard is opened straight onto the edit box.
			imm.showSoftInput(contentEdit, 0);
			audioImg.setImageResource(R.drawable.bt_audio_btn);
			((TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.chat_tx_audio)).setText(com.nd.android.u.oap.zxedu.R.string.chat_to_audio);
		}
	}

	/**
	 * 显示表情键盘
	 */
	public void showSimplyPopWindow() {
		// Runs only while the panel is hidden. Each opening reloads the collected images for
		// ChatConfiguration.mUid from the database, so removals and additions show up.
		if (smileyLayout.getVisibility() == View.GONE) {
			appGrid.setVisibility(View.GONE);
			smileyLayout.setVisibility(View.VISIBLE);
			List<CollectImage> collectList = ChatDaoFactory.getInstance()
					.getCollectImageDao().searchCollectImages(
							ChatConfiguration.mUid);
			collectImageAdapter.setCollectImageList(collectList);
			collectImageAdapter.notifyDataSetChanged();
		}
	}

	/** 向输入框添加一个情 */
	@Override
	public void addSmileyText(Smiley smiley) {
		if (smiley != null) {
			// The smiley with id 993 works as a backspace: a DEL down/up pair is fed to the edit
			// box, which deletes one character or span at the cursor.
			if (smiley.getId() == 993) {
				KeyEvent dkeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL);
				KeyEvent ukeyEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_DEL);
				contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, dkeyEvent);
				contentEdit.onKeyUp(KeyEvent.KEYCODE_DEL, ukeyEvent);
			} else {
				int id = smiley.getId();
				ApplicationInfo appInfo = getApplicationInfo();
				// The drawable is looked up by the smiley's name in this app's package;
				// getIdentifier returns 0 when no such drawable exists.
				int resID = getResources().getIdentifier(smiley.getName(),
						"drawable", appInfo.packageName);
				// Nothing is posted when the drawable is missing or no handler exists. Otherwise
				// the message carries what=0, arg1 = smiley id and arg2 = drawable id.
				if (resID != 0 && handler != null) {
					Message message = new Message();
					message.arg2 = resID;
					message.arg1 = id;
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice message playback when the screen leaves the foreground.
		AudioPlayer.getInstance().stopPlay();
	}

	/** 打开图片库 */
	public void openPhotoLibraryByCollect() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 6 identifies this picker result when it comes back to onActivityResult.
		startActivityForResult(intent, 6);
	}

	/** 发送收藏图片 */
	protected void sendCollectImage(String filenameUrl) {
		try {
			// The file name is the current time in milliseconds, so each send writes a new file
			// under the image folder.
			File file = new File(FileHelper.getBasePathIMAGE(), System
					.currentTimeMillis()
					+ "");
			// The bitmap comes from the profile image cache, keyed by the collected image's file
			// name or URL.
			FileHelper.saveMyBitmap(file, ChatConfiguration
					.getmProfileImageCacheManager().get(filenameUrl, null));
			mImageUri = Uri.fromFile(file);
			goSendImageActivity(false);
		} catch (IOException e) {
			e.printStackTrace();
			// If the bitmap cannot be written, the user gets a failure toast and
			// goSendImageActivity is not called.
			ToastUtils.display(SendMoreUserChatBottomActivity.this,
					"图片发送失败!");
		}
	}
	
	protected void goSendImageActivity(boolean isTakePic){
		
	}

	/**
	 * 发出表情
	 * 
	 * @param id
	 */
	@Override
	public void addSmileyMessage(int id, int rId) {
		// The cursor position is read before the text is replaced, because setText moves the
		// selection.
		int index = contentEdit.getSelectionStart();
		SpannableString str = Smileyhelper.getInstance().getSpannableString(
				id, rId, index, contentEdit.getText());
		contentEdit.setText(str);
		// Moves the cursor past the inserted markup: index plus the digits of id plus the six
		// characters of "&<img>" and the six of "<img>&". Example: id 12 inserted at index 3 puts
		// the cursor at 3+2+6+6 = 23.
		contentEdit.setSelection(index
				+ new StringBuilder().append(id).toString().length()
				+ "&<img>".length() + "<img>&".length());
		contentEdit.requestFocus();
	}

	private PopGridViewMenu popGridViewMenu;

	/**
	 * Returns true whenever a menu object exists, whether or not it was visible, and hides it.
	 */
	public boolean hideMainMenu() {
		boolean bShow = false;
		if (popGridViewMenu != null) {
			popGridViewMenu.hideMenu();
			bShow = true;
		}
		return bShow;
	}

	/**
	 * 屏蔽菜单键，返回键先关闭菜单再交给父类处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		// The menu key is consumed so no options menu opens.
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_BACK:
			// There is no break here: after hiding the menu, BACK falls through so the superclass
			// still handles it.
			hideMainMenu();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 长按监听事件 */
	protected android.widget.AdapterView.OnItemLongClickListener collectLongListener = new android.widget.AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> adapterView, View v,
				int index, long arg3) {
			CollectImageAdapter adapter = (CollectImageAdapter) adapterView
					.getAdapter();
			final CollectImage collectImage = adapter.getCollectImageList().get(
					index);
			final CollectImageAdapter collectImageAdapter = adapter;
			// The long-press menu appears only for real collected entries, not for the "add"
			// entry. Returning false for the add entry leaves the event to the click listener.
			if (collectImage == null || !collectImage.IsAdd()) {
				
				CharSequence items[] = new CharSequence[] { "移除收藏图片" };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SendMoreUserChatBottomActivity.this) {
				};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// For a null entry the remove option does nothing and the dialog is
							// not dismissed here.
							if (collectImage != null) {
								ChatDaoFactory
										.getInstance()
										.getCollectImageDao()
										.deleteCollectImage(
												collectImage.getUid(),
												collectImage.getFileName());
								// After deleting by uid and file name, the list is reloaded from
								// the database instead of being edited in memory, so the grid
								// matches stored data.
								collectImageAdapter
										.setCollectImageList(ChatDaoFactory
												.getInstance()
												.getCollectImageDao()
												.searchCollectImages(
														ChatConfiguration.mUid));
								collectImageAdapter.notifyDataSetChanged();
								dialog.dismiss();
							}
							break;
						}
					}
				});
				builder.show();
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
			return false;
		}
	};

	/** 图片选择监听事件 */
	protected AdapterView.OnItemClickListener collectListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Reads from the collectImageAdapter field, which is expected to be the adapter of the
			// grid that was tapped.
			CollectImage collectImage = collectImageAdapter.getCollectImageList().get(
					position);
			// The "add" entry opens the image picker and sets showOpenPhotoDialog; any other entry
			// is sent as an image at once.
			if (collectImage.IsAdd()) {
				showOpenPhotoDialog = true;
				openPhotoLibraryByCollect();
			} else {
				sendCollectImage(collectImage.getFileName());
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		hideMainMenu();
		// The view flow gets the new configuration before switchScreen resets its adapter and page
		// sizes.
		viewflow.onConfigurationChanged(newConfig);
		switchScreen();
		imageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * -1 means no portrait height has been recorded yet; the first portrait pass sets it, and
	 * landscape reuses it.
	 */
	private int layoutHeight = -1;

	public void switchScreen() {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();

		ViewGroup.LayoutParams lp1 = smileyLayout.getLayoutParams();
		ViewGroup.LayoutParams lp2 = appGrid.getLayoutParams();
		// Width greater than height is treated as landscape: 7 columns and 14 smileys per page,
		// against 5 and 25 in portrait.
		if (width > height) {
			ImageAdapter.numColumns = 7;
			SmileyAdapter.pageSize = 14;
			ImageAdapter.reSetPageSize();
			viewflow.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();

			//横屏
			if (layoutHeight != -1) {
				if (lp1 != null) {
					lp1.height = layoutHeight;
				}
				if (lp1 != null) {
					lp2.height = layoutHeight;
				}
			} else {
				if (lp1 != null) {
					lp1.height = 160;
				}
				if (lp1 != null) {
					lp2.height = 160;
				}
			}
		} else {
			ImageAdapter.numColumns = 5;
			SmileyAdapter.pageSize = 25;
			ImageAdapter.reSetPageSize();
			viewflow.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
			if (lp1 != null) {
				// Portrait panels take 3/7 of the screen height. For a height of 1280 that is
				// 3840/7 = 548 px with integer division.
				lp1.height = height * 3 / 7;
			}
			if (lp1 != null) {
				lp2.height = height * 3 / 7;
			}
			// Records 2/7 of the first portrait height (1280 gives 365 px) for later landscape
			// passes. Later portrait passes do not change it.
			if (layoutHeight == -1) {
				layoutHeight = height * 2 / 7;
			}
		}
	}

	@Override
	public void onDestroy() {
		// The popup menu is hidden before the activity is torn down.
		if (popGridViewMenu != null) {
			popGridViewMenu.hideMenu();
		}
		super.onDestroy();
	}

}
