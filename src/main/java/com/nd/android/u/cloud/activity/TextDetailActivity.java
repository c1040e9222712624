/*
 * Shows a title and a body text taken from the intent extras "title" and "content". Both are saved
 * in onSaveInstanceState and restored from that bundle on recreation; the header's left view
 * closes the screen.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

public class TextDetailActivity extends Activity{
	private TextView tvTitle,tvContent;
	private String title,content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_detail);
		
		// Fresh starts read the intent; recreated instances read the values saved below, under the
		// same keys.
		if (savedInstanceState == null) {
			title = getIntent().getStringExtra("title");
			content = getIntent().getStringExtra("content");
		} else {
			title = savedInstanceState.getString("title");
			content = savedInstanceState.getString("content");
		}
		
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvContent = (TextView) findViewById(R.id.content);
		tvTitle.setText(title);
		tvContent.setText(content);
		findViewById(R.id.header_left_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are stored as they are and set as empty text when restored.
		outState.putString("title", title);
		outState.putString("content", content);
	}
}
