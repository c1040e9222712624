/*
 * Collects a name, mobile number and message for applying to join an organization unit, then sends
 * the application on a background task. The Apply click checks the inputs and stores them in
 * fields that the task reads, then starts the task. The task listener shows a progress dialog
 * while the task runs and turns the result or HTTP status code into a toast. Invalid input keeps
 * the dialog open by changing the platform Dialog's private mShowing flag through reflection. The
 * Cancel button sets the flag back so the dialog can close.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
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

import java.lang.reflect.Field;

import org.json.JSONException;

/**
 * 申请加入组织的对话框
 */
public class AddOrgRequestDialog extends AlertDialog.Builder {
	private OapUnit oapunit;
	final String TAG = "AddOrgRequestDialog";
	private Context context;
	
	private String title = "验证信息";
	private EditText nametxt, mobiletxt,appmessagetxt;
	
	private String commentnametxt;
	private String commentmobiletxt;
	private String commentapplydesc;
	
	public AddOrgRequestDialog(Context context,OapUnit oapunit ){
		super(context);
		this.oapunit = oapunit;
		this.context = context;
		setView(getView());
		setListener();
	}
	
	/**
	 * 获取View
	 * @return
	 */
	public View getView(){	
		setTitle(title);
		View view = LayoutInflater.from(context).inflate( R.layout.addorg_dialog,null);		
	
		nametxt = (EditText)view.findViewById(R.id.nametxt);
		mobiletxt = (EditText)view.findViewById(R.id.mobiletxt);
		appmessagetxt = (EditText)view.findViewById(R.id.appmessagetxt);
		return view;
	}
	
	/**
	 * 注册监听事件
	 */
	public void  setListener(){	
		this.setPositiveButton(context.getResources().getString(R.string.application), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				commentnametxt = nametxt.getText().toString();
				commentmobiletxt = mobiletxt.getText().toString();
				try {
					// 通过 mShowing 控制对话框在输入有误时不关闭
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible( true );
					// "".endsWith(s) is true only when s is empty, so this rejects an empty name.
					// For example, an empty name shows "username cannot be empty" and the dialog
					// stays up.
					if( commentnametxt == null || "".endsWith(commentnametxt) ){
						ToastUtils.display( context, "用户名不能为空");
						field.set( dialog , false);
					}else if( commentmobiletxt == null || "".endsWith(commentmobiletxt) ){
						ToastUtils.display( context, "手机不能为空");
						field.set( dialog , false);
					}else if( !CommUtil.isMobile( commentmobiletxt ) ){
						ToastUtils.display( context, "手机号码输入有误");
						field.set( dialog , false);
					}else{
						// Restores the flag so the dismiss below really closes the dialog. The
						// message text is read here, before the task starts, because the task
						// reads all three comment fields on a worker thread.
						field.set( dialog , true);
						commentapplydesc = appmessagetxt.getText().toString();
						sendRequestApplication();						
					}
					dialog.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
					ToastUtils.display(context, "发送请求失败!");
				}		
			}			
		});	
		
		this.setNegativeButton(context.getResources().getString(com.nd.weibo.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Resets mShowing to true, because an earlier rejected Apply may have left it
					// false and dismiss would then do nothing. Any failure here is ignored.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				}	    						
				catch (Exception e) {
									
	    		}							
			}	    			
		});	
	}
	
	/**
	 * This progress dialog is created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog m_dialog;
	private void onBegin(String msg){
		m_dialog = ProgressDialog.show(context, "", msg, true);
	}
	private GenericTask mAddOrgTask;
	private TaskListener mAddOrgTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(context.getResources().getString(R.string.send_application));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				ToastUtils.display(context, "请求已发送，请耐心等待!");
			} else {
				// The task's message holds the HTTP status code as a string. For example, an
				// exception carrying 401 gives "401" and the session-expired toast. Codes not
				// listed fall through to the generic failure toast.
				if (task.getMessage().equals("403")) {
					ToastUtils.display(context, "没有权限或没有登录");//403: 没有权限或没有登录
				} else if (task.getMessage().equals("404")) {
					ToastUtils.display(context, "组织Id存在");//404: 组织Id存在
				}else if (task.getMessage().equals("401")) {
					ToastUtils.display(context, "未登录或会话过期 ");//401: 未登录或会话过期 
				} else if (task.getMessage().equals("405")) {
					ToastUtils.display(context, " 输入有误");//405: 输入有误
				} else if (task.getMessage().equals("500")) {
					ToastUtils.display(context, " 服务器错误");//500: 服务器错误
				} else {
					ToastUtils.display(context, "发送请求失败!");
				}
			}
			if( m_dialog != null){
				m_dialog.dismiss();
			}
			// Cancels the task if it still reports RUNNING when its post-execute callback runs.
			if( mAddOrgTask != null && mAddOrgTask.getStatus() == AsyncTask.Status.RUNNING  ){
				mAddOrgTask.cancel( true );
			}
		}
	};
	public void sendRequestApplication(){
		// A new task starts only when none is running, so repeated Apply taps during a request
		// start nothing extra.
		if( mAddOrgTask == null || mAddOrgTask.getStatus() != AsyncTask.Status.RUNNING ){		
			mAddOrgTask = new AddRequestApplicationTask();
			mAddOrgTask.setListener( mAddOrgTaskListener );
			// The params are empty because the inputs reach the task through the outer fields.
			TaskParams params = new TaskParams();
			mAddOrgTask.execute(params);		
		}
	}
	private class AddRequestApplicationTask extends GenericTask{
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Sends the unit id, class id, name, mobile and message. Each HTTP exception type
				// below records its status code in message and returns FAILED.
				OapRequestProcessImpl.getInstance().doUserBindApply( oapunit.getUnitid(),oapunit.getClassid(),
						commentnametxt,
						commentmobiletxt ,
						commentapplydesc );
			} catch (HttpAuthException e) {
				e.printStackTrace();
				message = e.getStatusCode() + "";
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				message = e.getStatusCode() + "";
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				message = e.getStatusCode() + "";
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				message = e.getStatusCode() + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
		
	}
}
