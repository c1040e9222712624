/*
 * Shows one sent SMS record, passed in the intent as a serialized MessageInfo, fetches its
 * delivery receipt counts in the background, and lets the user resend a failed message. onCreate
 * looks up the views and fills them. For a successfully submitted message whose receipt is unread
 * or not yet complete, it also starts SendMessageTask, whose listener writes the new counts to the
 * screen and the database. The header right button, shown only for failed messages, runs
 * ReSendMessageTask, whose listener stores the outcome as a new record and closes the screen on
 * success. Both tasks and their listeners share the messageinfo field, the flag field and the
 * single progress dialog my_dialog.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.dialog.CopyTextDialog;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.R;

import java.util.Calendar;

import org.json.JSONException;

/**
 * titleText, rightBtn and the rightBtnHandle hook used below come from HeaderActivity.
 */
public class MessageDetailActivity extends HeaderActivity {
	private final String TAG = "MessageDetailActivity";

	private TextView sendtoname;
	private TextView sendtoname_title;
	private TextView msg_content;
	private TextView send_status;
	private TextView send_people;
	private TextView send_time;
	private LinearLayout msg_layout;

	//中间发送情况
	private TextView send_result;
	private TextView message_report_totalnum;
	private TextView send_fail_num;
	private LinearLayout send_report_dealing;
	private LinearLayout send_report_ly;
	private TextView message_report_sucnum;

	private Button send_list;//查看发送列表
	private Button reply_list;//查看回复列表
	private ImageView identity_bt_refresh;//刷新

	private ProgressDialog my_dialog;
	/**
	 * Kept so that a second query or resend is not started while one is running, and so that
	 * onDestroy can cancel them.
	 */
	private GenericTask mySendTask;
	private GenericTask reSendTask;

	/**
	 * Set from the intent in onCreate; SendMessageTask replaces it with the server's updated copy,
	 * and both task listeners read it afterwards.
	 */
	private MessageInfo messageinfo;
	/**
	 * Filled only when messageinfo is present; ReSendMessageTask puts it and a colon in front of
	 * the resent text.
	 */
	private String username;

	private boolean flag; //true 代表点击刷新,给用户提示  false 代表发送完之后状态的刷新


