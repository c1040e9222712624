/*
 * Runs a blocking operation on a worker thread while a ProgressDialog is shown, then reports the
 * result on the thread that called Execute. Subclasses override doProcedure, which runs on the
 * worker, to return 0 for success or a string resource id for failure. After the dialog closes,
 * doSuccess or doFail run through messageHandler. Message 257 carries the result in arg1, and
 * message 258 updates the dialog's text, maximum and progress.
 */
package com.nd.android.u.cloud.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.oap.zxedu.R;

public class DoWithProgress {

	protected String mWaitMessage;
	protected Context mContext;
	protected ProgressDialog progressDialog;
	protected Handler messageHandler;
	protected Thread thread;
	/**
	 * doInit reads this only once, so the cancel-flag constructors assign it before calling
	 * doInit.
	 */
	protected boolean isCancel = false;
	/**
	 * Never allocated here; doFail checks it for null, so a subclass that wants custom error text
	 * must create it.
	 */
	protected StringBuffer mErrorMsg;

	public DoWithProgress(final Context context, final int waitmessage) {
		mContext = context;
		mWaitMessage = context.getString(waitmessage);
		doInit();
	}
	
	public DoWithProgress(final Context context, final int waitmessage, boolean cancel) {
		isCancel=cancel;
		mContext = context;
		mWaitMessage = context.getString(waitmessage);
		doInit();
	}
	
	public DoWithProgress(final Context context, final String waitmessage) {
		mWaitMessage = waitmessage;
		mContext = context;
		doInit();
	}
	public DoWithProgress(final Context context, final String waitmessage,boolean cancel) {
		isCancel=cancel;
		mWaitMessage = waitmessage;
		mContext = context;
		doInit();
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void doInit() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(isCancel);
		// Consumes only the search key; every other key, including back, keeps its default
		// handling.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {// 捕捉搜索键在这里没作意义

				return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
			}
		});
	}

	/**
	 * Runs on the worker thread, so it must not touch views. Any nonzero value it returns is
	 * passed to doFail as a string resource id.
	 */
	public int doProcedure() {
		return 0;
	}

	public void doSuccess() {

	}

	/**
	 * connect_server_error opens the network settings. Otherwise a non-empty mErrorMsg takes
	 * precedence over the resource text, and an empty resource string shows nothing.
	 */
	public void doFail(final int ireturn) {
		if (ireturn == R.string.connect_server_error) {
			PubFunction.ShowSettingNetWork(mContext);
		} else {
			if (mErrorMsg != null && mErrorMsg.length() > 0){
				ToastUtils.display(mContext, mErrorMsg.toString());
			} else if (!TextHelper.isEmpty(mContext.getString(ireturn))){
				ToastUtils.display(mContext, ireturn);
			}
		}
	}		

	public void Execute() {
		progressDialog.setMessage(mWaitMessage);
		progressDialog.show();

		// Created inside Execute, so it binds to the calling thread's Looper; Execute must
		// therefore run on a Looper thread, normally the UI thread.
		messageHandler = new Handler() {
			
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 257: // 处理完成
					if (progressDialog!=null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					int ireturn = msg.arg1;
					// Exceptions from doSuccess or doFail are printed and swallowed, so a failing
					// callback does not propagate out of the handler.
					if (ireturn == 0)
						try {
							doSuccess();
						} catch (Exception e) {
							e.printStackTrace();
						}
					else
						try {
							doFail(ireturn);
						} catch (Exception e) {
							e.printStackTrace();
						}
					break;
				case 258: // 更新进度
					// Progress messages that arrive after the dialog is dismissed are ignored; obj
					// must be non-null because its toString becomes the text.
					if (progressDialog!=null && progressDialog.isShowing())
					{
						progressDialog.setMessage(msg.obj.toString());
						progressDialog.setMax(msg.arg1);
						progressDialog.setProgress(msg.arg2);
					}
					break;
				default:
					break;
				}
			}
		};

		thread = new Thread() {
			public void run() {
				// The result travels in arg1 so the handler can branch on it on the caller's
				// thread.
				int iReturn = doProcedure();
				Message m = new Message();
				m.what = 257;
				m.arg1 = iReturn;

				messageHandler.sendMessage(m);

			}

		};
		thread.start();
	}
}
