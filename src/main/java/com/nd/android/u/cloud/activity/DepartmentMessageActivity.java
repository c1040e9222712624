/*
 * A screen for writing a text notice to chosen departments and sending it, with the user's name
 * added as a signature. onStart reads the intent extras, which carry a draft text and the selected
 * departments. From them it rebuilds the receiver id array, the display string, the comma-joined
 * id string and the grid rows. onNewIntent must store the new intent first so that onStart sees
 * the latest extras. The send button checks the input and runs SendMessageTask, which asks the
 * server for an sms id in the background. The task listener then saves a MessageInfo record marked
 * as success or failure, shows a toast, and on success moves to MessageRecordsActivity.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 部门通知短信
 */

public class DepartmentMessageActivity extends HeaderActivity {
	private final String TAG = "DepartmentMessageActivity";
	/*面板控件*/
	private EditText depart_edittxt;				//收信单位
	private TextView signname_txt;					//签名
	private TextView	currentSignNumText;			//当前已输入字数
	private TextView maxSignNumText;				//最多可输入字数
	private EditText messageEditText;				//输入的短信

	private ImageView selectdepart_img;				//收信单位选择按钮
	private RelativeLayout receive_unit_layout;		//选择收信单位layout
	private Button sendSMSButton;					//发送按钮

	private LinearLayout message_bt_layout;			//底部button layout
	private MyGridView gridview;					//收信单位


	private LinearLayout gridView_layout;

	private GenericTask mySendTask;
	private ProgressDialog m_dialog;
	private SimpleAdapter saItem;

	private ArrayList<OapDepart> selectdepartlist;

	private InputMethodManager imm;					//输入法管理

	private long[] receiver_ids;					//收信部门id列表
	/**
	 * Sent to the server with the request and stored in every record; nothing here changes it, so
	 * it stays 1.
	 */
	private int receiver_admit = 1;				   //收信部门是否下级可见

	/**
	 * Set by SendMessageTask on its background thread and read in onPostExecute when the record is
	 * saved.
	 */
	private String smsid;							//短信id

	private int msgtype = 5;

	/**
	 * Built by sendMessage just before the task starts; the background task reads this field, not
	 * the EditText.
	 */
	private String sendmsg = "";					//发送短信包括签名

	/**
	 * Names joined with commas and no trailing comma, e.g. "A,B" for two departments.
	 */
	private StringBuffer departtxtstringbuf = new StringBuffer(); //显示选择部门
	/**
	 * Every id is followed by a comma, including the last one, e.g. ids 3 and 7 give "3,7,".
	 */
	private StringBuffer departreceiverids = new StringBuffer(); //收信部门id

