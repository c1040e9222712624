/*
 * Runs one conversation screen. initContact turns the intent extras into a Contact and, for the
 * group kinds, into the group key and type that sending and group history use. entities holds the
 * shown messages oldest first and backs ChatAdapter; showMessages rebuilds it on start and on each
 * command 31, and pulling the list down puts older pages in front. Text is sent at once through
 * ImsSendCommand or ImsSendGroupCommand, while recordings and pictures are shown first, uploaded,
 * and only then stored and sent from the upload callback. Smiley picks and long-press actions
 * reach the screen through handler messages.
 */
package com.nd.android.u.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.app.AppPro;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.audio.AudioUploadCallback;
import com.nd.android.u.chat.audio.AudioUploadManager;
import com.nd.android.u.chat.audio.VoiceRecorder;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.chat.image.ProfileImageCacheCallback;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.ui.adapter.ChatAppAdapter;
import com.nd.android.u.chat.ui.adapter.ImageAdapter;
import com.nd.android.u.chat.ui.widge.RecentContactView;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.event.MessageLongClickListener;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.weibo.R;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A conversation: with a user (extra fid), a group (gid), a discussion (gid with grouptype 2),
 * a department (deptid) or a class (classid). It shows the history (older pages by pulling the
 * list down) and the messages as they come, and sends text with smileys, recorded audio and
 * pictures (type 564: the address of the picture put on the file service); a long press on a
 * message copies it, or deletes or resends a failed one.
 */
public class ChatActivity extends HeaderActivity {
	/**
	 * Messages per history page, and also the fewest that showMessages loads.
	 */
	private static final int PAGE = 20;
	/**
	 * Message type of recordings; it picks the audio paths in sendFile and the audio row in
	 * ChatAdapter.
	 */
	private static final int AUDIO = 20480;
	/**
	 * Message type of pictures, whose data becomes the uploaded file's address.
	 */
	private static final int PICTURE = 564;
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int REQUEST_PICTURE = 6;
	private static final int REQUEST_CAMERA = 7;

	/**
	 * Set by initContact before any view exists; its type chooses the friend or the group path in
	 * every send and load.
	 */
	private Contact contact;
	/** Group conversations: the IM group's key and type. */
	private String groupKey;
	/**
	 * Discussion type for discussions, normal type for plain groups, and department type for both
	 * departments and classes; it is left unset for a friend.
	 */
	private int groupType;
	/**
	 * Shown messages, oldest first; showMessages clears and refills this same list rather than
	 * replacing it.
	 */
	private List<DetailEntity> entities;
	private final ChatAdapter adapter = new ChatAdapter();

	private ScrollListView listView;
	private EditText contentEdit;
	private Button sendBtn;
	private Button talkBtn;
	private ImageView audioImg;
	private GridView appGrid;
	private View smileyLayout;
	private InputMethodManager imm;

	/**
	 * A single recorder shared by the touch handler's down, up and cancel steps.
	 */
	private final VoiceRecorder voice = new VoiceRecorder();

