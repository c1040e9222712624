package com.nd.android.u.cloud.ui.base;

import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable stretch of text that hands its click to a View.OnClickListener. */
public class CustomClickableSpan extends ClickableSpan {
	private final View.OnClickListener mListener;

	public CustomClickableSpan(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		mListener.onClick(widget);
	}
}
