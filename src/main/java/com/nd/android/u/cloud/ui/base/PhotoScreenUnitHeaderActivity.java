package com.nd.android.u.cloud.ui.base;

import android.widget.EditText;

import com.nd.android.u.oap.zxedu.R;

/**
 * Header of the photo filter's unit screens: the common header plus a search field (search_text),
 * which a screen shows in place of its title when it searches.
 */
public class PhotoScreenUnitHeaderActivity extends HeaderActivity {
	protected EditText searchEdit;

	@Override
	protected void initComponent() {
		super.initComponent();
		searchEdit = (EditText) findViewById(R.id.search_text);
	}
}
