/*
 * Fetches the latest published version of this app behind a progress dialog and, if the server's
 * version code is above the installed one, asks the user whether to download it. getVerInfo runs
 * on the worker thread from DoWithProgress and appends the server values into StringBuffers, which
 * doSuccess reads after the completion message. When the user accepts, downloadFile checks
 * external storage, and startDownload passes the URL to a DownloadModule.
 */
package com.nd.android.u.cloud.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;

public class GetNewVersionProgress extends DoWithProgress {

	private static final String TAG = "GetNewVersionProgress";
	private Handler handler;
	/**
	 * Filled by appending in getVerInfo on the worker thread, then read in doSuccess once the
	 * completion message arrives.
	 */
	private StringBuffer versonCode,versonName;
	/**
	 * Download folder under Configuration.PATH; FileUtils turns it into an SD card path only after
	 * storage is confirmed mounted.
	 */
	private String path = Configuration.PATH + "/download/";
	private String downPath;
	private StringBuffer url;
	
	public GetNewVersionProgress(Activity active,Handler handler,int waitmessage) {
		super(active,waitmessage);
		this.handler = handler;
		versonCode=new StringBuffer();
		versonName=new StringBuffer();
		url=new StringBuffer();
	}
	
	@Override	
	public int doProcedure() {
		return getVerInfo();
	}

	
	@Override
	public void doSuccess() {
		super.doSuccess();
		Log.v(TAG, "versonCode:"+versonCode+"  versonName:"+versonName+" url"+url);
		// Prompts only if a URL came back and the server code minus the installed code is
		// positive. For example, server "12" against installed 11 gives 1 and shows the dialog,
		// while equal codes show the newest-version toast instead. The handler gets message 1
		// before the dialog appears.
		if (url != null && url.length() > 0 &&
				(CommUtil.parseInt(versonCode.toString()) - PubFunction.getAppVersionCode(mContext))>0) {
			handler.sendEmptyMessage(1);


			//弹出对话框
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setIcon(R.drawable.dialog_icon);
			dialog.setTitle("新版本更新");
			dialog.setMessage("检测到最新版本号" + versonName.toString() + ",立即下载并更新?");
			dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					downloadFile(url.toString());
					dialog.cancel();
				}
			});
			dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.cancel();
				}
			});
			dialog.create();
			dialog.show();

		}else{
			ToastUtils.display(mContext, PubFunction.getResourcesString(R.string.newest_version));
		}
		
	}
	
	/**
	 * 根据下载的URL地址进行下载最新版本
	 * 
	 * @param url
	 */
	private void downloadFile(final String url) {
		// Nothing is downloaded unless the storage state is MEDIA_MOUNTED; otherwise a long toast
		// asks for an SD card.
		final String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.v(TAG, "请装SD卡后更新版本");
			Toast.makeText(mContext, "请装SD卡后更新版本",
					Toast.LENGTH_LONG).show();
		} else {
			downPath = FileUtils
					.getSDFilePath(path);
			startDownload(url); //开始下载了
		}
	}
	private void startDownload(final String url) {
		// The display name and the file name both come from the app_name string.
		DownloadModule downloadMdl = new DownloadModule(mContext);
		downloadMdl.setSoftName(PubFunction.getResourcesString(com.nd.weibo.R.string.app_name));
		downloadMdl.setDownloadDirPath(downPath);
		downloadMdl.setDownloadFileName(PubFunction.getResourcesString(com.nd.weibo.R.string.app_name));
		downloadMdl.setIntentClassName(null);
		downloadMdl.setSoftUrl(url);

		// 下载了Icon的处理
		downloadMdl.setDownloadIco(R.drawable.uu_1);
		int uid = 10001;//这个id是任意定义的
		downloadMdl.setSoftUid(uid); // 这个是为了多个下载任务，只是一个id
		downloadMdl.Start();

	}
	
	/**
	 * Returns 0 on success. On HttpException it returns nd_connect_server_error if the network is
	 * up, or connect_server_error if it is not, which makes doFail open the network settings.
	 */
	private int getVerInfo() {
		int ireturn = 0;
		try {
			OapApp oapapp = OapRequestProcessImpl.getInstance().getAppByAppid( Configuration.MYAPPID,Configuration.MYPRODUCT);

			versonCode.append(oapapp.getVer());
			versonName.append(oapapp.getVername());
			url.append(oapapp.getDown_url());
		} catch (HttpException e) {		
			e.printStackTrace();
			ireturn = CommUtil.JudgeNetWorkStatus() ? com.nd.weibo.R.string.nd_connect_server_error : R.string.connect_server_error;
		}	
		
		return ireturn;
	}

}
