/*
 * Shows an exit confirmation where going back only cancels. Confirming stops keep-alives, clears
 * the exit flag, closes activities and the weibo database, stops ReceiveMessageService and logs
 * out, then kills the process.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.cloud.service.ServiceReceiver;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.zxedu.R;

public class SysExitDialog extends AlertDialog.Builder{
	
	private Context context;
	
	public SysExitDialog(Context _context) {
		super(_context);
		this.setTitle("退出程序");
		this.setMessage("确定退出程序吗?");
		this.context=_context;
		// Must run after context is assigned, because setEvent reads both button labels through
		// context.getString.
		this.setEvent();
	}
	
	public void setEvent() {

		//点击“返回按钮”
		this.setNegativeButton(context.getString(R.string.goback), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();// 取消对话框显示
			}
		});

		//点击“确定按钮”
		this.setPositiveButton(context.getString(com.nd.weibo.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopKeepAlives();
				GlobalVariable.getInstance().setSysExists(false);
				StackManager.closeActivitys();
				WeiBoModuler.closeDB();
				
				Intent intent=new Intent(OapApplication.getContext(), ReceiveMessageService.class);
				OapApplication.getContext().stopService(intent);
				
				LoginManager.doAfterLogout(context);
				dialog.cancel();// 取消对话框显示
				// Every cleanup step above has to come before this call, since the process ends
				// here.
				android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
			}
		});
	}
	
	//断开服务器连接
	public void stopKeepAlives(){
		// The confirm handler calls this first in its exit sequence, before any other teardown.
		IMSUtils.stopKeepAlives(OapApplication.getContext(), ServiceReceiver.class, Configuration.ACTION_KEEPALIVE);
	}
}
