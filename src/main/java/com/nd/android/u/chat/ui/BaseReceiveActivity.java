package com.nd.android.u.chat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.chat.service.SendBroadcastMsg;

/**
 * A screen that hears the chat module's broadcasts (SendBroadcastMsg) while it exists: each
 * command calls its handler_CMD_&lt;command&gt; method.
 */
public class BaseReceiveActivity extends Activity {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SendBroadcastMsg.dispatch(BaseReceiveActivity.this, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(SendBroadcastMsg.ACTION));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** New messages: subclasses show their lists again. */
	public void handler_CMD_31() {
	}

	/** A reply to the user's feedback arrived. */
	public void handler_CMD_Suggest() {
	}
}
