/*
 * Base activity that binds the shared header title view during initComponent, so subclasses can
 * set the title through setActivityTitle. Its other overrides only defer to the base class.
 */
package com.nd.android.u.cloud.ui.module;

import android.os.Bundle;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.weibo.R;

public class MainHeaderActivity extends Activity {
	protected TextView titleText;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		titleText = (TextView) findViewById(R.id.header_text_title);
	}

	/**
	 * Usable only after initComponent has run, since titleText stays null until then.
	 */
	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

}
