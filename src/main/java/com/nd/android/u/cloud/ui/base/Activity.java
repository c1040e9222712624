package com.nd.android.u.cloud.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base screen of the cloud client. onCreate runs {@link #_onCreate(Bundle)} (false ends the
 * screen); the screen is tracked by StackManager while it lives, and the app's command broadcasts
 * reach its handler_CMD_ hooks.
 */
public class Activity extends android.app.Activity {
	/**
	 * Local broadcast carrying a command to the open screens: extra {@link #EXTRA_CMD} names the
	 * hook (handler_CMD_&lt;cmd&gt;), {@link #EXTRA_DATA} is the text a hook with a String
	 * parameter gets, and a hook with a Bundle parameter gets the intent's extras.
	 */
	public static final String ACTION_CMD = "com.nd.android.u.oap.zxedu.ACTION_CMD";
	public static final String EXTRA_CMD = "cmd";
	public static final String EXTRA_DATA = "data";

	private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dispatchCmd(Activity.this, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StackManager.addActivity(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(cmdReceiver, new IntentFilter(ACTION_CMD));
		if (!_onCreate(savedInstanceState)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cmdReceiver);
		StackManager.removeActivity(this);
		super.onDestroy();
	}

	/** Sets the screen up; false ends it. */
	protected boolean _onCreate(Bundle savedInstanceState) {
		return true;
	}

	protected void initComponent() {
	}

	protected void initComponentValue() {
	}

	protected void initEvent() {
	}

	protected void goTo(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** Asks whether to exit the app. */
	protected void eixtSys() {
		new SysExitDialog(this).create().show();
	}

	/** Calls every public hook handler_CMD_&lt;cmd&gt; of the target that the command names. */
	public static void dispatchCmd(Object target, Intent intent) {
		String name = "handler_CMD_" + intent.getStringExtra(EXTRA_CMD);
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			try {
				if (types.length == 0) {
					m.invoke(target);
				} else if (types.length == 1 && types[0] == String.class) {
					m.invoke(target, intent.getStringExtra(EXTRA_DATA));
				} else if (types.length == 1 && types[0] == Bundle.class) {
					m.invoke(target, intent.getExtras() == null ? new Bundle() : intent.getExtras());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			}
		}
	}

	/** Messages changed (sendNotifyMsg, sync done). */
	public void handler_CMD_31() {
	}

	public void handler_CMD_39() {
	}

	public void handler_CMD_631() {
	}

	/** The version check found a new version. */
	public void handler_CMD_3011() {
		handler_CMD_Suggest();
	}

	public void handler_CMD_30010() {
	}

	public void handler_CMD_30011() {
	}

	public void handler_CMD_65063() {
	}

	public void handler_CMD_Suggest() {
	}

	public void handler_CMD_GETAPPINFO() {
	}

	public void handler_CMD_UserStatus() {
	}

	public void handler_CMD_GROUP_MEMBER_REFRESH() {
	}

	public void handler_CMD_RemoveGroup(Bundle b) {
	}

	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr) {
	}
}
