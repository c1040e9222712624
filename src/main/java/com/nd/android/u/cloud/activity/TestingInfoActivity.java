/*
 * Static information screen: two headings are drawn bold, the back icon closes the screen, and the
 * suggestion button opens SuggestSubitopinionActivity.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

public class TestingInfoActivity extends Activity{
	private static String DIAL_NUM = "000-0000000";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testing_info);
		TextView tvSuggest = (TextView) findViewById(R.id.tvSuggest);
		// Fake bold makes the paint draw synthetic bold strokes whatever the font's weight.
		tvSuggest.getPaint().setFakeBoldText(true);
		TextView tvSafe = (TextView) findViewById(R.id.tvSafe);
		tvSafe.getPaint().setFakeBoldText(true);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tvSuggest_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The suggestion screen is started on top, so returning from it comes back here.
				Intent intent = new Intent(TestingInfoActivity.this, SuggestSubitopinionActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
}
