/*
 * Responds to any click with a toast saying the feature is still in development, regardless of the
 * clicked view or the id stored through setFid.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.chat.utils.ToastUtils;

public class SendNodeOnClickListeren implements View.OnClickListener {

	private Context context;
	private long fid;

	public SendNodeOnClickListeren(Context context) {
		this.context = context;
	}
	
	public void setFid(long fidl){
		fid = fidl;
	}
	
	@Override
	public void onClick(View v) {
		ToastUtils.display(context, "开发中");
	}

}
