package com.nd.android.u.cloud.ui.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nd.android.u.cloud.activity.sliding.fragment.FriendListFragment;
import com.nd.android.u.cloud.activity.sliding.fragment.GroupListFragment;
import com.nd.android.u.cloud.activity.sliding.fragment.MyFriendListFragment;
import com.viewpagerindicator.TitleProvider;

/**
 * The contact pages: the friend groups (tab 0, FriendListFragment), the people the user follows
 * (tab 1, MyFriendListFragment) and, unless people are being picked, the user's groups (tab 2,
 * GroupListFragment). In select mode taps pick people into the SelectedMemberQueue and the pages
 * tell the handler (52). Titles default to 好友 / 关注 / 群组.
 */
public class ContactFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
	public static final int FRIEND_TAB = 0;
	public static final int FOLLOW_TAB = 1;
	public static final int GROUP_TAB = 2;
	private static final String[] DEFAULT_TITLES = new String[] { "好友", "关注", "群组" };

	private final FriendListFragment friendListFragment = new FriendListFragment();
	private final MyFriendListFragment myFriendListFragment = new MyFriendListFragment();
	private final GroupListFragment groupListFragment = new GroupListFragment();
	private final String[] titles;
	private final boolean select;

	public ContactFragmentAdapter(FragmentManager fm, boolean select, Handler handler, String[] titles) {
		super(fm);
		this.titles = titles == null ? DEFAULT_TITLES : titles;
		this.select = select;
		friendListFragment.setSelectModule(select);
		friendListFragment.setHandler(handler);
		myFriendListFragment.setSelectModule(select);
		myFriendListFragment.setHandler(handler);
	}

	@Override
	public Fragment getItem(int position) {
		return position == FRIEND_TAB ? friendListFragment : position == FOLLOW_TAB ? myFriendListFragment
				: groupListFragment;
	}

	@Override
	public int getCount() {
		return select ? 2 : 3;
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
		} else if (tab == GROUP_TAB && groupListFragment.view != null) {
			groupListFragment.refresh();
		}
	}

	/** Redraws every page. */
	public void refresh() {
		refresh(FRIEND_TAB);
		refresh(FOLLOW_TAB);
		refresh(GROUP_TAB);
	}

	/** Redraws the groups (the friend groups and the user's groups). */
	public void refreshGroupList() {
		refresh(FRIEND_TAB);
		refresh(GROUP_TAB);
	}

	/** Fetches the tab's list again from the server (the groups come with the IM sync). */
	public void refreshFromNet(int tab) {
		if (tab == FRIEND_TAB) {
			friendListFragment.refreshFriendListFromNet();
		} else if (tab == FOLLOW_TAB) {
			myFriendListFragment.refreshFriendList();
		} else {
			refresh(GROUP_TAB);
		}
	}
}
