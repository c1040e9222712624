package com.nd.android.u.wheel;

import android.content.Context;
import android.graphics.Color;

/** Base of the text adapters: the context and the colour the items are drawn in. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected final Context context;
	private int textColor = Color.DKGRAY;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public int getTextColor() {
		return textColor;
	}
}
