package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nd.android.u.cloud.StackManager;

/**
 * Base of the screens built on fragments: tracked by StackManager while they live, with the
 * usual set-up steps and a progress dialog slot.
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected ProgressDialog m_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StackManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		StackManager.removeActivity(this);
		super.onDestroy();
	}

	protected void initComponent() {
	}

	protected void initComponentValue() {
	}

	protected void initEvent() {
	}
}
