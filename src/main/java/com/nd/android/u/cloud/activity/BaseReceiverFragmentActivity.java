package com.nd.android.u.cloud.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.cloud.ui.base.Activity;

/**
 * A fragment screen that gets the app's command broadcasts (see ui.base.Activity.ACTION_CMD) in
 * its handler_CMD_ hooks, and can host child screens in its own views through a local activity
 * manager (as the main frame hosts its tabs).
 */
public class BaseReceiverFragmentActivity extends BaseFragmentActivity {
	private static final String STATES_KEY = "android:states";
	private LocalActivityManager mLocalActivityManager;

	private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Activity.dispatchCmd(BaseReceiverFragmentActivity.this, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState == null ? null : savedInstanceState.getBundle(STATES_KEY));
		LocalBroadcastManager.getInstance(this).registerReceiver(cmdReceiver, new IntentFilter(Activity.ACTION_CMD));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = mLocalActivityManager.saveInstanceState();
		if (state != null) {
			outState.putBundle(STATES_KEY, state);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cmdReceiver);
		mLocalActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	/** The manager of the child screens shown inside this one. */
	public LocalActivityManager getLocalManager() {
		return mLocalActivityManager;
	}

	/** Messages changed. */
	public void handler_CMD_31() {
	}

	/** The user's portrait changed. */
	public void handler_CMD_AvatarChange() {
	}
}
