/*
 * Asks for confirmation before wiping every saved account. On OK it clears the app database, all
 * chat histories and the stored login users. It then deletes the app directory on external storage
 * and notifies the optional handler. Cancel only closes the dialog.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapLoginManager;

import java.io.File;

/**
 * 清除帐号弹出对话框
 */
public class ClearAccountDialog  extends AlertDialog.Builder
{
	private Context context;
	private Handler handler;
    
	protected static final String TAG = "ClearAccountDialog";//Class Simple Name
	
	/**
	 * 对话框，清楚账号， 包括历史记录等所有文件
	 * @param context
	 */
	public ClearAccountDialog(Context context, Handler handler) 
	{
		super(context);
		this.setTitle("清除帐号");
        this.setMessage("确认清除所有登录帐号?");
        
        this.context = context;
		this.handler = handler;
		
		// Nothing is deleted until OK is pressed.
		setButtons();
	}
	
	/**
	 * 清楚所有
	 */
	private void setButtons()
	{
		this.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.cancel();
	    	}
	    });
		
		this.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		Log.v(TAG, "清空全部数据");
				OapApplication.getuDatabase().clearData();
				ChatConfiguration.clearAllUserChatHistory();
				OapLoginManager.getInstance().deleteAllUsers();
				// The directory removed is Configuration.PATH under the external storage root,
				// deleted through CommUtil.deleteDir.
				File sdCardDir = Environment.getExternalStorageDirectory();
				File dir = new File(sdCardDir, Configuration.PATH);
				CommUtil.deleteDir(dir);
				// Message what=1 is sent only after all deletions finish. A null handler simply
				// skips the notification.
				if( handler != null ){
					handler.sendEmptyMessage(1);			
				}
				dialog.cancel();
	    	}
	    });
	}
}
