package com.nd.android.u.cloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the keep-alive alarm (IMSUtils.startKeepAlives): passes the action on to
 * ReceiveMessageService, which keeps the IM connection.
 */
public class ServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, ReceiveMessageService.class);
		service.setAction(intent.getAction());
		context.startService(service);
	}
}
