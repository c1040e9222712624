package com.nd.android.u.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.cloud.ui.base.Activity;

/**
 * A screen of the chat module that hears the app's command broadcasts (SendBroadcastMsg) while it
 * exists: each command calls its handler_CMD_&lt;command&gt; method.
 */
public class BaseReceiveActivity extends android.app.Activity {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Activity.dispatchCmd(BaseReceiveActivity.this, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(Activity.ACTION_CMD));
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
