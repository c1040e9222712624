package com.nd.android.u.cloud.ui.base;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.weibo.R;

/**
 * Screen with the common header: back button (header_btn_left), title (header_text_title) and
 * a right button (header_btn_right). The views are looked up in initComponent, after the
 * subclass has set its layout.
 */
public class HeaderActivity extends Activity {
	protected TextView titleText;
	protected Button rightBtn;
	protected View leftBtn;
	protected ProgressDialog m_dialog;

	private final View.OnClickListener headerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == leftBtn) {
				leftBtnHandle();
			} else {
				rightBtnHandle();
			}
		}
	};

	@Override
	protected void initComponent() {
		super.initComponent();
		titleText = (TextView) findViewById(R.id.header_text_title);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		leftBtn = findViewById(R.id.header_btn_left);
		if (leftBtn != null) {
			leftBtn.setOnClickListener(headerClick);
		}
		if (rightBtn != null) {
			rightBtn.setOnClickListener(headerClick);
		}
	}

	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}

	/** Back: closes the screen. */
	protected void leftBtnHandle() {
		finish();
	}

	protected void rightBtnHandle() {
	}
}