	/** what 0: a smiley (arg1 id, arg2 picture); 5: delete the message (obj generated id); 6: resend (obj text). */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 0 comes from addSmileyText, with arg1 the smiley id and arg2 its drawable. Case
			// 5 passes arg2 as isGroupMsg, which picks the table to delete from. Case 6 sends the
			// text again as a new message with a new generated id.
			switch (msg.what) {
			case 0:
				addSmileyMessage(msg.arg1, msg.arg2);
				break;
			case 5:
				deleteMessage((String) msg.obj, msg.arg2);
				break;
			case 6:
				sendText((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Returning false ends creation when the base class refuses or the extras name no
		// conversation.
		if (!super._onCreate(savedInstanceState) || !initContact(getIntent().getExtras())) {
			return false;
		}
		setContentView(R.layout.chat);
		initComponent();
		initEvent();
		setActivityTitle(RecentContactView.getName(contact));
		// Loaded before the adapter is set; ChatAdapter counts a null list as empty.
		entities = ContactQueue.getInstance().getContactDetailEntitys(contact);
		listView.setAdapter(adapter);
		return true;
	}

	/** The conversation the extras name; false when they name none. */
	private boolean initContact(Bundle extras) {
		if (extras == null) {
			return false;
		}
		ContactQueue queue = ContactQueue.getInstance();
		OapGroup group;
		// Keys are tried in the order fid, gid, deptid, classid, so extras that carry several use
		// the first one found.
		if (extras.containsKey("fid")) {
			contact = queue.addUserContact(extras.getLong("fid"));
			return true;
		} else if (extras.containsKey("gid")) {
			long gid = extras.getLong("gid");
			// A missing grouptype reads as -1 and so opens a normal group.
			if (extras.getInt("grouptype", -1) == ChatGroup.getDiscussionGroupType()) {
				contact = queue.addDiscussion(gid);
				groupType = ChatGroup.getDiscussionGroupType();
			} else {
				contact = queue.addGroupContact(gid);
				groupType = ChatGroup.getNormalGroupType();
			}
			groupKey = String.valueOf(gid);
			return true;
		} else if (extras.containsKey("deptid")) {
			contact = queue.addDepartGroupContact(extras.getLong("deptid"));
			// Departments and classes do not return here; they fall through to the shared tail
			// below.
			group = GlobalVariable.getInstance().findGroupByDeptid(contact.getGid());
		} else if (extras.containsKey("classid")) {
			contact = queue.addClassGroupContact(extras.getLong("classid"));
			group = GlobalVariable.getInstance().findGroupByClassGroup(contact.getGid());
		} else {
			return false;
		}
		// Departments and classes both use the department group type, and newMessage marks class
		// messages by the contact type instead. Without a matching OapGroup, the key falls back to
		// the id's decimal text.
		groupType = ChatGroup.getDepartGroupType();
		groupKey = group == null ? String.valueOf(contact.getGid()) : group.getGroupKey();
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		rightBtn.setText("设置");
		rightBtn.setVisibility(View.VISIBLE);
		listView = (ScrollListView) findViewById(R.id.lv_chat);
		listView.setStatusTitles(new String[] { "松开加载更多", "下拉加载更多", "正在加载..." });
		contentEdit = (EditText) findViewById(R.id.chat_edit);
		sendBtn = (Button) findViewById(R.id.chat_btn_send);
		talkBtn = (Button) findViewById(R.id.chat_foot_layout_talk_btn);
		audioImg = (ImageView) findViewById(R.id.chat_img_audio);
		smileyLayout = findViewById(com.nd.android.u.oap.zxedu.R.id.smiley);
		appGrid = (GridView) findViewById(R.id.chat_grid_app);
		ChatAppAdapter chatAppAdapter = new ChatAppAdapter(this);
		chatAppAdapter.setAppList(AppPro.getInstance().getChatApp());
		appGrid.setAdapter(chatAppAdapter);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ViewFlow viewflow = (ViewFlow) findViewById(R.id.viewflow);
		viewflow.setAdapter(new ImageAdapter(this, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A picked smiley goes to addSmileyText, which handles both the delete key and the
				// token.
				addSmileyText((Smiley) parent.getAdapter().getItem(position));
			}
		}));
		CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewflow.setFlowIndicator(indicator);
		indicator.setViewFlow(viewflow);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = contentEdit.getText().toString();
				// Only exactly empty text is refused; text made only of spaces is still sent.
				if ("".equals(text)) {
					ToastUtils.display(ChatActivity.this, "不能发送空消息!");
					return;
				}
				sendText(text);
				// The box is cleared only after sending, so what is sent is the text read above.
				contentEdit.setText("");
			}
		});
		View.OnClickListener switchListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTextOrAudio();
			}
		};
		audioImg.setOnClickListener(switchListener);
		findViewById(R.id.chat_layout_audio).setOnClickListener(switchListener);
		findViewById(com.nd.android.u.oap.zxedu.R.id.chat_img_smiley).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening either panel hides the keyboard and the other panel, so at most one
				// panel shows.
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				appGrid.setVisibility(View.GONE);
				smileyLayout.setVisibility(smileyLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.chat_img_type_selected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				smileyLayout.setVisibility(View.GONE);
				appGrid.setVisibility(appGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// the chat's apps: 0 a picture of the gallery, 1 a photo taken
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				appGrid.setVisibility(View.GONE);
				if (position == 0) {
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
				} else {
					startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				}
			}
		});
		talkBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing starts recording, releasing stops and sends it, and a cancelled gesture
				// deletes the file without sending.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					voice.start(ChatActivity.this);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecord();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					File cancelled = voice.stop();
					if (cancelled != null) {
						cancelled.delete();
					}
				}
				// Returning false also leaves the event to the button's own handling.
				return false;
			}
		});
		listView.setonRefreshListener(new ScrollListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Skips the messages already shown: with 20 shown, it loads the 21st to 40th
				// latest, newest first, and inserting each at index 0 leaves the oldest at the
				// top.
				List<ImsMessage> older = loadMessages(entities.size(), PAGE);
				for (ImsMessage msg : older) {
					entities.add(0, new DetailEntity(msg));
				}
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void rightBtnHandle() {
		// The settings button is handled by whatever listener NdChatCommplatform holds; with none,
		// it does nothing.
		if (NdChatCommplatform.getRightBtnOnClickListener() != null) {
			NdChatCommplatform.getRightBtnOnClickListener().onClick(this, contact);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads every time the screen becomes visible, which also marks the conversation read.
		showMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio playback stops when the screen leaves the foreground.
		AudioPlayer.getInstance().stopPlay();
	}

	/** A message came (or one was sent, failed, read). */
	@Override
	public void handler_CMD_31() {
		showMessages();
	}

	/**
	 * Shows the latest stored messages (at least a page, and all shown before with those come
	 * since), then marks the conversation read.
	 */
	private void showMessages() {
		// Counted before the queue is cleared below. It loads max(20, shown + unread): 35 shown
		// and 3 new load 38, so nothing already on screen drops out, while 5 shown and 2 new load
		// 20.
		int unread = MessageQueue.getInstance().getMessageCount(contact);
		List<ImsMessage> messages = loadMessages(0, Math.max(PAGE, entities.size() + unread));
		entities.clear();
		for (ImsMessage msg : messages) {
			// Inserting at the front reverses the latest-first load into oldest-first order.
			entities.add(0, new DetailEntity(msg));
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(entities.size() - 1);
		// The queue, the notification and the broadcast are touched only when something was
		// unread. If this screen hears its own broadcast, the second call finds 0 unread and stops
		// there.
		if (unread > 0) {
			MessageQueue.getInstance().clearUnReadMsg(contact);
			NotificationMsg.getInstance().callbackSetNotiType();
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		}
	}

	/** Stored messages, latest first, skipping the start latest. */
	private List<ImsMessage> loadMessages(int start, int count) {
		List<ImsMessage> list = new ArrayList<ImsMessage>();
		long uid = ChatConfiguration.mUid;
		// Friend history is read one row per query, the i-th latest, and stops at the first
		// missing index; groups use one paged query on groupKey.
		if (contact.getType() == Contact.FRIENDTYPE) {
			for (int i = start; i < start + count; i++) {
				ChatRecord record = ChatDaoFactory.getInstance().getChatRecordDao().findLastMessage(uid,
						contact.getFid(), i);
				if (record == null) {
					break;
				}
				list.add(MessageHelper.convertMessage(record));
			}
		} else {
			for (ChatGroupRecord record : ChatDaoFactory.getInstance().getChatGroupRecordDao().findGroupMsg(uid,
					groupKey, start, count)) {
				list.add(MessageHelper.convertGroupMessage(record));
			}
		}
		return list;
	}

	private ImsMessage newMessage(int type, String data) {
		ImsMessage msg = new ImsMessage();
		msg.setType(type);
		msg.setFromUid(ChatConfiguration.mUid);
		msg.setData(data);
		// A fresh generated id for each message is what deleteMessage and the stored msgseq match
		// on.
		msg.setGenerateId(CommUtil.generate());
		// Time is in seconds, as getMessage and ChatAdapter expect.
		msg.setTime((int) (System.currentTimeMillis() / 1000));
		if (contact.getType() == Contact.FRIENDTYPE) {
			msg.setToUid(contact.getFid());
		} else {
			msg.setIsGroupMsg(1);
			msg.setGroupKey(groupKey);
			msg.setGroupType(groupType);
			// Marks class messages so that MessageHelper.getContact files them under the class
			// rather than the department.
			msg.setClassType(contact.getType() == Contact.CLASSGROUPTYPE);
		}
		return msg;
	}

	/** Sends the text (stored with it, failed when there is no network) and shows it. */
	private void sendText(String text) {
		ImsMessage msg = newMessage(0, text);
		if (contact.getType() == Contact.FRIENDTYPE) {
			// Type 0 is plain text.
			ImsSendCommand.getInstance().s_wy_msg(0, contact.getFid(), msg);
		} else {
			ImsSendGroupCommand.getInstance().sendGroupMsg(groupKey, groupType, 0, 0, msg);
			// Group sends update the recent list here; the friend path does not update it in this
			// method.
			updateRecentGroup(msg);
		}
		// The message is appended last, in the newest place, and the list scrolls to it.
		entities.add(new DetailEntity(msg));
		adapter.notifyDataSetChanged();
		listView.setSelection(entities.size() - 1);
	}

	private void updateRecentGroup(ImsMessage msg) {
		long gid = contact.getGid();
		// Any other contact type changes nothing.
		switch (contact.getType()) {
		case Contact.GROUPTYPE:
			RecentContacts.getInstance().updateRecentContactByGroup(gid, msg);
			break;
		case Contact.DISCUSSIONTYPE:
			RecentContacts.getInstance().updateRecentContactByDiscussion(gid, msg);
			break;
		case Contact.DEPARTGROUPTYPE:
			RecentContacts.getInstance().updateRecentContactByDeptid(gid, msg);
			break;
		case Contact.CLASSGROUPTYPE:
			RecentContacts.getInstance().updateRecentContactByClassid(gid, msg);
			break;
		}
	}

	private void deleteMessage(String generateId, int isGroupMsg) {
		// isGroupMsg 1 chooses the group table; both tables delete by generated id.
		if (isGroupMsg == 1) {
			ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteChatRecordByGroupId(generateId);
		} else {
			ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecordBySeq(generateId);
		}
		for (Iterator<DetailEntity> it = entities.iterator(); it.hasNext();) {
			String id = it.next().getMsg().getGenerateId();
			// A null id removes nothing from the screen, since only equal ids match.
			if (generateId != null && generateId.equals(id)) {
				it.remove();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Text input and hold-to-talk take turns. */
	private void switchTextOrAudio() {
		// The edit box's visibility is the only record of which mode is on.
		if (contentEdit.getVisibility() == View.VISIBLE) {
			contentEdit.setVisibility(View.GONE);
			sendBtn.setVisibility(View.GONE);
			talkBtn.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			audioImg.setImageResource(R.drawable.bt_text_btn);
			((TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.chat_tx_audio)).setText(com.nd.android.u.oap.zxedu.R.string.chat_to_text);
			appGrid.setVisibility(View.GONE);
			smileyLayout.setVisibility(View.GONE);
		} else {
			contentEdit.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);
			talkBtn.setVisibility(View.GONE);
			audioImg.setImageResource(R.drawable.bt_audio_btn);
			((TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.chat_tx_audio)).setText(com.nd.android.u.oap.zxedu.R.string.chat_to_audio);
		}
	}

	/** A smiley's token goes into the text; smiley 993 deletes a character instead. */
	public void addSmileyText(Smiley smiley) {
		if (smiley.getId() == 993) {
			// The down and up pair runs through the edit box's own key handling, so it erases like
			// backspace at the cursor.
			contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			contentEdit.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			return;
		}
		int resId = getResources().getIdentifier(smiley.getName(), "drawable", getPackageName());
		// getIdentifier gives 0 when no drawable has that name, and such a smiley is ignored.
		if (resId != 0) {
			// The token is inserted through the handler's case 0, on the thread that owns the
			// handler.
			handler.sendMessage(handler.obtainMessage(0, smiley.getId(), resId));
		}
	}

	public void addSmileyMessage(int id, int rId) {
		// The token goes in at the cursor and the cursor moves past it: id 5 at index 3 gives a
		// 13-character token and leaves the cursor at 16.
		int index = contentEdit.getSelectionStart();
		SpannableString str = Smileyhelper.getInstance().getSpannableString(id, rId, index, contentEdit.getText());
		contentEdit.setText(str);
		contentEdit.setSelection(index + ("&<img>" + id + "<img>&").length());
		contentEdit.requestFocus();
	}

	private void stopRecord() {
		File recordFile = voice.stop();
		// Null means nothing was recorded.
		if (recordFile == null) {
			return;
		}
		// Recordings shorter than one second are deleted without being sent.
		if (voice.getMillis() < 1000) {
			recordFile.delete();
			ToastUtils.display(this, "录音时间太短");
			return;
		}
		// Seconds are rounded up: 1000 ms gives 1, and 1500 ms gives 2.
		sendFile(AUDIO, recordFile, (int) ((voice.getMillis() + 999) / 1000));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture returns here with nothing sent.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			Bitmap bitmap = null;
			// Gallery: the picture is decoded from its content address.
			if (requestCode == REQUEST_PICTURE && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
				// Camera: the picture comes as a Bitmap in the data extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			}
			if (bitmap != null) {
				// The file is named after the current time in milliseconds, then sent with 0
				// seconds.
				File file = new File(FileHelper.getBasePathIMAGE(), String.valueOf(System.currentTimeMillis()));
				FileHelper.saveMyBitmap(file, bitmap);
				sendFile(PICTURE, file, 0);
			}
		} catch (IOException e) {
			ToastUtils.display(this, "无法发送图片");
		}
	}

	/**
	 * Shows the recording or picture at once, uploads it to the file service, then stores it
	 * (failed when the upload failed) and sends it over IM: audio as an audio message, a picture
	 * as its address. The file takes the name a received one would have.
	 */
	private void sendFile(final int type, final File file, final int seconds) {
		// Until the upload ends, audio data is the full path and a picture's data is its file
		// name; audioFileName holds the path for both.
		final ImsMessage msg = newMessage(type, type == AUDIO ? file.getPath() : file.getName());
		msg.setAudioFileName(file.getPath());
		// The message is shown before the upload so the user sees it at once.
		entities.add(new DetailEntity(msg));
		adapter.notifyDataSetChanged();
		AudioUploadManager.getInstance().upload(file, new AudioUploadCallback() {
			@Override
			public void callback(int result, String fileName, long fileSize, String fkey, String url) {
				if (result == 0) {
					// The file is renamed to the name derived from the returned address, the same
					// name audioFile builds for audio, so it is found as if it had been
					// downloaded.
					File named = new File(file.getParentFile(), type == AUDIO ? "androidVoice"
							+ MD5Arithmetic.getMd5(url) + ".amr" : ImageManager.getMd5(url));
					file.renameTo(named);
					// From here the message carries the address that is stored and sent.
					msg.setData(url);
					msg.setAudioFileName(named.getPath());
				} else {
					// A failed upload is stored with extraflag -1 and uploadFault set, and nothing
					// is sent.
					msg.setExtraflag(-1);
					msg.setUploadFault(true);
				}
				if (contact.getType() == Contact.FRIENDTYPE) {
					// The row is stored whether or not the upload worked; sending below happens
					// only on success.
					ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(MessageHelper.messageTOChatRecord(msg));
					RecentContacts.getInstance().updateRecentContactByUser(contact.getFid(), msg);
					if (result == 0 && type == AUDIO) {
						ImsSendCommand.getInstance().sendAudioMsg(contact.getFid(), fileName, fileSize, fkey, seconds);
					} else if (result == 0) {
						// A picture goes as an ordinary message of the picture type whose text is
						// the address, under the same generated id.
						ImsSendCommand.getInstance().s_wy_msg(type, contact.getFid(), msg.getData(), msg.getGenerateId());
					}
				} else {
					// Group rows are built here directly, with the current user as sender and the
					// row already read.
					ChatGroupRecord record = new ChatGroupRecord();
					record.setUid(ChatConfiguration.mUid);
					record.setGid(groupKey);
					record.setGroupType(groupType);
					record.setUidFrom(ChatConfiguration.mUid);
					record.setType(type);
					record.setMessage(msg.getData());
					record.setIfRead(1);
					record.setMsgseq(msg.getGenerateId());
					record.setExtraflag(msg.getExtraflag());
					record.setCreatedAt(msg.getTime());
					ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(record);
					updateRecentGroup(msg);
					if (result == 0 && type == AUDIO) {
						// Group audio also passes ChatConfiguration.mUapUid as text.
						ImsSendGroupCommand.getInstance().sendGroupAudioMsg(groupKey, groupType, 0, fileName, fileSize,
								fkey, String.valueOf(ChatConfiguration.mUapUid), seconds);
					} else if (result == 0) {
						ImsSendGroupCommand.getInstance().sendGroupMsg(groupKey, groupType, 0, 0, msg.getData(),
								msg.getGenerateId());
					}
				}
				// Command 31 tells open screens to reload from what was just stored.
				SendBroadcastMsg.getInstance().sendNotifyMsg();
			}
		});
	}

	/** The local file of an audio message: the recording, or the download of its address. */
	private static File audioFile(ImsMessage msg) throws IOException {
		String data = msg.getData();
		// An address maps to the cached download name under the Audio folder; anything else is
		// taken as a local path.
		if (data != null && data.startsWith("http")) {
			return new File(FileHelper.getBasePath("Audio"), "androidVoice" + MD5Arithmetic.getMd5(data) + ".amr");
		}
		return new File(data);
	}

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty.
			return entities == null ? 0 : entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view below is reset for this message.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item_text, parent, false);
			}
			DetailEntity entity = entities.get(position);
			final ImsMessage msg = entity.getMsg();
			// The sender id decides between the _me views for own messages and the _he views for
			// others.
			boolean mine = msg.getFromUid() == ChatConfiguration.mUid;
			((TextView) convertView.findViewById(R.id.messagedetail_time_tv))
					.setText(TimeUtils.parseDate(new Date(msg.getTime() * 1000L), 1));
			convertView.findViewById(R.id.messagedetail_row_layout_me).setVisibility(mine ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.messagedetail_row_layout_he).setVisibility(mine ? View.GONE : View.VISIBLE);
			// The failed mark shows only on own messages whose isMsgState is false.
			convertView.findViewById(R.id.msg_send_failed_img).setVisibility(
					mine && !entity.isMsgState() ? View.VISIBLE : View.GONE);
			ImageView face = (ImageView) convertView.findViewById(mine ? R.id.messagedetail_row_face_me
					: R.id.messagedetail_row_face_he);
			SimpleHeadImageLoader.display(face, msg.getFromUid());
			TextView text = (TextView) convertView.findViewById(mine ? R.id.messagedetail_row_text_me
					: R.id.messagedetail_row_text_he);
			// Clears a picture left over from a reused row.
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			if (msg.getType() == PICTURE) {
				// Returns null until the picture is cached; the callback redraws the list when it
				// arrives, and the placeholder text shows meanwhile.
				Bitmap picture = ChatConfiguration.getmProfileImageCacheManager().get(msg.getData(),
						new ProfileImageCacheCallback() {
							@Override
							public void refresh(String url, Bitmap bm) {
								notifyDataSetChanged();
							}
						});
				text.setText(picture == null ? "[图片]" : "");
				if (picture != null) {
					text.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), picture),
							null, null);
				}
				// Clears a click handler left over from a reused audio row.
				text.setOnClickListener(null);
			} else if (msg.getType() == AUDIO) {
				text.setText("[语音]");
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							AudioPlayer.getInstance().play(audioFile(msg).getPath());
						} catch (IOException e) {
							ToastUtils.display(ChatActivity.this, "无法播放语音");
						}
					}
				});
			} else {
				// Other types show their text, with smiley tokens drawn as pictures.
				text.setText(Smileyhelper.getInstance().getHtml(msg.getText()));
				text.setOnClickListener(null);
			}
			// The long-press listener gets this screen's handler, whose cases 5 and 6 delete and
			// resend; 0 marks an own message and 1 someone else's.
			MessageLongClickListener longClickListener = new MessageLongClickListener(ChatActivity.this, handler);
			longClickListener.initContent(entity, mine ? 0 : 1);
			text.setOnLongClickListener(longClickListener);
			return convertView;
		}
	}
}
