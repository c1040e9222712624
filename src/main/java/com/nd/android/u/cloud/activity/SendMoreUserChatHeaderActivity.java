/*
 * Title bar for the bulk-send screen: it finds the header views, sets the right button text to
 * "完成" and the title to "群发消息", and wires the left button to close the screen and the right one to
 * go to the main frame's chat tab.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.weibo.R;

/** 群发界面标题栏 */

public abstract class SendMoreUserChatHeaderActivity extends SendMoreUserBaseChatActivity {

	protected ImageView leftBtn;
	/** 右键 */
	protected Button rightBtn;
	/** 显示标题 */
	protected TextView titleText;
	/**
	 * Found with the same view id as titleText, so both fields refer to one TextView.
	 */
	protected TextView nameText;

	@Override
	protected void initEvent() {
		// The superclass events are wired first; leftBtn and rightBtn must already be set by
		// initComponent.
		super.initEvent();
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the main frame with "id" set to its chat tab, then finishes this screen so
				// it is not left on the back stack.
				Intent intent = new Intent(
						SendMoreUserChatHeaderActivity.this,
						MainFrameActivty.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", MainFrameActivty.CHATTAB);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initComponent() {
		// Header views are looked up after the superclass has set the content view's components.
		super.initComponent();
		nameText = (TextView) findViewById(R.id.header_text_title);
		leftBtn = (ImageView) findViewById(R.id.header_btn_left);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		titleText = (TextView) findViewById(R.id.header_text_title);
		
		rightBtn.setText("完成");
		// Because nameText shares this view, this text is also what nameText shows.
		titleText.setText("群发消息");
	}

}
