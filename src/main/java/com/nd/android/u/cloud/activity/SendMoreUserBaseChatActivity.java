/*
 * Keeps the receiver uids in receivers and drives the input bar. setReceivers copies a list and
 * writes the names; pickReceivers opens SelectUserActivity seeded with the current list, and the
 * answer returns through onActivityResult. A text is sent as one message per receiver. A recording
 * is stopped on release, checked for length and handed once to the upload manager with all
 * receivers. This class reads contentEdit and imm but never assigns them, so a subclass has to,
 * along with the abstract smiley methods.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.audio.AudioUploadManager;
import com.nd.android.u.chat.audio.VoiceRecorder;
import com.nd.android.u.chat.ui.adapter.CollectImageAdapter;
import com.nd.android.u.chat.ui.adapter.ImageAdapter;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.weibo.R;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sending one message to many ("群发"): the receivers (extra "members", a list of uids, or picked
 * when the screen opens), a text with smileys or a recording, each receiver getting it as a
 * one-to-one message. The smiley panel holds the collected images too; its add tile collects a
 * picture from the gallery.
 */
public abstract class SendMoreUserBaseChatActivity extends Activity {
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	protected static final int REQUEST_RECEIVERS = 1;
	protected static final int REQUEST_COLLECT_IMAGE = 6;

	/**
	 * setReceivers replaces this list; it does not change it in place.
	 */
	protected ArrayList<Long> receivers = new ArrayList<Long>();
	protected TextView receiversText;
	protected EditText contentEdit;
	protected Button sendbtn;
	protected GridView appGrid;
	protected InputMethodManager imm;
	protected ImageView audioImg;
	protected View audioLayout;
	protected View typeSelectImg;
	protected Button talkBtn;
	protected View smileyLayout;
	protected GridView collectImageGrid;
	protected CollectImageAdapter collectImageAdapter;
	protected ImageAdapter imageAdapter;
	protected ViewFlow viewflow;
	/** The add tile opened the gallery: its picture is collected when it comes back. */
	protected boolean showOpenPhotoDialog;

	/**
	 * One recorder for the whole screen: a press starts it, and a release or cancel stops it.
	 */
	private final VoiceRecorder voice = new VoiceRecorder();

