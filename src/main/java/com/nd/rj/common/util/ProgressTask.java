package com.nd.rj.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Background work behind a progress dialog. doInBackground returns 0 for success, which calls
 * doSuccess; anything else calls doFail with it, which shows mErrorMsg or, when that is empty, the
 * string whose id was returned.
 */
public abstract class ProgressTask extends AsyncTask<Void, Void, Integer> {
	protected Context mContext;
	protected StringBuilder mErrorMsg = new StringBuilder();
	private ProgressDialog mDialog;
	private final int mHintResId;

	public ProgressTask(Context context, int hintResId) {
		mContext = context;
		mHintResId = hintResId;
	}

	@Override
	protected abstract Integer doInBackground(Void... params);

	protected abstract void doSuccess();

	protected void doFail(int result) {
		String msg = mErrorMsg.toString();
		if (TextUtils.isEmpty(msg)) {
			try {
				msg = mContext.getString(result);
			} catch (Resources.NotFoundException e) {
				return;
			}
		}
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPreExecute() {
		if (mContext instanceof Activity) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mContext.getString(mHintResId));
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		if (result != null && result == 0)
			doSuccess();
		else
			doFail(result == null ? -1 : result);
	}
}
