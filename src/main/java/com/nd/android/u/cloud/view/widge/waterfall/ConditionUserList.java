package com.nd.android.u.cloud.view.widge.waterfall;

/**
 * Supplies the uids a photo wall shows (initData) and, when the wall has shown currentCount of
 * them, the chance to fetch more into the same list before the next page.
 */
public interface ConditionUserList extends MemberInfoInterface {
	public void onNextPageExecute(int currentCount);
}
