package com.nd.android.u.wheel;

/** The items of a WheelView. */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The text of the item at index, or null outside the items. */
	CharSequence getItemText(int index);

	int getTextColor();
}
