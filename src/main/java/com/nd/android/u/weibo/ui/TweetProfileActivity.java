/*
 * Shows one user's timeline page: a header with avatar, name and links, above a pull-to-refresh
 * list of tweets loaded through the weibo Manager. onCreate reads uid and qid from the intent,
 * decides whether the page belongs to the signed-in user, builds the header and footer, requests
 * the first page and starts GetUserTask to fill the header. Pulling down calls
 * refreshUserTimeline. Reaching the end calls getOlderUserTimeline with the last tweet's creation
 * time. Both answers return through ServerCallback, which moves to the UI thread in
 * afterGetNewTweetList or afterGetMoreTweetList, and these paths share mIsMoreLoading and
 * mLastAction to gate paging. A local broadcast receiver keeps likes and deletions in step.
 */
package com.nd.android.u.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.cloud.FlurryConst;
import com.nd.android.u.cloud.activity.AlbumBrowserActivity;
import com.nd.android.u.cloud.activity.BaseReceiverFragmentActivity;
import com.nd.android.u.cloud.activity.ModifyPortraitActivity;
import com.nd.android.u.cloud.activity.MyContact;
import com.nd.android.u.cloud.activity.SchoolMateContact;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.WeiboImageHelper;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import org.json.JSONException;

public class TweetProfileActivity extends BaseReceiverFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Values of mLastAction. afterGetMoreTweetList drops its result when a refresh has started
	 * since the load-more request.
	 */
	private static final int LAST_ACTION_GET_MORE = 0;
	private static final int LAST_ACTION_REFRESH = 1;

	/**
	 * Values of mWhose. MINE hides the send-message button, makes the avatar open the portrait
	 * editor and sets the own-page title.
	 */
	private static final int MINE = 0;
	private static final int OTHER = 1;

	private static final String TAG = "TweetProfileActivity";
	private PullToRefreshListView mListView;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mAvatarFetcher;
	private OapUser mOapUser;

	private TextView mTxtActionbarTitle;

	private TweetListAdapter mAdapter;
	private ServerCallback mCallback;
	/**
	 * 是否正通过网络拉取更多数据
	 */
	private boolean mIsMoreLoading = false;
	private long mQid;
	private long mUid;
	/**
	 * Stays 0 in this class and is passed unchanged to every timeline request.
	 */
	private long mSinaUid = 0;
	/**
	 * 我的; 别人的。界面上有些显示不同。
	 */
	private int mWhose;

	private View mHeaderView;

	private View mFootView;

	private ImageView mImgAvatar;

	private TextView mTxtName;

	/**
	 * 加载更多或是刷新
	 */
	private int mLastAction = LAST_ACTION_GET_MORE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_profile_page);

		// Both ids default to 0 when missing. A uid equal to the signed-in uid makes the page
		// MINE.
		mUid = getIntent().getLongExtra("uid", 0);
		mQid = getIntent().getLongExtra("qid", 0);

		if (mUid == GlobalSetting.getUid(this)) {
			mWhose = MINE;
		} else {
			mWhose = OTHER;
		}

		findViewById(R.id.back).setOnClickListener(this);

		mTxtActionbarTitle = (TextView) findViewById(R.id.actionbar_title);

		mImageFetcher = WeiboImageHelper.createWeiboThumbnailFetcher(this,
				getSupportFragmentManager());
		mAvatarFetcher = WeiboImageHelper.createWeiboAvatarFetcher(this,
				getSupportFragmentManager());

		mListView = (PullToRefreshListView) findViewById(R.id.tweet_list_view);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.weibo_list_header, null);
		// Must run after mWhose is set, because it decides whether the send-message button is
		// shown.
		initHeader();
		// Added as not selectable, but it still takes a list position, which onItemClick
		// subtracts.
		mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
		
		mFootView = (LinearLayout) inflater.inflate(R.layout.list_view_footer,
				null);
		// Header and footer are added before setAdapter, since older Android releases reject
		// addHeaderView and addFooterView after an adapter is set.
		mListView.getRefreshableView().addFooterView(mFootView, null, false);

		mAdapter = new TweetListAdapter(this, mAvatarFetcher, mImageFetcher);
		mAdapter.setQunNameShow(true);
		// Stays in the loading state until the first refresh answer arrives in
		// afterGetNewTweetList.
		mAdapter.setLoading(true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mListView.setElasticityConst(2);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						FlurryAgent.onEvent("个人主页刷新数据");

						// Marks a refresh so that a load-more answer still pending is dropped in
						// afterGetMoreTweetList.
						mLastAction = LAST_ACTION_REFRESH;

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(label);

						Manager weibo = Manager
								.getInstance(TweetProfileActivity.this);

						weibo.refreshUserTimeline(mQid, mUid, mSinaUid, true, mCallback);
					}

				});

		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.d(TAG, "onLastItemVisible");
						// Nothing is requested while a load is running, or after the server
						// reported no more data, which also leaves the flag set.
						if (mIsMoreLoading) {
						} else {

							FlurryAgent.onEvent("个人主页获取更多数据");

							// Pages backwards from the oldest shown tweet's creation time. With an
							// empty list nothing is requested and the footer stays as it is.
							Tweet tweet = (Tweet) mAdapter.getLastItem();
							if (tweet != null) {
								mFootView.setVisibility(View.VISIBLE);
								mIsMoreLoading = true;
								mLastAction = LAST_ACTION_GET_MORE;
								Manager weibo = Manager
										.getInstance(TweetProfileActivity.this);
								weibo.getOlderUserTimeline(mQid, mUid, mSinaUid,
										tweet.getCreateAt(), mCallback);
							}
						}

					}
				});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Pauses thumbnail loading only while the list flings; avatars use their own
				// fetcher and keep loading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Must exist before the first request below. The listeners read this field only when they
		// fire, so creating it here is early enough.
		mCallback = new ServerCallback();

		Manager manager = Manager.getInstance(this);
        manager.refreshUserTimeline(mQid, mUid, mSinaUid, true, mCallback);
		// Runs alongside the timeline request; the header and the list are filled independently.
		new GetUserTask().execute();

		// One receiver is registered under two filters, and the single unregisterReceiver in
		// onDestroy removes both.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("action_like_unlike"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("action_delete_tweet"));
	}

	private void initHeader() {

		Button btnSendMsg = (Button) mHeaderView.findViewById(R.id.send_message);
		if (MINE == mWhose) {
			btnSendMsg.setVisibility(View.GONE);
		} else {
			btnSendMsg.setVisibility(View.VISIBLE);
		}
		btnSendMsg.setOnClickListener(this);
		// The page's following and fans open RelationshipActivity's tabs (the homepage events of
		// FlurryConst).
		mHeaderView.findViewById(R.id.following).setOnClickListener(this);
		mHeaderView.findViewById(R.id.follower).setOnClickListener(this);

		mImgAvatar = (ImageView) mHeaderView.findViewById(R.id.avatar);
		mImgAvatar.setOnClickListener(this);

		mTxtName = (TextView) mHeaderView.findViewById(R.id.name);

		mHeaderView.findViewById(R.id.albums).setOnClickListener(this);

		mHeaderView.findViewById(R.id.detail_profile_info).setOnClickListener(
				this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets both fetchers run their image tasks again after onPause told them to quit early.
		mAvatarFetcher.setExitTasksEarly(false);
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void handler_CMD_AvatarChange() {
		updateAvatar();
	}

	private void updateAvatar() {
		if (MINE == mWhose) {
			SimpleHeadImageLoader.display(mImgAvatar, mUid);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the page is hidden, running image tasks may stop early and pending cache writes
		// are flushed.
		mAvatarFetcher.setExitTasksEarly(true);
		mAvatarFetcher.flushCache();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		
		// The caches are closed only here, at the end of the activity's life, not on every pause.
		mAvatarFetcher.closeCache();
		mImageFetcher.closeCache();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the placeholder row of an empty list opens nothing.
		if (!mAdapter.isTweetListEmpty()) {

			int nHeaderViewCount = mListView.getRefreshableView()
					.getHeaderViewsCount();
			// The list position counts header views. For example, position 1 with one header view
			// becomes adapter item 0.
			Tweet tweet = (Tweet) mAdapter.getItem(position - nHeaderViewCount);
			if (null == tweet) {
				Log.e(TAG, "wrong onItemClick, positon:" + position);
				return;
			}
			// A native tweet is serialized with TweetParser and sent as tweet_type 0. Any other
			// tweet with a positive id goes through StatusParser as tweet_type 1. Ids of 0 or
			// below open nothing.
			if (tweet.getId() > 0 && tweet instanceof NdTweet) {

				try {
					String json = new TweetParser().toJSONObject((NdTweet) tweet).toString();

					Intent i = new Intent(TweetProfileActivity.this,
							CommentListActivity.class);
					i.putExtra("tweet", json);
					i.putExtra("tweet_from_sina_only", tweet.isOnlySina());
					i.putExtra("tweet_type", 0);

					TweetProfileActivity.this.startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (tweet.getId() > 0) {

				try {
					String json = new StatusParser().toJSONObject(tweet)
							.toString();

					Intent i = new Intent(TweetProfileActivity.this,
							CommentListActivity.class);
					i.putExtra("tweet", json);
					i.putExtra("tweet_from_sina_only", tweet.isOnlySina());
					i.putExtra("tweet_type", 1);
					TweetProfileActivity.this.startActivity(i);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.avatar:

			// Only the owner can change the portrait. The result returns to onActivityResult with
			// request code 1000.
			if (mUid == GlobalSetting.getUid(this)) {
				Intent intent = new Intent(this, ModifyPortraitActivity.class);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.send_message:
			FlurryAgent.onEvent("个人主页发起聊天");
			NdChatCommplatform.openConversationByUser(mUid, this);
			break;

		case R.id.albums:
			// UAP_ID is added only when the user is already cached, while OAP_ID is always sent.
			OapUser user = UserCacheManager.getInstance().getUser(mUid);

			Intent intent = new Intent(this, AlbumBrowserActivity.class);
			if (user != null) {
				intent.putExtra("UAP_ID", user.getUap_uid());
			}

			intent.putExtra("OAP_ID", mUid);
			startActivity(intent);
			break;
		case R.id.detail_profile_info:
			if (MINE == mWhose) {
				Intent i = new Intent(this, MyContact.class);
				startActivity(i);
			} else {

				Intent icontact = new Intent(this, SchoolMateContact.class);
				icontact.putExtra("lUid", mUid);
				startActivity(icontact);

			}
			break;
		case R.id.following:
		case R.id.follower:
			boolean following = view.getId() == R.id.following;
			FlurryAgent.onEvent(following ? FlurryConst.HOMEPAGE_SEE_FOLLOWING : FlurryConst.HOMEPAGE_SEE_FOLLOWER);
			Intent relation = new Intent(this, RelationshipActivity.class);
			relation.putExtra("uid", mUid);
			// pos 0 opens the following tab and 1 the follower tab.
			relation.putExtra("pos", following ? 0 : 1);
			startActivity(relation);
			break;
		}

	}

	/**
	 * Restores the footer's spinner and loading text after a no-more-data state, so the next
	 * load-more looks like loading again.
	 */
	private void revertFootViewState() {
		mFootView.findViewById(R.id.progressBar_footer).setVisibility(
				View.VISIBLE);
		((TextView) mFootView.findViewById(R.id.text_footer))
				.setText(R.string.foot_loading);
	}

	private void afterGetNewTweetList(final TweetList tweetList,
			final NdWeiboException e) {

		// Server callbacks may arrive on another thread, so all view changes are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
				mAdapter.setLoading(false);

				// The network warning is shown whatever the outcome. The list is replaced only
				// when there was no error and a list came back.
				if (!IMSUtils.JudgeNetWorkStatus()) {
					Toast.makeText(TweetProfileActivity.this,
							com.nd.weibo.R.string.net_warn_no_network,
							Toast.LENGTH_SHORT).show();
				}

				if (null == e && tweetList != null) {
					revertFootViewState();
					// Replaces the list's contents rather than appending to them.
					mAdapter.setData(tweetList);
					mAdapter.notifyDataSetChanged();

					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					mListView.getLoadingLayoutProxy(true, false)
							.setLastUpdatedLabel(label);

					// Clearing the flag also re-enables paging after the no-more-data state that
					// afterGetMoreTweetList sets.
					mIsMoreLoading = false;
				}
			}

		});

	}

	private void afterGetMoreTweetList(final TweetList tweetList,
			final NdWeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The flag is cleared first. If a refresh started after this request, the whole
				// result is dropped and the footer is left as it is.
				mIsMoreLoading = false;
				if (mLastAction != LAST_ACTION_REFRESH) {
					// 若加载更多失败则不换footView界面
					if (!IMSUtils.JudgeNetWorkStatus()) {
						Toast.makeText(TweetProfileActivity.this,
								com.nd.weibo.R.string.net_warn_no_network,
								Toast.LENGTH_SHORT).show();

						mFootView.setVisibility(View.GONE);
					} else if (null == e) {
						// 没有更多数据
						if (tweetList == null || tweetList.size() == 0) {
							// Setting the flag back to true blocks further load-more requests
							// until a successful refresh clears it.
							mIsMoreLoading = true;
							mFootView.setVisibility(View.VISIBLE);
							mFootView.findViewById(R.id.progressBar_footer)
									.setVisibility(View.GONE);
							((TextView) mFootView
									.findViewById(R.id.text_footer))
									.setText(R.string.foot_no_more_data);
						} else {
							mFootView.setVisibility(View.GONE);
							mAdapter.addTweetList(tweetList);

							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		});
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_like_unlike".equals(intent.getAction())) {
				// The id defaults to 0 when missing, and the adapter is redrawn after every like
				// or delete change.
				long id = intent.getLongExtra("id", 0);
				boolean isLike = intent.getBooleanExtra("like", false);
				mAdapter.setLike(id, isLike);
				mAdapter.notifyDataSetChanged();
			} else if ("action_delete_tweet".equals(intent.getAction())) {
				long id = intent.getLongExtra("id", 0);
				mAdapter.deleteTweet(id);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request made by the avatar click, and passes RESULT_OK on to this activity's
		// own caller.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			mAdapter.notifyDataSetChanged();
			if (mWhose == MINE) {
				SimpleHeadImageLoader.display(mImgAvatar, mUid);
			}
			setResult(RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ServerCallback implements NdWeiboListener {

		@Override
		public void onComplete(int BusinessID, Object Content) {
			// Business id 1002 answers the refresh requests and 1008 the older-timeline requests;
			// other ids are ignored.
			if (BusinessID == 1002) {
				afterGetNewTweetList((TweetList) Content, null);
			} else if (BusinessID == 1008) {
				afterGetMoreTweetList((TweetList) Content, null);
			}

		}

		@Override
		public void onError(int BusinessID, NdWeiboException e) {
			// Errors take the same routes with a null list, so each handler must cope with both a
			// null list and an error.
			if (BusinessID == 1002) {
				afterGetNewTweetList(null, e);
			} else if (BusinessID == 1008) {
				afterGetMoreTweetList(null, e);
			}

			Log.e(TAG,
					"BusinessID:" + BusinessID + "| e:"
							+ e.getLocalizedMessage());
		}

	}

	private class GetUserTask extends AsyncTask<Void, OapUser, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the blocking cache lookup off the UI thread and hands the user to
			// onProgressUpdate, which runs on the UI thread. The user may be null.
			publishProgress(UserCacheManager.getInstance().synGetUser(mUid));
			return null;
		}

		@Override
		protected void onProgressUpdate(OapUser... values) {
			// When no user is found, the header keeps its layout defaults.
			if (null != values && values.length > 0 && null != values[0]) {
				mOapUser = values[0];
				// The avatar is loaded by the user's fid, not by mUid.
				SimpleHeadImageLoader.display(mImgAvatar, mOapUser.getFid());
				if (MINE == mWhose) {
					mTxtActionbarTitle.setText("我的主页");
					mImgAvatar.setOnClickListener(TweetProfileActivity.this);
				} else {
					mTxtActionbarTitle.setText(mOapUser.getUserName() + "的主页");
				}
				mTxtName.setText(mOapUser.getUserName());
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

}