	private static final int COMPLEMENTSTATUS = 2;  //回执状态完毕


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.nd.android.u.oap.zxedu.R.layout.message_detail);

		// May be null if the extra is missing, which is why the setup below checks it before use.
		messageinfo = (MessageInfo)getIntent().getSerializableExtra("messageinfo");
		// Must run first because the next two calls use the views it looks up.
		initComponent();
		initComponentValue();
		initEvent();//为各控件初始化事件



		//未读或回执未完成的已发送短信，向后台查询回执状态
		if((messageinfo!=null)&&
				((messageinfo.getIsRead()==0)||(messageinfo.getReplynum()!=COMPLEMENTSTATUS))
				&& (messageinfo.getIssuccess()==100)){
			// Example: issuccess 100, isRead 1 and replynum 1 still query, because 1 is not
			// COMPLEMENTSTATUS; with replynum 2 the else branch shows the stored counts at once.
			// Passing false keeps this automatic query free of a progress dialog.
			sendMessage2C(false); //向后台发送请求获取短信的回执状态
		}else{
			send_report_dealing.setVisibility(View.GONE);//隐藏发送中[正在更新回执]
			send_report_ly.setVisibility(View.VISIBLE);
		}


		// Runs after the block above so that, for a failed message, it overrides what that block
		// showed: the report area, refresh icon and send list are hidden and the resend button
		// appears.
		if(messageinfo!=null&&messageinfo.getIssuccess()!=100){
			send_result.setVisibility(View.GONE);
			identity_bt_refresh.setVisibility(View.GONE);
			send_report_dealing.setVisibility(View.GONE);//隐藏发送中[正在更新回执]
			send_report_ly.setVisibility(View.GONE);
			send_list.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * The long-press copy listener is set on both the message text and its enclosing layout.
	 */
	public void initComponent() {
		super.initComponent();

		sendtoname = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.sendtoname);
		sendtoname_title = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.sendtoname_title);
		msg_content = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.msg_content);
		send_result = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.send_result);
		message_report_totalnum = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.message_report_totalnum);
		send_fail_num = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.send_fail_num);
		send_report_dealing = (LinearLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.send_report_dealing);
		send_report_ly = (LinearLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.send_report_ly);
		message_report_sucnum = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.message_report_sucnum);
		msg_layout = (LinearLayout)findViewById(R.id.msg_layout);
		send_people = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.send_people);
		send_status = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.send_status);
		send_time = (TextView) findViewById(com.nd.android.u.oap.zxedu.R.id.send_time);
		msg_layout.setOnLongClickListener(longclicklistener);
		msg_content.setOnLongClickListener(longclicklistener);
		send_list = (Button) findViewById(com.nd.android.u.oap.zxedu.R.id.send_list);
		reply_list = (Button) findViewById(com.nd.android.u.oap.zxedu.R.id.reply_list);
		identity_bt_refresh = (ImageView) findViewById(R.id.identity_bt_refresh);
	}

	public void initComponentValue() {
		super.initComponentValue();
		super.initEvent();
		titleText.setText(getString(com.nd.android.u.oap.zxedu.R.string.messagedetail_title));

		identity_bt_refresh.setBackgroundResource(com.nd.android.u.oap.zxedu.R.drawable.refresh);
		identity_bt_refresh.setVisibility(View.VISIBLE);
		// Labelled as resend but hidden here; onCreate reveals it only for failed messages.
		rightBtn.setText("重发");
		rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
		rightBtn.setVisibility(View.GONE);

		// With no message the fields stay empty and no click listeners are registered, so refresh
		// and the send list do nothing.
		if(messageinfo!=null){
			sendtoname.setText(messageinfo.getSendtoname());
			username = GlobalVariable.getInstance().getCurrentUserName();
			send_people.setText(username);
			// 100 is the only issuccess value this class treats as success.
			send_status.setText(messageinfo.getIssuccess()==100?"成功":"失败");
			send_time.setText(CommUtil.getCurrentDateTime(messageinfo.getTime()));
			msg_content.setText(messageinfo.getMsg());

			// These are the stored counts; setSendReport overwrites them after a successful query.
			message_report_totalnum.setText(messageinfo.getTotalnum()+"");
			message_report_sucnum.setText(messageinfo.getSucnum()+"");
			send_fail_num.setText(messageinfo.getFailednum()+"");

			send_list.setOnClickListener(imgOnClick);
			reply_list.setOnClickListener(imgOnClick);
			identity_bt_refresh.setOnClickListener(imgOnClick);

		}

	}

	//长按弹出复制短信内容的对话框
	private View.OnLongClickListener longclicklistener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v) {
			// Hands the current text to CopyTextDialog; returning false reports the long press as
			// not consumed.
			final AlertDialog chatbg_dialog = new CopyTextDialog(MessageDetailActivity.this,msg_content.getText().toString()).create();
			chatbg_dialog.show();
			return false;
		}
	};


	/**
	 * Refresh always queries with a progress dialog; the send list opens only once the receipt is
	 * complete.
	 */
	private View.OnClickListener	imgOnClick		= new View.OnClickListener()
	{
		public void onClick(final View v)
		{
			switch (v.getId())
			{
			//刷新
			case R.id.identity_bt_refresh:
				sendMessage2C(true); //获取当前短信的回执状态
				break;
				//发送列表
			case com.nd.android.u.oap.zxedu.R.id.send_list:
				int status = messageinfo.getReplynum();
				Log.v(TAG, "短信的状态: "+status);
				int success = messageinfo.getSucnum();
				int fail = messageinfo.getFailednum();
				int total = messageinfo.getTotalnum();
				// Example: replynum 2, total 10, success 7 and fail 2 give 9, not 10, so the user
				// is told to wait and a query without a dialog starts instead of the list.
				if(status != COMPLEMENTSTATUS || total !=(success+fail)){
					ToastUtils.display(MessageDetailActivity.this, "短信正在发送中，请稍侯查看列表");
					sendMessage2C(false); //获取当前短信的回执状态
					return ;
				}
				// The list screen receives the three counts and the smsid of the message.
				Intent intent = new Intent();
				intent.putExtra("total", messageinfo.getTotalnum());
				intent.putExtra("success", messageinfo.getSucnum());
				intent.putExtra("fail", messageinfo.getFailednum());
				intent.putExtra("smsid", messageinfo.getSmsid());
				intent.setClass(MessageDetailActivity.this, MessageSendListActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Swaps the updating placeholder for the report, shows the counts from the refreshed
	 * messageinfo and writes the record back to the database.
	 */
	private void setSendReport(){
		if(messageinfo != null){
			send_report_dealing.setVisibility(View.GONE);//隐藏发送中[正在更新回执]
			send_report_ly.setVisibility(View.VISIBLE);
			message_report_totalnum.setText(messageinfo.getTotalnum()+"");
			message_report_sucnum.setText(messageinfo.getSucnum()+"");
			send_fail_num.setText(messageinfo.getFailednum()+"");
			DaoFactory.getInstance().getMessageInfodao().updateMessageInfo(messageinfo);
		}

	}


	@Override
	protected void rightBtnHandle() {
		if(messageinfo != null){
			resendMessage2C();
		}

	}

	/**
	 * 重发短信
	 */
	public void resendMessage2C(){
		// A new task is built each time because an AsyncTask runs only once; a click while one is
		// running is ignored.
		if ((reSendTask==null)||(reSendTask.getStatus() != AsyncTask.Status.RUNNING)) {
			reSendTask = new ReSendMessageTask();
			reSendTask.setListener(reSendMessageTaskListener);
			TaskParams taskParams = new TaskParams();
			reSendTask.execute(taskParams);
		}
	}

	/**
	 * 查询短信的回执状态
	 */
	public void sendMessage2C(boolean flag) {
		// Stored in the field because onPreExecute reads it to decide whether to show the progress
		// dialog.
		this.flag = flag;
		if ((mySendTask==null)||(mySendTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams taskParams = new TaskParams();
			mySendTask.execute(taskParams);
		}
	}

	private TaskListener reSendMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On success the message gets the current time and issuccess 100, is saved as a new
			// record, and the screen closes.
			if (result == TaskResult.OK) {
				Log.v(TAG, "发送成功");
					messageinfo.setTime(Calendar.getInstance().getTime());
					messageinfo.setIssuccess(100);
					DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(messageinfo);
					ToastUtils.display(MessageDetailActivity.this, "发送短信请求成功");
					finish();//提交短信成功 才需要关闭当前界面
				} else {
					// The task leaves the HTTP status code as text in its message; 403, 406 and
					// 411 have their own toasts, and anything else, including the 0 set for a JSON
					// error, gets the generic one.
					String statuscode = task.getMessage();
					if(statuscode!=null&&statuscode.equals ("403")){
						ToastUtils.display(MessageDetailActivity.this, "对不起,您没有权限发送");
					}else if(statuscode!=null&&statuscode.equals ("406")){
						ToastUtils.display(MessageDetailActivity.this, "您发送用户过多");
					}else if(statuscode!=null&&statuscode.equals ("411")){
						ToastUtils.display(MessageDetailActivity.this, "单位可发送短信条数不足");
					}else{
						ToastUtils.display(MessageDetailActivity.this, "发送短信请求失败");
					}
					// The failed attempt is also stored as a new record, marked -1, and the screen
					// stays open so the user can retry.
					messageinfo.setTime(Calendar.getInstance().getTime());
					messageinfo.setIssuccess(-1);
					DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(messageinfo);
				}
				// Dismisses the dialog opened in onPreExecute.
				if(my_dialog != null) my_dialog.dismiss();
			}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin("正在发送，请稍候...");
		}
	};

	public TaskListener mySendMessageTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				Log.v(TAG, "发送成功");
					// On success the refreshed counts are shown and stored. On failure the last
					// known counts are shown with an error toast.
					setSendReport();
			} else {
				// The placeholder is hidden on failure too, so the screen never stays on the
				// updating state.
				send_report_dealing.setVisibility(View.GONE);//隐藏发送中[正在更新回执]
				send_report_ly.setVisibility(View.VISIBLE);
				ToastUtils.display(MessageDetailActivity.this, "获取回执失败，请稍后刷新");
			}
			// May be null when flag was false and no dialog has been opened yet.
			if(my_dialog != null) my_dialog.dismiss();
			}

		@Override
		public void onPreExecute(GenericTask task) {
			if(flag){//true为手动点击刷新，事件自动触发的第一次不提示
				onBegin("正在刷新，请稍候...");
			}

		}
	};

	/**
	 * Opens an indeterminate progress dialog the user may cancel; cancelling it only hides it,
	 * since nothing here links it to the task.
	 */
	private void onBegin(String msg){
		my_dialog = ProgressDialog.show(this, "", msg, true);
		my_dialog.setCancelable(true);
	}




	@Override
	protected void onDestroy(){
		// Running tasks are cancelled with interruption and the dialog closed, so nothing reports
		// into the destroyed activity or leaves a leaked window.
		if(mySendTask != null&&mySendTask.getStatus()==AsyncTask.Status.RUNNING){
			mySendTask.cancel(true);
		}
		if(reSendTask != null&&reSendTask.getStatus()==AsyncTask.Status.RUNNING){
			reSendTask.cancel(true);
		}
		if(my_dialog != null){
			my_dialog.cancel();
		}
		super.onDestroy();
	}



	/**
	 * 发送消息
	 */
	private class ReSendMessageTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Receiver ids are split on commas into the array that sendsms takes.
			String[] ids = CommUtil.strBreak(messageinfo.getReceiver_ids(),",");
			String smsid;
			try {
				int msgtype = messageinfo.getMsgtype();

				// Message type 5 is sent as type 1; other types go through unchanged.
				if(msgtype == 5){
					msgtype = 1;
				}
				// The returned smsid replaces the old one, so later receipt queries follow the new
				// send.
				smsid = OapRequestProcessImpl.getInstance().sendsms(msgtype, ids,messageinfo.getReceiveradmit(),username+":"+messageinfo.getMsg());
				messageinfo.setSmsid(smsid);
				Log.v(TAG, "smsid: "+smsid);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				// Each HTTP error stores its status code as text in the task's message field for
				// the listener to match.
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error has no status code, so 0 is stored and the listener shows the
				// generic failure.
				int statuscode = 0;
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * 查询短信的回执状态
	 */
	private class SendMessageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// The returned record replaces the shared field, so setSendReport shows its
				// counts; on any exception the assignment is skipped and the old record stays.
				messageinfo = OapRequestProcessImpl.getInstance().getQuerysms(messageinfo,messageinfo.getSmsid());
			} catch (HttpAuthException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode + "";
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				int statuscode = 0;
				message = statuscode + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}
}
