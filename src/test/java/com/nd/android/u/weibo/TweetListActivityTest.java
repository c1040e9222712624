package com.nd.android.u.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.TweetListActivity;
import com.nd.android.u.weibo.ui.TweetListAdapter;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The circle timeline (main frame tab 2) against the micro-blog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TweetListActivityTest extends WeiboUiTestBase {

	static TweetList shown(TweetListActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.tweet_list_view)).getRefreshableView();
		return ((TweetListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
	}

	static boolean shows(TweetListActivity activity, String text) {
		for (Tweet t : shown(activity)) if (text.equals(t.getText())) return true;
		return false;
	}

	@Test
	public void showsTheSchoolCircleThenTheCircleList() throws Exception {
		final TweetListActivity activity = Robolectric.buildActivity(TweetListActivity.class, new Intent(ctx, TweetListActivity.class)).setup().get();
		await(() -> shows(activity, "孩子最近学习很认真"));
		assertTrue(shows(activity, "#学习# 下周的教研活动安排"));
	}
}
