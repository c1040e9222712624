package com.nd.android.u.cloud.ui.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nd.android.u.cloud.activity.sliding.fragment.FriendListFragment;
import com.nd.android.u.cloud.activity.sliding.fragment.MyFriendListFragment;
import com.viewpagerindicator.TitleProvider;

/**
 * The two contact pages: the friend groups (tab 0, FriendListFragment) and the people the user
 * follows (tab 1, MyFriendListFragment). In select mode taps pick people into the
 * SelectedMemberQueue and the pages tell the handler (52). Titles default to 好友 / 关注.
 */
public class ContactFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
	public static final int FRIEND_TAB = 0;
	public static final int FOLLOW_TAB = 1;
	private static final String[] DEFAULT_TITLES = new String[] { "好友", "关注" };

	private final FriendListFragment friendListFragment = new FriendListFragment();
	private final MyFriendListFragment myFriendListFragment = new MyFriendListFragment();
	private final String[] titles;

	public ContactFragmentAdapter(FragmentManager fm, boolean select, Handler handler, String[] titles) {
		super(fm);
		this.titles = titles == null ? DEFAULT_TITLES : titles;
		friendListFragment.setSelectModule(select);
		friendListFragment.setHandler(handler);
		myFriendListFragment.setSelectModule(select);
		myFriendListFragment.setHandler(handler);
	}

	@Override
	public Fragment getItem(int position) {
		return position == FRIEND_TAB ? friendListFragment : myFriendListFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public String getTitle(int position) {
		return titles[position % titles.length];
	}

	/** Redraws the page of the tab from what is held locally (once its views exist). */
	public void refresh(int tab) {
		if (tab == FRIEND_TAB && friendListFragment.view != null) {
			friendListFragment.refresh();
		} else if (tab == FOLLOW_TAB && myFriendListFragment.view != null) {
			myFriendListFragment.refresh();
		}
	}

	/** Redraws both pages. */
	public void refresh() {
		refresh(FRIEND_TAB);
		refresh(FOLLOW_TAB);
	}

	/** Redraws the friend groups. */
	public void refreshGroupList() {
		refresh(FRIEND_TAB);
	}

	/** Fetches the tab's list again from the server. */
	public void refreshFromNet(int tab) {
		if (tab == FRIEND_TAB) {
			friendListFragment.refreshFriendListFromNet();
		} else {
			myFriendListFragment.refreshFriendList();
		}
	}
}
