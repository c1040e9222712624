/*
 * Builds the settings screen for a one-to-one chat with the contact whose id arrives as the "fid"
 * intent extra. `_onCreate` reads that id and the cached user, binds the views and wires the click
 * listeners. `initComponentValue` then redraws the note, the one-member grid and the add/delete
 * friend label; it runs on every `onStart` and on user-status updates. Header taps and row taps go
 * through one shared listener that opens profile, remark, friend and chat-history dialogs. Two
 * handlers bring results back: message 0 re-reads the note, and message 100 redraws the whole
 * screen.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.impl.AlertFriendComment;
import com.nd.android.u.chat.ui.dialog.DeleteChatHistoryDialog;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.DiscussionMemberFaceAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.cloud.ui.dialog.DeleteUserDialog;
import com.nd.android.u.cloud.ui.dialog.MyGroupDialog;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;

import java.util.ArrayList;
import java.util.List;

public class ChatConfigActivity extends Activity{
	
	protected long fid;
	protected long fgid = -1;
	protected OapUser user;

	protected LinearLayout rightLayout;
	protected TextView titleText;
	protected ImageView leftBtn;
	protected ImageView rightImg;
	protected TextView commentText;
	protected TextView nameText;
	protected ImageView changefriendgroupImg;
	protected ImageView alertRemarkImg;
	protected ImageView conversationImg;
	protected ImageView detailinofImg;
	protected ImageView chathistoryImg;
	protected ImageView deletefriendImg;
	
	protected RelativeLayout detailLayout;
	protected RelativeLayout conversationLayout;
	protected RelativeLayout chathistoryLayout;
	protected RelativeLayout deletefriendLayout;
	private MyGridView memberGridView;
	
	protected TextView signvalue;
	protected AlertDialog alertCommentDialog;
	protected AlertDialog followDialog;
	protected AlertDialog dialog;
	protected DiscussionMemberFaceAdapter adapter;
	protected TextView deleteFriendLabel;
	
	protected View.OnClickListener gridOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag under `R.id.face` holds the member uid and must be a Long for the cast
			// below; views without it are ignored.
			if (v.getTag(R.id.face) == null)
				return;
			Object obj = v.getTag(R.id.face);
			
			long uid = (Long)obj;//接收 UID对象
			// The uid -2 marks the add cell. The selection queue is reset and seeded with the
			// current contact so that contact counts as already chosen when `SelectUserActivity`
			// opens.
			if (uid == -2l)//添加联系人按钮
			{
				SelectedMemberQueue.getInstance().init();
				SelectedMemberQueue.getInstance().addUid(fid);//已添加UID
				Intent intent = new Intent();
				intent.setClass(ChatConfigActivity.this, SelectUserActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}else{//查看联系人资料
				PubFunction.toTweetProfileActivity(ChatConfigActivity.this, uid);
			}
			
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Redrawing here means that coming back from the profile, user selection or other screens
		// shows fresh note and friend state.
		initComponentValue();
	}
	@Override	
	public void handler_CMD_UserStatus() {		
		super.handler_CMD_UserStatus();
		initComponentValue();
	}	
	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
		
	}
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// If the base setup fails, no layout is set and none of the init steps run.
		if(!super._onCreate(savedInstanceState))
				return false;
			
			setContentView(R.layout.chat_config);
		
			// Order matters: `fid` and `user` must be set before values are drawn, and views must
			// be bound before `initEvent` attaches listeners to them.
			initData();
			initComponent();
			initEvent();
			return true;
	}
	
	protected void initData() {		
		Bundle bundle = getIntent().getExtras();
		// Without a "fid" extra, `fid` stays 0.
		if (bundle.containsKey("fid"))
		{
			fid = bundle.getLong("fid");
		}
		
		// `user` may be null when the contact is not cached; later uses guard for that.
		user = UserCacheManager.getInstance().getUser(fid);
		
	}
	
	protected void initComponent() {
		super.initComponent();
		commentText = (TextView)findViewById(R.id.chat_config_tx_alertremark);
		alertRemarkImg = (ImageView)findViewById(R.id.chat_config_img_alertremark);
		detailinofImg = (ImageView)findViewById(R.id.chat_config_img_detailinfo);
		conversationImg = (ImageView)findViewById(R.id.chat_config_img_conversation);
		chathistoryImg = (ImageView)findViewById(R.id.chat_config_img_chathistory);
		deletefriendImg = (ImageView)findViewById(R.id.chat_config_img_deletecontact);
		
		detailLayout = (RelativeLayout)findViewById(R.id.chat_config_layout_detail);
		conversationLayout = (RelativeLayout)findViewById(R.id.chat_config_layout_open_conversation);
		chathistoryLayout = (RelativeLayout)findViewById(R.id.chat_config_layout_chat_history);
		deletefriendLayout = (RelativeLayout)findViewById(R.id.chat_config_layout_delete_contact);
		
		deleteFriendLabel = (TextView)findViewById(R.id.chat_config_tx_deletecontactlabel);
		
		 memberGridView = (MyGridView)findViewById(R.id.group_member_grid);
		
		leftBtn = (ImageView)findViewById(com.nd.weibo.R.id.header_btn_left);
		rightImg = (ImageView)findViewById(com.nd.weibo.R.id.header_btn_right);
		titleText = (TextView)findViewById(com.nd.weibo.R.id.header_text_title);
		rightLayout = (LinearLayout)findViewById(com.nd.weibo.R.id.header_layout_right);
	}
	
	protected void initComponentValue() {	
		super.initComponentValue();
		if (user != null)
			commentText.setText(TextHelper.getFliteStr(user.getNote()));
		titleText.setText("聊天设置");
		rightImg.setVisibility(View.GONE);
		
		// The adapter is created and attached only once, and later refreshes reuse it.
		if (adapter == null)
		{
			adapter = new DiscussionMemberFaceAdapter(ChatConfigActivity.this, 
					gridOnClickListener);
			adapter.setOnlyAdd(true);
			memberGridView.setAdapter(adapter);
		}
		// The grid gets a single relation with both fid and uid set to the contact, so the contact
		// is its only member entry.
		List <OapGroupRelation> list = new ArrayList<OapGroupRelation>();
		OapGroupRelation ogr = new OapGroupRelation();
		ogr.setFid(fid);
		ogr.setUid(fid);
		list.add(ogr);
		adapter.setGroupMember(list);
		adapter.notifyDataSetChanged();
		
		// `fgid` is only recomputed when friend groups are loaded; otherwise it keeps its last
		// value, which starts at -1.
		if (GlobalVariable.getInstance().getFriendGroups() != null)
			fgid = GlobalVariable.getInstance().getFriendGroups().findFgidByFid(fid);
		
		switchUser();
	}
	
	protected void switchUser()
	{
		// `fgid` -1 means the contact is in no friend group, so the row offers to add a friend;
		// any other value offers deletion. The row is visible in both cases.
		if (fgid == -1l)
		{
			deleteFriendLabel.setText("加为好友");
			deletefriendLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			deleteFriendLabel.setText("删除好友");
			deletefriendLayout.setVisibility(View.VISIBLE);
		}
	}
	
	protected void initEvent() {	
		super.initEvent();
		MyImgOnClickListener myOnClickListener = new MyImgOnClickListener();
		detailLayout.setOnClickListener(myOnClickListener);
		// The remark row has no field, so it is looked up directly. Every listed view shares one
		// listener, which dispatches on view id.
		findViewById(R.id.chat_config_layout_alertremark).setOnClickListener(myOnClickListener);
		conversationLayout.setOnClickListener(myOnClickListener);
		chathistoryLayout.setOnClickListener(myOnClickListener);
		deletefriendLayout.setOnClickListener(myOnClickListener);
		
		leftBtn.setOnClickListener(myOnClickListener);
		rightImg.setOnClickListener(myOnClickListener);
	}
	
	protected void setActivityTitle(String title){
		titleText.setText(title);
	}
	/**
	 * The left header button closes the screen.
	 */
	protected void leftBtnHandle()
    {
      finish();
    }
	
	/**
	 * The right header button does nothing; its image is hidden in `initComponentValue`.
	 */
	protected void rightBtnHandle()
    {
    }
	
	class MyImgOnClickListener implements View.OnClickListener
	{
		Bundle bundle = new Bundle();
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
			case com.nd.weibo.R.id.header_btn_left:
				leftBtnHandle();
				break;
			case com.nd.weibo.R.id.header_btn_right:
				rightBtnHandle();
				break;
			case R.id.chat_config_layout_detail:
			case R.id.chat_config_img_detailinfo:
			case R.id.contact_header_img_face:
				PubFunction.toTweetProfileActivity(ChatConfigActivity.this, fid);
				break;			
			case R.id.chat_config_layout_delete_contact:
			case R.id.chat_config_img_deletecontact:
				// The same `fgid` test as `switchUser` picks between the add request and the
				// delete dialog, so the action always matches the label.
				if (fgid == -1l)
				{
					//加为好友
					OapUser user = UserCacheManager.getInstance().getUser(fid);
					followDialog = new AddFriendRequestDialog(ChatConfigActivity.this, user).create();
					followDialog.show();
				}
				else
				{
					// `mHandler` is passed to the delete dialog; a message 100 on it redraws the
					// screen with the new friendship state.
					followDialog = new DeleteUserDialog(ChatConfigActivity.this, 
							fid, user == null ? "" : TextHelper.getFliteStr(user.getUserName()), mHandler).create();
					followDialog.show();
				}
				break;
			case R.id.chat_config_layout_alertremark:
			case R.id.chat_config_img_alertremark:
				// AlertFriendComment sends the new note and hands what 0 to handler
				alertCommentDialog = new MyGroupDialog(ChatConfigActivity.this, 0, fid, "修改备注",
						user == null ? "" : TextHelper.getFliteStr(user.getNote())) {
					@Override
					public void setListener() {
						setNegativeButton("取消", null);
						setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								// The text typed into the dialog's edit field becomes the new
								// note. The callback goes to `handler`, not `mHandler`.
								new AlertFriendComment(ChatConfigActivity.this, fid, edit.getText().toString(), handler).alertName();
							}
						});
					}
				}.create();
				alertCommentDialog.show();
				break;
			case R.id.chat_config_layout_open_conversation:
			case R.id.chat_config_img_conversation:
				Contact contact = new Contact();
				// A friend contact carrying only fid is what DeleteChatHistoryDialog receives.
				contact.setType(Contact.FRIENDTYPE);
				contact.setFid(fid);
				AlertDialog conversationDialog = new DeleteChatHistoryDialog(ChatConfigActivity.this, contact).create();
				// The dialog can be dismissed with back.
				conversationDialog.setCancelable(true);
				conversationDialog.show();
				break;	
			}
		}
	}
	
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				// The user is re-read from the cache rather than patched locally, so the field
				// used by later dialogs also holds the updated note.
				user = UserCacheManager.getInstance().getUser(fid);
				if (user != null)
					commentText.setText(TextHelper.getFliteStr(user.getNote()));
			}
		}
	};
	
	@Override
	protected void onDestroy() 
	{
		// Open dialogs are dismissed before the activity goes, so their windows do not outlive it.
		if(alertCommentDialog != null)
			alertCommentDialog.dismiss();
		if(followDialog != null)
			followDialog.dismiss();
		if (mdialog != null)
		{
			mdialog.cancel();
		}
		
		if(mdelBlacklistTask != null && mdelBlacklistTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mdelBlacklistTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Starts the given activity with the current contact under the same "fid" key that `initData`
	 * reads.
	 */
	public void goTo(Class c)
	{
		Intent intent = new Intent(this, c);
		Bundle bundle = new Bundle();
		bundle.putLong("fid", fid);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private ProgressDialog mdialog;
	private GenericTask mdelBlacklistTask;
	/** 请求刷新  */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// `initComponentValue` re-reads `fgid` from the friend groups and calls
				// `switchUser` again, so the label follows the friendship change.
				switchUser();
				initComponentValue();
				
				break;
		}
			super.handleMessage(msg);
		}		
		
	};	
}
