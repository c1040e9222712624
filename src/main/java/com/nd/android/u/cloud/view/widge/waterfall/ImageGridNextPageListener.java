package com.nd.android.u.cloud.view.widge.waterfall;

/** Feeds an ImageGridView more uids when it scrolls to its end (called off the UI thread). */
public interface ImageGridNextPageListener {
	/** Appends the next page to the grid's list; endIndex is the last position shown. */
	public void getNextPageData(int endIndex);

	/** Whether there may be more to fetch. */
	public boolean isNextPage();
}