	/** what 0: put the smiley arg1 (picture arg2) into the text. */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// arg1 and arg2 are passed straight to the subclass's addSmileyMessage.
				addSmileyMessage(msg.arg1, msg.arg2);
			}
		}
	};

	/** what 0: show or hide the app panel (the smiley panel closes). */
	protected Handler showAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				smileyLayout.setVisibility(View.GONE);
				// Toggles the app panel: a visible one is hidden and a hidden one shown, with the
				// smiley panel always closed first.
				appGrid.setVisibility(appGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(com.nd.android.u.oap.zxedu.R.layout.send_moreuser_chat);
		Bundle extras = getIntent().getExtras();
		// Members given here fill the list before the views exist, so setReceivers only copies it
		// (receiversText is still null); initComponentValue writes the names later.
		if (extras != null && extras.getSerializable("members") != null) {
			// Unchecked cast: the extra is taken to be an ArrayList of Long.
			setReceivers((ArrayList<Long>) extras.getSerializable("members"));
		}
		initComponent();
		initEvent();
		initComponentValue();
		// With no receivers given, the picker opens at once.
		if (receivers.isEmpty()) {
			pickReceivers();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		receiversText = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.chat_text_receive_usernames);
		audioImg = (ImageView) findViewById(R.id.chat_img_audio);
		audioLayout = findViewById(R.id.chat_layout_audio);
		typeSelectImg = findViewById(R.id.chat_img_type_selected);
		talkBtn = (Button) findViewById(R.id.chat_foot_layout_talk_btn);
		smileyLayout = findViewById(com.nd.android.u.oap.zxedu.R.id.smiley);
		collectImageGrid = (GridView) findViewById(R.id.collect_gridview);
		collectImageAdapter = new CollectImageAdapter(this);
		collectImageGrid.setAdapter(collectImageAdapter);
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		imageAdapter = new ImageAdapter(this, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addSmileyText((Smiley) parent.getAdapter().getItem(position));
			}
		});
		viewflow.setAdapter(imageAdapter);
		CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewflow.setFlowIndicator(indicator);
		indicator.setViewFlow(viewflow);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		receiversText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickReceivers();
			}
		});
		findViewById(com.nd.android.u.oap.zxedu.R.id.chat_img_smiley).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (smileyLayout.getVisibility() == View.VISIBLE) {
					smileyLayout.setVisibility(View.GONE);
				} else {
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
					showSimplyPopWindow();
				}
			}
		});
		talkBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press starts recording and a release stops and sends it through stopRecord; a
				// cancel, such as the touch being taken by a parent view, stops it and deletes the
				// file.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					voice.start(SendMoreUserBaseChatActivity.this);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecord();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					File cancelled = voice.stop();
					if (cancelled != null) {
						cancelled.delete();
					}
				}
				// Returning false leaves the event to the button's own handling as well.
				return false;
			}
		});
	}

	/** Opens the smiley panel. */
	public abstract void showSimplyPopWindow();

	/** A smiley chosen on the panel. */
	public abstract void addSmileyText(Smiley smiley);

	/** Puts the smiley's token (number id, picture rId) into the text. */
	public abstract void addSmileyMessage(int id, int rId);

	protected void pickReceivers() {
		// The shared selection queue is reset and then filled with the current receivers before
		// the picker opens.
		SelectedMemberQueue.getInstance().init();
		for (Long fid : receivers) {
			SelectedMemberQueue.getInstance().addUid(fid);
		}
		Intent intent = new Intent(this, SelectUserActivity.class);
		intent.putExtra("isAddClubMember", true);
		startActivityForResult(intent, REQUEST_RECEIVERS);
	}

	protected void setReceivers(ArrayList<Long> list) {
		// A copy is kept, so later changes to the caller's list do not reach receivers;
		// initComponentValue passes receivers itself, which just copies it again.
		receivers = new ArrayList<Long>(list);
		if (receiversText == null) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (Long fid : receivers) {
			// Names are joined with 、, the separator going only before the second and later names:
			// uids 5 and 9 give "name5、name9".
			names.append(names.length() == 0 ? "" : "、").append(ObtainDetailProxy.getInstance().getUserName(fid));
		}
		receiversText.setText(names);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		setReceivers(receivers);
	}

	/** The text goes to each receiver as a one-to-one message. */
	protected void sendTextMsg() {
		// Only an empty receiver list stops the send; an empty text is still sent.
		if (receivers.isEmpty()) {
			ToastUtils.display(this, "请选择接收人");
			return;
		}
		String text = contentEdit.getText().toString();
		for (Long fid : receivers) {
			// Each receiver gets its own message object, with its own generated id and time.
			ImsSendCommand.getInstance().s_wy_msg(0, fid, newMessage(0, fid, text));
		}
		contentEdit.setText("");
		ToastUtils.display(this, "已发送给" + receivers.size() + "人");
	}

	private static ImsMessage newMessage(int type, long fid, String data) {
		ImsMessage msg = new ImsMessage();
		msg.setType(type);
		msg.setFromUid(ChatConfiguration.mUid);
		msg.setToUid(fid);
		msg.setData(data);
		msg.setGenerateId(CommUtil.generate());
		// Seconds since the epoch, cut to an int.
		msg.setTime((int) (System.currentTimeMillis() / 1000));
		return msg;
	}

	/** A recording of a second or more is uploaded once and sent to every receiver. */
	private void stopRecord() {
		File recordFile = voice.stop();
		if (recordFile == null) {
			return;
		}
		// Recordings under 1000 ms, or with nobody to send to, are deleted and not sent; the toast
		// names the reason, and no receivers takes precedence.
		if (voice.getMillis() < 1000 || receivers.isEmpty()) {
			recordFile.delete();
			ToastUtils.display(this, receivers.isEmpty() ? "请选择接收人" : "录音时间太短");
			return;
		}
		// One message with receiver uid 0 carries the file path; uploadToMoreUser gets the
		// receiver list alongside it.
		ImsMessage msg = newMessage(0, 0, recordFile.getPath());
		msg.setAudioFileName(recordFile.getPath());
		AudioUploadManager.getInstance().uploadToMoreUser(msg, receivers);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or gallery leaves the receivers and the collected images as they
		// were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_RECEIVERS && data.getExtras() != null) {
			setReceivers((ArrayList<Long>) data.getExtras().getSerializable("members"));
		} else if (requestCode == REQUEST_COLLECT_IMAGE && showOpenPhotoDialog && data.getData() != null) {
			showOpenPhotoDialog = false;
			collectImage(data);
		}
	}

	/** The picked picture is kept in the image folder and added to the collected images. */
	private void collectImage(Intent data) {
		try {
			// An IOException from opening or reading the picture ends up in the catch and its
			// toast.
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return;
			}
			// The current time in milliseconds is the file name, and the same name is stored in
			// the collect-image table.
			String fileName = System.currentTimeMillis() + "";
			FileHelper.saveMyBitmap(new File(FileHelper.getBasePathIMAGE(), fileName), bitmap);
			ChatDaoFactory.getInstance().getCollectImageDao().insertCollectImage(ChatConfiguration.mUid, fileName);
			// The grid is reloaded from the table rather than appended to, so it shows what is
			// stored for the user.
			collectImageAdapter.setCollectImageList(
					ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid));
			collectImageAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			ToastUtils.display(this, "收藏图片失败");
		}
	}
}
