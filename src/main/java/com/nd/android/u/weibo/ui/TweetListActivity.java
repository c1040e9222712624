/*
 * Shows the tweet timeline of one selected circle (a WeiQunInfo picked in a CycleSelectionView) in
 * a pull-to-refresh list, with a header of circle shortcuts and a footer shown while older tweets
 * load. onCreate builds the views and image fetchers. init then restores the cached circle list
 * and the saved current circle id from WeiboSharedPreferences, and initData rebuilds the header
 * and requests that circle's public timeline. Server replies arrive through ServerCallback, which
 * maps business IDs to four after* methods that update the adapter on the UI thread. Local
 * broadcasts patch the list for likes and deletes, reload it after a post, and re-run init when
 * the unit changes.
 */
package com.nd.android.u.weibo.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.activity.GroupAlbumActivity;
import com.nd.android.u.cloud.activity.MemberWaterFallActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.WeiboImageHelper;
import com.nd.android.u.weibo.util.WeiboSharedPreferences;
import com.nd.teamfile.ui.FileListActivity;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.nd.parser.json.WeiQunListParser;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetListActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView mListView;
	private TweetListAdapter mAdapter;
	/**
	 * Footer row for the load-more indicator: made visible when paging starts and hidden by both
	 * load-more result handlers.
	 */
	private View footView;
	private ServerCallback mCallback;
	/**
	 * Set by initData; when false, the first public-timeline result flips it to true and puts the
	 * list back into its refreshing state once.
	 */
	private boolean mIsForce = false;
	private ImageFetcher mAvatarFetcher;
	private ImageFetcher mImageFetcher;
	private static final int TWEET_LIST_TYPE_MINE = 0;
	private static final int TWEET_LIST_TYPE_PUBLIC = 1;
	private static final String TAG = "TweetListActivity";
	/**
	 * Decides which result handlers may touch the adapter: public-timeline results are dropped
	 * while it is MINE, and friends-timeline results while it is PUBLIC.
	 */
	private int mCurrentType = TWEET_LIST_TYPE_PUBLIC;
	private HorizontalScrollView mScrollView;
	/**
	 * Holds the circle list and the current circle. It is null until init runs, and each later
	 * init replaces it with a new instance.
	 */
	private CycleSelectionView mSelectionPopWindow;
	private Button mListSelection;
	private ImageView avatar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_list);
		findViewById(R.id.compose).setOnClickListener(this);
		findViewById(R.id.message).setOnClickListener(this);
		mUserChangeBcRecv = new UserChangeBcRecv();
		
	    // Two fetchers: the scroll listener below pauses only the thumbnail one, and the header
	    // uses the avatar one for the circle icon.
	    mImageFetcher = WeiboImageHelper.createWeiboThumbnailFetcher(this, getSupportFragmentManager());
	    mAvatarFetcher = WeiboImageHelper.createWeiboAvatarFetcher(this, getSupportFragmentManager());
		
		mListView = (PullToRefreshListView) findViewById(R.id.tweet_list_view);
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mHeaderView = inflater.inflate(R.layout.weibo_list_headers, null);
		// The header is added as non-selectable and shifts list positions; onItemClick subtracts
		// getHeaderViewsCount to compensate.
		mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
		footView = (LinearLayout) inflater
				.inflate(R.layout.list_view_footer, null);
		mListView.getRefreshableView().addFooterView(footView, null, false);
		// The adapter must exist before init(false) below, which calls setLoading on it.
		mAdapter = new TweetListAdapter(this, mAvatarFetcher, mImageFetcher);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		//设置 下来时 拉伸的比值
		mListView.setElasticityConst(2.0f);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				FlurryAgent.onEvent("刷新新鲜事数据");
				// A user pull always forces the reload, which in initData also refetches the
				// circle list.
				initData(true);
			}
		});

		// Must be assigned before init(false), because initData passes it to the timeline request.
		mCallback = new ServerCallback();

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// Paging starts only once the adapter holds at least 20 items, so shorter lists
				// never request older tweets.
				if (mAdapter != null && mAdapter.getCount() >= 20) {
					footView.setVisibility(View.VISIBLE);
					Manager weiboManager = Manager
							.getInstance(TweetListActivity.this);
					Tweet tweet = (Tweet) mAdapter.getLastItem();
					// The friends timeline pages by the last tweet's creation time. The public
					// timeline pages by the last tweet's id minus one in the current circle: with
					// a last id of 500, it passes 499.
					if (mCurrentType == TWEET_LIST_TYPE_MINE) {
						weiboManager.getOlderFriendsTimeline(
								tweet.getCreateAt(), mCallback);
					} else {
						weiboManager.getOlderPublicTimeline(mSelectionPopWindow.getCurrentWeiqun().getQid(), tweet.getId() - 1,
								mCallback);
					}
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
				// State 2 is AbsListView.SCROLL_STATE_FLING: thumbnail loading pauses during a
				// fling and resumes on touch scrolling or idle.
				if (scrollState == 2) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}
		});
		// Runs only after the adapter, callback and listeners exist, as an unforced first load.
		init(false);
		IntentFilter filter_dynamic = new IntentFilter(GlobalVariable.ACTION_REFRESH_UNIT);
		// All three tweet actions share one receiver; the single unregister in onDestroy removes
		// every filter it was registered with.
		LocalBroadcastManager.getInstance(this).registerReceiver(mUserChangeBcRecv,filter_dynamic);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("action_like_unlike"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("action_post_tweet"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("action_delete_tweet"));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the refresh extra is set, the list enters its refreshing state without scrolling;
		// nothing else in the intent is read.
		boolean bRefresh = intent.getBooleanExtra("refresh", false);
		if (bRefresh) {
			mListView.setRefreshing(false);
			FlurryAgent.onEvent("刷新新鲜事数据");
		}
	}

	public void onResume() {
		super.onResume();
		// A bind state of 1 or 2 for business 1001 triggers a forced friends-timeline refresh on
		// every resume; its result comes back through mCallback.
		int bindState = Manager.getInstance(this).getBindState(1001);
		if (1 == bindState || 2 == bindState) {
			Manager weiboManager = Manager.getInstance(this);
			weiboManager.refreshFriendsTimeline(true, mCallback);
		}
	    // Pairs with onPause: while paused, the fetchers stop their pending work early; here they
	    // return to normal work.
	    mAvatarFetcher.setExitTasksEarly(false);
	    mImageFetcher.setExitTasksEarly(false);	
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    mAvatarFetcher.setExitTasksEarly(true);
	    mImageFetcher.setExitTasksEarly(true);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy(); 
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserChangeBcRecv);
		mAvatarFetcher.closeCache();
		mImageFetcher.closeCache();
	}

	/**
	 * Serializes the tweet to JSON and opens its comment list. An NdTweet uses TweetParser with
	 * tweet_type 0, and any other tweet uses StatusParser with tweet_type 1. A null tweet or an id
	 * of 0 or less opens nothing, and a JSONException is only printed.
	 */
	public void startCommentListActivity(Tweet tweet) {
		if (null != tweet) {
			if (tweet.getId() > 0 && tweet instanceof NdTweet) {
				JSONObject json;
				try {
					String strJson = "";
					json = new TweetParser().toJSONObject((NdTweet)tweet);
					strJson = json.toString();
					Intent intent = new Intent(this, CommentListActivity.class);
					intent.putExtra("tweet", strJson);
					intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
					intent.putExtra("tweet_type", 0);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(tweet.getId() > 0){
				JSONObject json;
				try {
					String strJson = "";
					StatusParser parser = new StatusParser();
					json = parser.toJSONObject(tweet);
					strJson = json.toString();
					Intent intent = new Intent(this, CommentListActivity.class);
					intent.putExtra("tweet", strJson);
					intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
					intent.putExtra("tweet_type", 1);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing opens while the adapter holds no tweets.
		if(mAdapter.isTweetListEmpty()){
			//ListView.getCount() 的值为0
		}else{
			// Converts a list position to an adapter index: position 3 with 2 header views gives
			// item 1.
			int headerVCount = mListView.getRefreshableView().getHeaderViewsCount();      	
	        int p = position - headerVCount;
	        
			Tweet t = (Tweet) mAdapter.getItem(p); 
			if (null != t)
				startCommentListActivity(t);
		}
	}
	
	private View mHeaderView;
	/**
	 * Rebuilds the header from the current circle on every initData: avatar, name and which
	 * shortcuts show. Qid 0 hides gallery and file share, and shows the note entry only for unit
	 * type 0. Any other qid shows gallery and file share and hides the note. For qid 0 with a unit
	 * type other than 0 or 1, the note keeps its previous visibility.
	 */
	private void initHeaderView() {
		TextView name;
		WeiQunInfo weiQunInfo = mSelectionPopWindow.getCurrentWeiqun();
		
		avatar = (ImageView) mHeaderView.findViewById(R.id.avatar);
		 
		name = (TextView) mHeaderView.findViewById(R.id.name);
		
		// The loading image is set before loadImage so the placeholder matches the kind of circle.
		if (mSelectionPopWindow.getCurrentWeiqun().getQid() == 0) {
			mAvatarFetcher.setLoadingImage(R.drawable.default_qun_avatar);
		} else {
			mAvatarFetcher.setLoadingImage(R.drawable.default_school_cycle_avatar);			
		}
		
		String avatarUrl = weiQunInfo.getIcon();
		mAvatarFetcher.loadImage(avatarUrl, avatar);
		
		String cycleType = "";
		// Category 6 or 5 appends a suffix to the circle name; other categories show the name
		// alone.
		if(weiQunInfo.getCategory() == 6){
			cycleType = "-家长圈";
		}
		else if(weiQunInfo.getCategory() == 5){
			cycleType = "-学生圈";
		}
		name.setText(weiQunInfo.getName() + cycleType);

		// Listeners are attached again on each rebuild, because the shown shortcuts change with
		// the circle.
		mHeaderView.findViewById(R.id.scroll_right).setOnClickListener(this);
		mScrollView = (HorizontalScrollView) mHeaderView.findViewById(R.id.scroll_view);
		
		mHeaderView.findViewById(R.id.member).setOnClickListener(this);
		long currentQid = weiQunInfo.getQid();
		
		int unitType = GlobalVariable.getInstance().getCurrentUser().getUnittype();
		if (currentQid == 0) {
			mHeaderView.findViewById(R.id.gallery_contain).setVisibility(View.GONE);
       		mHeaderView.findViewById(R.id.file_share_contain).setVisibility(View.GONE);
       		if(unitType == 0){
       			mHeaderView.findViewById(R.id.note_contain).setVisibility(View.VISIBLE);
       			mHeaderView.findViewById(R.id.note).setOnClickListener(this);
       		}else if(unitType == 1){
       			mHeaderView.findViewById(R.id.note_contain).setVisibility(View.GONE);
       		}
		} else {
			
			mHeaderView.findViewById(R.id.gallery_contain).setVisibility(View.VISIBLE);
       		mHeaderView.findViewById(R.id.file_share_contain).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.gallery).setOnClickListener(this);
       		mHeaderView.findViewById(R.id.file_share).setOnClickListener(this);
       		mHeaderView.findViewById(R.id.note_contain).setVisibility(View.GONE);
		}
		mHeaderView.findViewById(R.id.announcement).setOnClickListener(this);
		
		mHeaderView.findViewById(R.id.study).setOnClickListener(this);
		mHeaderView.findViewById(R.id.event).setOnClickListener(this);
		mHeaderView.findViewById(R.id.qa).setOnClickListener(this);
	}
	
	/**
	 * Reads the current circle before the switch, so it requires init to have run. The compose,
	 * gallery, member, file share and hashtag branches pass the current circle's ids to the screen
	 * they open.
	 */
	public void onClick(View v) {
		WeiQunInfo weiQunInfo = mSelectionPopWindow.getCurrentWeiqun();
		switch (v.getId()) {
		case R.id.compose:
			FlurryAgent.onEvent("发表新鲜事");
			Intent intent = new Intent(this, TweetComposeActivity.class);
			intent.putExtra("qid", weiQunInfo.getQid());
			startActivity(intent);
			break;
			
		case R.id.message:
			// Hides the new-message icon at once and marks all messages read on a plain background
			// thread; the message screen opens without waiting for that thread.
			findViewById(R.id.new_message_icon).setVisibility(View.GONE);
			new Thread() {
				@Override
				public void run() {
					NdWeiboManager.getInstance(TweetListActivity.this).setAllMessageRead();
				}
			}.start();
			Intent messageIntent = new Intent(this,TweetMessageActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.gallery:
			intent = new Intent(this, GroupAlbumActivity.class);
			Bundle b = new Bundle();
			b.putLong("gid", weiQunInfo.getGid());
			b.putLong("qid", weiQunInfo.getQid());
			b.putInt("category", weiQunInfo.getCategory());
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.list_type_selection:
			// The item listener is set each time the popup opens; picking a circle goes to
			// MyOnCycleItemClickListener.
			if (null != mSelectionPopWindow) {
				mSelectionPopWindow
						.showLikePopDownSelection();
				mSelectionPopWindow
						.setOnCycleItemClickListener(new MyOnCycleItemClickListener());
			}
			break;
		case R.id.member:
			Intent memberIntent = new Intent(this, MemberWaterFallActivity.class);
			// The class id is narrowed to int for this extra.
			memberIntent.putExtra("classid",
					(int) weiQunInfo.getClassId());
			memberIntent.putExtra("classType",
					weiQunInfo.getCategory());
			startActivity(memberIntent);
			break;
		case R.id.file_share:
			final Intent shareIntent = new Intent(this,FileListActivity.class);
			shareIntent.putExtra("gid", weiQunInfo.getGid());
			shareIntent.putExtra("ownerid", weiQunInfo.getFounderUid());
			shareIntent.putExtra("title", "共享");
			shareIntent.putExtra("category", weiQunInfo.getCategory());
			shareIntent.putExtra("qid", weiQunInfo.getQid());
			startActivity(shareIntent);
			break;
			
		case R.id.announcement:
		case R.id.note:
		case R.id.study:
		case R.id.event:
		case R.id.qa:
			startHashtagsActivity(v.getId());
			break;
		case R.id.scroll_right:
			// Scrolls the header's shortcut strip one page to the right.
			mScrollView.pageScroll(View.FOCUS_RIGHT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the clicked shortcut to a tags_name extra. An id outside the switch starts the list
	 * with only qid set.
	 */
	private void startHashtagsActivity(int viewId){
		Intent shareIntent = new Intent(this, HashtagsListActivity.class);
		switch(viewId){
		case R.id.announcement:
			shareIntent.putExtra("tags_name", "公告");
			break;			
		case R.id.note:
			shareIntent.putExtra("tags_name", "日志");
			break;
		case R.id.study:
			shareIntent.putExtra("tags_name", "学习");
			break;
		case R.id.event:
			shareIntent.putExtra("tags_name", "活动");
			break;
		case R.id.qa:
			shareIntent.putExtra("tags_name", "答疑");
			break;
		}
		long qid = mSelectionPopWindow.getCurrentWeiqun().getQid();
		shareIntent.putExtra("qid", qid);
		startActivity(shareIntent);
	}
	
	@SuppressWarnings("unused")
	private void showReBindDialog() {
		new AlertDialog.Builder(this)
				.setMessage("新浪微博授权失效，是否重新授权")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Handles a friends-timeline refresh (business 1001). On the UI thread it ends the pull
	 * animation and warns when offline. It replaces the adapter data only when a list arrived with
	 * no error and the type is not PUBLIC, then stamps the pull header's last-updated label with
	 * the current date and time.
	 */
	private void afterGetNewTweetList(final TweetList tweetList,
			final NdWeiboException e) {
		runOnUiThread(new Runnable() {
			public void run() {
				mListView.onRefreshComplete();
				if ((!IMSUtils.JudgeNetWorkStatus())) {
					Toast.makeText(TweetListActivity.this,
							com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
				}
				if (null == e && null != tweetList
						&& mCurrentType != TWEET_LIST_TYPE_PUBLIC) {
					mAdapter.setData(tweetList);
					mAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					String label = DateUtils.formatDateTime(
							getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					mListView.getLoadingLayoutProxy(true, false)
							.setLastUpdatedLabel(label);
				}
			}
		});
	}

	/**
	 * Handles an older friends page (1007): hides the footer whatever the outcome, and appends the
	 * page under the same conditions as the refresh handler.
	 */
	private void afterGetMoreTweetList(final TweetList tweetList,
			final NdWeiboException e) {
		runOnUiThread(new Runnable() {
			public void run() {
				if ((!IMSUtils.JudgeNetWorkStatus())) {
					Toast.makeText(TweetListActivity.this,
							com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
				}
				footView.setVisibility(View.GONE);
				if (null == e && null != tweetList
						&& mCurrentType != TWEET_LIST_TYPE_PUBLIC) {					
					mAdapter.addTweetList(tweetList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Handles a public-timeline refresh (1000). It checks only that a list arrived, not the error;
	 * on an error the list is null and the old data stays. In every case loading ends and the
	 * adapter is notified.
	 */
	private void afterGetNewPublicTweetList(final TweetList tweetList,
			final NdWeiboException e) {
		runOnUiThread(new Runnable() {
			public void run() {
				mListView.onRefreshComplete();
				mAdapter.setLoading(false);
				if ((!IMSUtils.JudgeNetWorkStatus())) {
					Toast.makeText(TweetListActivity.this,
							com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
				}
				if (null != tweetList
						&& mCurrentType != TWEET_LIST_TYPE_MINE) {					
					mAdapter.setData(tweetList);
					// A freshly set list scrolls back to its first row.
					mListView.getRefreshableView().setSelection(
						0);
				}
				mAdapter.notifyDataSetChanged();
				// Only after an unforced load: mIsForce is set first, so the refreshing state is
				// triggered once and not again on the next result.
				if (!mIsForce) {
					mIsForce = true;
					mListView.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * Handles an older public page (1009): the footer is hidden in every case, and the page is
	 * appended only when a list arrived with no error and the type is not MINE.
	 */
	private void afterGetMorePublicTweetList(final TweetList tweetList,
			final NdWeiboException e) {
		runOnUiThread(new Runnable() {
			public void run() {
				if ((!IMSUtils.JudgeNetWorkStatus())) {
					Toast.makeText(TweetListActivity.this,
							com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
				}
				footView.setVisibility(View.GONE);
				if (null == e && null != tweetList
						&& mCurrentType != TWEET_LIST_TYPE_MINE) {					
					mAdapter.addTweetList(tweetList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
		
	/**
	 * Fetches the user's circle list for the current unit off the UI thread; a WeiBoException
	 * leaves the result null.
	 */
	public class GetWeiqunListTask extends AsyncTask<Void, Void, WeiQunList> {
		protected WeiQunList doInBackground(Void... params) {
			WeiQunList weiqunList = null;
			NdWeiboManager weiboManager = NdWeiboManager.getInstance(TweetListActivity.this);
			try {
				weiqunList = weiboManager.getMyWeiQunList(false,GlobalVariable.getInstance().getCurrentUser().getUnitid());
			} catch (WeiBoException e) {
				e.printStackTrace();
			}
			return weiqunList;
		}

		protected void onPostExecute(WeiQunList weiqunList) {
			// The selection view gets the result even when it is null. Only a non-empty list
			// overwrites the cached weiqun_list JSON, so a failed fetch keeps the last good cache.
			mSelectionPopWindow.setWeiqunList(weiqunList);
			WeiboSharedPreferences pref = WeiboSharedPreferences.getInstance(TweetListActivity.this);
			if (weiqunList != null && weiqunList.size() > 0) {			    
			    try {
					pref.addString("weiqun_list", new WeiQunListParser().toJSONArray(weiqunList).toString());			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a new selection view from the cached circle list and the saved current circle id (0
	 * when none is saved), then loads data. A missing or unparsable cache leaves the list null,
	 * which makes initData fetch it. Unit type 0 selects COM; every other value selects EDU.
	 */
	private void init(boolean force) {
		mAdapter.setLoading(true);    
		WeiboSharedPreferences pref = WeiboSharedPreferences.getInstance(this);
	    String strWeiqunList = pref.getString("weiqun_list");
	    WeiQunList weiqunList = null;
	    if (strWeiqunList != null) {
			try {
				weiqunList = new WeiQunListParser().parse(new JSONArray(strWeiqunList));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }  		
		
		mListSelection = (Button) findViewById(R.id.list_type_selection);		
		
		int unitType = GlobalVariable.getInstance().getCurrentUser().getUnittype();
		CycleSelectionView.Industry industry;
		if(unitType == 0){
			industry = CycleSelectionView.Industry.COM;
		}else{
			industry = CycleSelectionView.Industry.EDU;
		}

		mSelectionPopWindow = new CycleSelectionView(mListSelection, weiqunList, CycleSelectionView.Mode.MODE_READ, industry);		

		long currentWeiqunId = pref.getLong("current_weiqun_id", 0);
		mSelectionPopWindow.setCurrentWeiqun(currentWeiqunId);

		mListSelection.setOnClickListener(this);
		initData(force);
	}

	/**
	 * The header is rebuilt from the current circle before the timeline request for that circle's
	 * qid. Each call also checks for new messages, and refetches the circle list when forced or
	 * when none is loaded.
	 */
	private void initData(boolean force) {
		initHeaderView();
		
		mIsForce = force;
		
		Manager weiboManager = Manager.getInstance(this);
		
		weiboManager.getPublicTimeline(mSelectionPopWindow.getCurrentWeiqun().getQid(), force, mCallback);
		
		new GetMessageTask().execute();
		if (force || mSelectionPopWindow.getWeiqunList() == null) {
			new GetWeiqunListTask().execute();
		}
	} 

	private class GetMessageTask extends AsyncTask<Void, Object, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean at = false, reply = false;		
			at = NdWeiboManager.getInstance(TweetListActivity.this).hasNewAt();
			// replies are only checked when there is no new @-mention
			if(!at){
				reply = NdWeiboManager.getInstance(TweetListActivity.this).hasNewReply();
			}
			if(at || reply){
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only shows the icon; the message click is what hides it.
			if(result){
				findViewById(R.id.new_message_icon).setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
		
	}
	
	private class MyOnCycleItemClickListener implements
			CycleSelectionView.OnCycleItemClickListener {
		/**
		 * A null selection is ignored. Otherwise the qid is saved as current_weiqun_id and the
		 * gallery and file share containers are toggled. The adapter is emptied so the previous
		 * circle's tweets don't linger, then a forced initData reloads the header and timeline.
		 */
		public void onCycleItemClick(WeiQunInfo weiQunInfo) {
			if (weiQunInfo != null) {
				WeiQunInfo weiqun = weiQunInfo;
				WeiboSharedPreferences pref = WeiboSharedPreferences
						.getInstance(TweetListActivity.this);
				pref.addLong("current_weiqun_id", weiqun.getQid());
				
				if (weiqun.getQid() == 0) {
					findViewById(R.id.gallery_contain).setVisibility(View.GONE);
               		findViewById(R.id.file_share_contain).setVisibility(View.GONE);
				}else{
					findViewById(R.id.gallery_contain).setVisibility(View.VISIBLE);
               		findViewById(R.id.file_share_contain).setVisibility(View.VISIBLE);
				}
				mAdapter.setData(new TweetList());
				initData(true);
			}
		}
	}

	private class ServerCallback implements NdWeiboListener {
		/**
		 * Maps business IDs to handlers: 1000 public refresh, 1009 older public page, 1001 friends
		 * refresh, 1007 older friends page; any other ID is ignored. Content is cast to TweetList.
		 */
		public void onComplete(int BusinessID, Object Content) {
			if(BusinessID == 1001){
				afterGetNewTweetList((TweetList) Content, null);
			}else if(BusinessID == 1007){
				afterGetMoreTweetList((TweetList) Content, null);
			}
			else if(BusinessID == 1000){
				afterGetNewPublicTweetList((TweetList) Content, null);
			}
			else if(BusinessID == 1009){
				afterGetMorePublicTweetList((TweetList) Content, null);
			}
		}

		/**
		 * Passes a null list to the matching handler, so it still ends the refresh or hides the
		 * footer; the error is logged for every ID.
		 */
		public void onError(int BusinessID, NdWeiboException e) {
			if(BusinessID == 1000){
				afterGetNewPublicTweetList(null, e);
			}else if(BusinessID == 1009){
				afterGetMorePublicTweetList(null, e);
			}
			else if(BusinessID == 1001){
				afterGetNewTweetList(null, e);
			}
			else if(BusinessID == 1007){
				afterGetMoreTweetList(null, e);
			}
			Log.e(TAG, "BusinessID:" + BusinessID + "| e:" + e.getLocalizedMessage());
		}
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A like updates that tweet's like state in place, a post reloads the current circle's
			// public timeline without forcing, and a delete removes the tweet by id. A missing id
			// extra reads as 0.
			if("action_like_unlike".equals(intent.getAction())){
				long id = intent.getLongExtra("id", 0);
				boolean like = intent.getBooleanExtra("like", false);
				mAdapter.setLike(id, like);
				mAdapter.notifyDataSetChanged();
			}else if("action_post_tweet".equals(intent.getAction())){
				Manager weiboManager = Manager.getInstance(TweetListActivity.this);
				weiboManager.getPublicTimeline(mSelectionPopWindow.getCurrentWeiqun().getQid(), false, mCallback);
			}else if("action_delete_tweet".equals(intent.getAction())){
				long id = intent.getLongExtra("id", 0);
				mAdapter.deleteTweet(id);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private UserChangeBcRecv mUserChangeBcRecv;

	private class UserChangeBcRecv extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String strActionName = intent.getAction();
			if(strActionName != null && strActionName.compareTo(GlobalVariable.ACTION_REFRESH_UNIT) == 0)
			{
				// Only a broadcast without an ITEM extra (read as -1) resets. It clears the Weibo
				// preferences, including the cached circle list and current circle id, and
				// init(true) rebuilds everything from circle id 0.
				int nItem = intent.getIntExtra("ITEM", -1);

				if(nItem == -1)
				{
					WeiboSharedPreferences.getInstance(TweetListActivity.this).clear();
					init(true);
				}
			}
		}
	}
}
