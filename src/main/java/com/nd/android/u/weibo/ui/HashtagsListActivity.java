/*
 * Lists the tweets for one hashtag inside the group given by the "qid" extra, using
 * pull-to-refresh for newer tweets and a footer loader for older ones. Every load goes through
 * GetTopicTweetListTask, which fetches a page in the background and replaces the adapter's data on
 * the UI thread. A local broadcast receiver keeps the list in step with likes, new posts and
 * deletions made elsewhere. Tapping a tweet opens its comments, and the compose button starts a
 * post with the hashtag filled in.
 */
package com.nd.android.u.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.WeiboImageHelper;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import java.util.HashMap;

import org.json.JSONException;

public class HashtagsListActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Maps each known tag to its header avatar; onCreate uses a default image for any other tag.
	 */
	static final HashMap<String, Integer> HASHTAGS_AVATAR = new HashMap<String, Integer>() {
		{
			put("公告", R.drawable.hashtags_announcement);
			put("活动", R.drawable.hashtags_event);
			put("答疑", R.drawable.hashtags_qa);
			put("学习", R.drawable.hashtags_study);
			put("日志", R.drawable.hashtags_log);
		}
	};

	private ImageFetcher mAvatarFetcher;
	private ImageFetcher mImageFetcher;
	private HashTagListAdapter mAdapter;

	private PullToRefreshListView mListView;
	private View footView;
	private String mHashtags;
	private View mHeaderView;

	private long mQid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hashtags_list);
		// A missing "qid" extra gives 0, which is passed unchanged to both loading and composing.
		mQid = getIntent().getLongExtra("qid", 0);
		mHashtags = getIntent().getStringExtra("tags_name");
		((TextView) findViewById(R.id.actionbar_title)).setText(mHashtags);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.compose).setOnClickListener(this);

		mImageFetcher = WeiboImageHelper
				.createWeiboThumbnailFetcher(this, this.getSupportFragmentManager());
		mAvatarFetcher = WeiboImageHelper
				.createWeiboAvatarFetcher(this, this.getSupportFragmentManager());

		mListView = (PullToRefreshListView) findViewById(R.id.tweet_list_view);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHeaderView = inflater.inflate(R.layout.hashtags_list_header, null);
		int avatarResId = HASHTAGS_AVATAR.get(mHashtags) != null ? HASHTAGS_AVATAR
				.get(mHashtags) : R.drawable.hashtags_default;
		((ImageView) mHeaderView.findViewById(R.id.avatar))
				.setImageResource(avatarResId);
		((TextView) mHeaderView.findViewById(R.id.name)).setText("#"
				+ mHashtags + "#");

		// The header is not selectable, but it still counts toward list positions, so onItemClick
		// subtracts the header count.
		mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);

		footView = (LinearLayout) inflater.inflate(R.layout.list_view_footer,
				null);
		mListView.getRefreshableView().addFooterView(footView, null, false);

		mAdapter = new HashTagListAdapter(this, mAvatarFetcher,
				mImageFetcher, mHashtags);
		// Until the first successful load, the empty adapter shows its progress bar rather than
		// the no-content tip.
		mAdapter.setLoading(true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setElasticityConst(2f);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				FlurryAgent.onEvent("刷新新鲜事数据");

				// Long.MAX_VALUE is used as the cursor for the newest page, and force is true.
				new GetTopicTweetListTask(true, true)
						.execute(Long.MAX_VALUE);
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

				// Loading older tweets needs at least 20 rows. An empty list reports only 1 row,
				// so the placeholder never triggers it.
				if (null != mAdapter && mAdapter.getCount() >= 20) {
					footView.setVisibility(View.VISIBLE);

					// Passes the last tweet's id as the cursor for the older page.
					new GetTopicTweetListTask(false, true).execute(((Tweet) mAdapter
							.getLastItem()).getId());

				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses thumbnail loading during a fling and resumes it in any other scroll
				// state.
				if (scrollState == SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}
		});

		mListView.setRefreshing(false);

		// The filters share one receiver, which is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("action_post_tweet"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("action_like_unlike"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("action_delete_tweet"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!mAdapter.isTweetListEmpty()) {
			int headerViewCount = mListView.getRefreshableView()
					.getHeaderViewsCount();
			// For example, with one header, list position 3 maps to adapter position 2.
			int tweetPosition = position - headerViewCount;

			Tweet tweet = (Tweet) mAdapter.getItem(tweetPosition);
			if (null != tweet) {
				startCommentListActivity(tweet);
			}
		}
	}

	/**
	 * Ignores tweets with an id of 0 or less. An NdTweet is serialized with TweetParser and sent
	 * with tweet_type 0, and any other tweet uses StatusParser and tweet_type 1. If serialization
	 * fails, the error is logged and no screen opens.
	 */
	public void startCommentListActivity(Tweet tweet) {
		if (tweet != null) {
			if (tweet.getId() > 0 && tweet instanceof NdTweet) {
				try {
					String strJson = new TweetParser()
							.toJSONObject((NdTweet) tweet).toString();
					Intent intent = new Intent(this,
							CommentListActivity.class);
					intent.putExtra("tweet", strJson);
					intent.putExtra("tweet_from_sina_only",
							tweet.isOnlySina());
					intent.putExtra("tweet_type", 0);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (tweet.getId() > 0) {
				try {
					String strJson = new StatusParser()
							.toJSONObject(tweet).toString();
					Intent intent = new Intent(this,
							CommentListActivity.class);
					intent.putExtra("tweet", strJson);
					intent.putExtra("tweet_from_sina_only",
							tweet.isOnlySina());
					intent.putExtra("tweet_type", 1);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.compose:
			Intent intent = new Intent(this, TweetComposeActivity.class);
			intent.putExtra("qid", mQid);
			// Prefills the new post with the tag wrapped in # signs, matching the header.
			intent.putExtra("content", "#" + mHashtags + "#");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A like change and a deletion update the loaded data in place, while a new post
			// reloads the newest page without force.
			if ("action_like_unlike".equals(intent.getAction())) {
				long id = intent.getLongExtra("id", 0);
				boolean isLike = intent.getBooleanExtra("like", false);
				mAdapter.setLike(id, isLike);
				mAdapter.notifyDataSetChanged();
			} else if ("action_post_tweet".equals(intent.getAction())) {
				new GetTopicTweetListTask(true, false)
						.execute(Long.MAX_VALUE);
			} else if ("action_delete_tweet".equals(intent.getAction())) {
				mAdapter.deleteTweet(intent.getLongExtra("id", 0));
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * isNew picks the newest-page path, and force is passed through to the manager.
	 */
	private class GetTopicTweetListTask extends
			AsyncTask<Long, Void, TweetList> {
		private boolean isNew;
		private boolean force;
		private WeiBoException mError;
		private NdWeiboManager manager = NdWeiboManager
				.getInstance(HashtagsListActivity.this);

		public GetTopicTweetListTask(boolean isNew, boolean force) {
			this.isNew = isNew;
			this.force = force;
		}

		@Override
		protected TweetList doInBackground(Long... params) {
			// On a WeiBoException the error is stored and null is returned, so onPostExecute can
			// report it on the UI thread.
			TweetList tlistRlt = null;
			try {
				tlistRlt = manager.getFollowingTopicList(force,
						mQid, mHashtags, params[0]);
			} catch (WeiBoException e) {
				e.printStackTrace();
				mError = e;
			}
			return tlistRlt;
		}

		@Override
		protected void onPostExecute(TweetList result) {
			// These run for every outcome, so the pull indicator and footer are cleared even after
			// a failure.
			mListView.onRefreshComplete();
			footView.setVisibility(View.GONE);

			// A missing network is reported first, before any stored error.
			if (!IMSUtils.JudgeNetWorkStatus()) {
				Toast.makeText(HashtagsListActivity.this, com.nd.weibo.R.string.net_warn_no_network,
						Toast.LENGTH_SHORT).show();
			} else if (mError != null) {
				Toast.makeText(HashtagsListActivity.this,
						mError.getMessage() != null ? mError.getMessage() : mError.toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				// setLoading(false) is reached only in this branch. After a network failure or an
				// error, an empty list still shows the progress bar.
				mAdapter.setLoading(false);

				if (result != null && isNew) {
					mAdapter.setData(result);
				} else if (result != null && !isNew) {
					// The manager answers with the whole cached topic list, older page included.
					mAdapter.setData(result);
				}

				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