	/**
	 * Backing list of saItem; each row maps "ItemText" to a department name. onStart refills this
	 * same instance, so the adapter stays bound to it.
	 */
	private ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Views are set up only when the base class accepts the create, yet true is returned
		// either way.
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.departmentmessage);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}

	/**
	 * Runs on first display and again each time the activity comes back to the foreground, so a
	 * selection made in SelectUnitActivity is applied here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent intentinfo = getIntent();

		String draft = intentinfo.getStringExtra("sendmsg");
		if(!TextHelper.isEmpty(draft)){
			messageEditText.setText(draft);
			// The draft extra is removed so that a later onStart does not overwrite text the user
			// has typed since.
			intentinfo.removeExtra("sendmsg");
		}

		// The selection extra is not removed, so every onStart rebuilds from the most recent list
		// that was delivered.
		ArrayList<OapDepart> selectdepartlisttemp =  (ArrayList<OapDepart>)intentinfo.getSerializableExtra("selectdepartlist");

		if(selectdepartlisttemp != null && selectdepartlisttemp.size()>0){
			selectdepartlist = selectdepartlisttemp;
			// The buffers and meumList are cleared first so that repeated onStart calls do not
			// append the same departments twice.
			departtxtstringbuf.setLength(0);
			departreceiverids.setLength(0);
			int size = selectdepartlist.size();
			receiver_ids = new long[size];
			meumList.clear();
			for(int i=0;i<size;i++){
				receiver_ids[i] = selectdepartlist.get(i).getDeptid();
				departtxtstringbuf.append(selectdepartlist.get(i).getDeptname());
				departreceiverids.append(receiver_ids[i]+",");
				if(i!=size-1){
					departtxtstringbuf.append(",");
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemText", selectdepartlist.get(i).getDeptname());
				meumList.add(map);
			}
			depart_edittxt.setText(getString(R.string.edittxtnonull_departtitle));
			depart_edittxt.append(departtxtstringbuf.toString());
			// meumList was changed in place, so the adapter created in initEvent must be told to
			// redraw the grid.
			saItem.notifyDataSetChanged();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent() in onStart would keep returning the first intent and ignore
		// the new selection.
		setIntent(intent);
	}

	@Override
	public void initComponent() {
		super.initComponent();
		depart_edittxt = (EditText) findViewById(R.id.receive_depart_edit);
		signname_txt = (TextView) findViewById(R.id.signname_txt);
		currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
		maxSignNumText = (TextView) findViewById(R.id.maxSignNumText);
		messageEditText = (EditText) findViewById(R.id.messageEditText);
		selectdepart_img = (ImageView) findViewById(R.id.selectdepart_img);
		receive_unit_layout = (RelativeLayout) findViewById(R.id.receive_unit_layout);
		sendSMSButton = (Button) findViewById(R.id.sendSMSButton);

		// This id comes from a different package's R class than the other views.
		message_bt_layout = (LinearLayout) findViewById(com.nd.weibo.R.id.message_bt_layout);
		gridview = (MyGridView) findViewById(R.id.gridView);
		gridView_layout = (LinearLayout) findViewById(R.id.gridView_layout);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();

		titleText.setText(getString(R.string.send_department_notification));

		signname_txt.setText(GlobalVariable.getInstance().getCurrentUserName());

		if(!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())){
			// One character is reserved for the ":" that sendMessage puts after the name. For
			// example, with a limit of 70 and the name "Li", the body may hold 67 characters, and
			// "Li:" plus 67 characters makes 70.
			int len = Configuration.MESSAGELENG - 1 - GlobalVariable.getInstance().getCurrentUserName().length();
			maxSignNumText.setText("/"+len);
			messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
		} else {
			// With no signature, the body gets the whole limit.
			messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Configuration.MESSAGELENG)});
		}

	}

	@Override
	public void initEvent() {
		super.initEvent();

		receive_unit_layout.setOnClickListener(imgOnClick);
		selectdepart_img.setOnClickListener(imgOnClick);
		sendSMSButton.setOnClickListener(imgOnClick);

		message_bt_layout.setOnClickListener(imgOnClick);

		messageEditText.addTextChangedListener(textWatcher);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		depart_edittxt.setOnFocusChangeListener(onfocuschangelistener);
		messageEditText.setOnFocusChangeListener(onfocuschangelistener);

		if(meumList != null){
			saItem = new SimpleAdapter(  DepartmentMessageActivity.this,
					meumList,
					R.layout.friend_phone_item,
					new String[] {"ItemText"},
					new int[] {R.id.ItemText}
			);
			gridview.setAdapter(saItem);
		}
	}

	/**
	 * Switches between two modes. Focus on the department field shows the gray placeholder, shows
	 * the grid of chosen departments if there are any, and hides the keyboard. Focus on the
	 * message field hides the grid, restores the title plus names in black, and shows the
	 * keyboard.
	 */
	private View.OnFocusChangeListener onfocuschangelistener = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){//获取焦点
				switch(v.getId()){
					case R.id.receive_depart_edit:
						depart_edittxt.setText(getString(R.string.edittxtnull_departtitle));
						depart_edittxt.setTextColor(Color.GRAY);
						if(selectdepartlist != null && selectdepartlist.size()>0){
							gridView_layout.setVisibility(View.VISIBLE);
						}
						imm.hideSoftInputFromWindow(depart_edittxt.getWindowToken(), 0);
						break;

					case R.id.messageEditText:
						gridView_layout.setVisibility(View.GONE);
						depart_edittxt.setText(getString(R.string.edittxtnonull_departtitle)+departtxtstringbuf.toString());
						depart_edittxt.setTextColor(Color.rgb(0, 0, 0));
						imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
						break;
				}
			}
		}

	};

	/**
	 * message_bt_layout also uses this listener, but no case matches its id, so its clicks do
	 * nothing.
	 */
	private View.OnClickListener imgOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.receive_unit_layout:
				case R.id.selectdepart_img://选择收信单位按钮
					Intent intent = new Intent();
					intent.putExtra("jumpback", true);
					// The current draft goes along so that it can come back in the "sendmsg" extra
					// and be restored in onStart.
					intent.putExtra("sendmsg", messageEditText.getText().toString());
					intent.setClass(DepartmentMessageActivity.this, SelectUnitActivity.class);
					startActivity(intent);
					break;
				case R.id.sendSMSButton://发送按钮
					sendMessage();
					break;
			}
		}

	};

	/**
	 * 短信输入框文字改变事件
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts only the typed body; the signature is not included.
			currentSignNumText.setText(String.valueOf(s.length()));
		}

	};

	//验证是否字符为空，加上签名后发送
	private void sendMessage(){
		// Only empty text is rejected here; an empty receiver list is not checked before the
		// request.
		if(TextHelper.isEmpty(messageEditText.getText().toString())){
			ToastUtils.display(this, "发送内容不能为空");
		} else {
			if(!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())){
				// E.g. name "Li" and text "hello" give "Li:hello".
				sendmsg = GlobalVariable.getInstance().getCurrentUserName()+":"+messageEditText.getText().toString();
			} else {
				sendmsg = messageEditText.getText().toString();
			}

			sendMessage2C();
		}
	}

	/**
	 * 发送短信请求
	 */
	public void sendMessage2C() {
		// Only one send may run at a time; clicks while a task is running are ignored.
		if (mySendTask == null || mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			// The params are empty; the task reads receiver_ids, receiver_admit and sendmsg from
			// fields instead.
			TaskParams params = new TaskParams();
			mySendTask.execute(params);
		}
	}
	/*发送短信监听*/
	private TaskListener mySendMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Both branches save a record built from the same fields. Only the success flag
			// differs (100 or -1), and the stored text is the body without the signature.
			if (result == TaskResult.OK) {
				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());//记录时间
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(100);//成功失败标识
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setReceiver_ids(departreceiverids.toString());
				messageinfo.setSendtoname(departtxtstringbuf.toString());
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(GlobalVariable.getInstance().getUid());
				messageinfo.setSmsid(smsid);
				DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(messageinfo);
				ToastUtils.display(DepartmentMessageActivity.this, "发送短信请求成功");
				Intent intent = new Intent();
				intent.setClass(DepartmentMessageActivity.this, MessageRecordsActivity.class);
				startActivity(intent);
				finish();
			} else {
				// SendMessageTask stores the failure's status code here as a string; a JSON error
				// gives "0", which falls to the generic toast.
				String statuscode = task.getMessage();
				if(statuscode != null && statuscode.equals("403")){ //没有权限发送短信；
					ToastUtils.display(DepartmentMessageActivity.this, "对不起,您没有权限发送");
				} else if(statuscode != null && statuscode.equals("406")){//发送用户过多,返回406
					ToastUtils.display(DepartmentMessageActivity.this, "您发送用户过多");
				} else if(statuscode != null && statuscode.equals("411")){//短信发送条数不足
					ToastUtils.display(DepartmentMessageActivity.this, "单位可发送短信条数不足");
				} else {
					ToastUtils.display(DepartmentMessageActivity.this, "发送短信请求失败");
				}
				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());//记录时间
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(-1);//成功失败标识
				messageinfo.setReceiver_ids(departreceiverids.toString());
				messageinfo.setSendtoname(departtxtstringbuf.toString());
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(GlobalVariable.getInstance().getUid());
				messageinfo.setSmsid(smsid);
				DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(messageinfo);
			}
			// The dialog opened in onPreExecute is closed whatever the result.
			if(m_dialog != null){
				m_dialog.dismiss();
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin("正在发送，请稍候...");
		}
	};
	private void onBegin(String des) {
		// Cancelling this dialog only hides it; the task keeps running and its listener still
		// fires.
		m_dialog = ProgressDialog.show(this, "", des, true);
		m_dialog.setCancelable(true);
	}

	private class SendMessageTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try{
				// Runs off the UI thread; smsid is written here and read later on the UI thread by
				// the listener.
				smsid = OapRequestProcessImpl.getInstance().getSmsid(1, receiver_ids, receiver_admit, sendmsg);
				Log.v(TAG, "dapartsmsid: "+smsid);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				// Each HTTP error's status code becomes the task message, which the listener
				// matches against "403", "406" and "411".
				message = statuscode+"";
				return TaskResult.FAILED;
			}catch (ResponseException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode+"";
				return TaskResult.FAILED;
			}catch (HttpServerException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode+"";
				return TaskResult.FAILED;
			}catch (HttpException e) {
				e.printStackTrace();
				int statuscode = e.getStatusCode();
				message = statuscode+"";
				return TaskResult.FAILED;
			}catch (JSONException e) {
				e.printStackTrace();
				int statuscode = 0;
				message = statuscode+"";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	@Override
	protected void onDestroy() {
		// A send still running is cancelled, and the dialog, which is tied to this activity's
		// window, is closed before destruction.
		if(mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING){
			mySendTask.cancel(true);
		}
		if(m_dialog != null){
			m_dialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void leftBtnHandle() {
		Intent intent = new Intent();
		intent.setClass(DepartmentMessageActivity.this, MessageRecordsActivity.class);
		startActivity(intent);
		finish();
	}

}
