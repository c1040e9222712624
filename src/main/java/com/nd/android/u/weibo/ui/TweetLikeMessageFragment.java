/*
 * Shows a pull-to-refresh list of praises on the user's tweets, fetched 20 at a time from
 * NdWeiboManager.getLikeMeWeiboList on background AsyncTasks. The first display, a pull-down or an
 * ACTION_REFRESH_UNIT broadcast without a unit runs GetLikeMessageTask, which resets to page 1 and
 * replaces the adapter data. Scrolling to the last row runs GetMoreLikeMessageTask, which advances
 * mCurrentPage and appends. Both tasks share the single mTask slot and the page counter, and the
 * footer view shows loading progress or an end-of-data notice. Tapping a row serializes the
 * praised tweet to JSON and opens CommentListActivity with it.
 */
package com.nd.android.u.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.WeiboImageHelper;
import com.nd.android.u.weibo.widget.PullToRefreshListFragment;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.Praise;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.Tweet;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetLikeMessageFragment extends PullToRefreshListFragment  implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,  AdapterView.OnItemClickListener {
	private ListMessageListAdapter mAdapter;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private UserChangeBcRecv  mUserChangeBcRecv;
	/**
	 * Set once a later page comes back empty; it blocks further load-more calls until
	 * revertFootViewState clears it.
	 */
	private boolean mIsNoMoreData = false;
	/**
	 * One-based number of the last page requested; each task sets it in onPreExecute on the UI
	 * thread before doInBackground reads it.
	 */
	private int mCurrentPage = 1;
	// The one list task running, so a load-more never overlaps another load.
	private AsyncTask<Void, Void, PraiseList> mTask;
	private View footView;
	
	private ImageFetcher mImageFetcher;
	private ImageFetcher mAvatarFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fetchers are made here because onCreatePullToRefreshListView later passes them to
		// the adapter.
		mImageFetcher = WeiboImageHelper.createWeiboThumbnailFetcher(getActivity(), getFragmentManager());
		mAvatarFetcher = WeiboImageHelper.createWeiboAvatarFetcher(getActivity(), getFragmentManager());
		
		mUserChangeBcRecv = new UserChangeBcRecv();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		mAdapter = new ListMessageListAdapter(getActivity(), mAvatarFetcher, mImageFetcher);
		setListAdapter(mAdapter);
		
		footView = (LinearLayout) inflater.inflate(R.layout.list_view_footer, null);
		
        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        mPullToRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
        mPullToRefreshListView.setElasticityConst(2);
        mPullToRefreshListView.getRefreshableView().setBackgroundResource(R.drawable.main_tile_background);
        mPullToRefreshListView.getRefreshableView().addFooterView(footView);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        

    	startLoad();
        // Paired with the unregistration in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUserChangeBcRecv, new IntentFilter(GlobalVariable.ACTION_REFRESH_UNIT));
        return mPullToRefreshListView;
	}
	
	@Override
	public void onLastItemVisible() {
		// Load more only when the list holds at least one full page of 20, the end was not reached
		// and no task is running; with, say, 15 rows the first page was already short, so no
		// request is made.
		if (!mIsNoMoreData && null != mAdapter && mAdapter.getCount() >= 20 && null == mTask) {
			footView.setVisibility(View.VISIBLE);
			mTask = new GetMoreLikeMessageTask();
			mTask.execute();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh(true);
	}
	
    /**
     * A manual refresh reloads page 1; otherwise only the footer is reset and the refreshing
     * indicator is turned off, with no request.
     */
    public void refresh(boolean isMannualRefresh) {
    	revertFootViewState();
		if (!isMannualRefresh) {
			mPullToRefreshListView.setRefreshing(false);
			return;
		}
		startLoad();
    }
    
    private void revertFootViewState() {
    	mIsNoMoreData = false;
    	footView.findViewById(R.id.progressBar_footer).setVisibility(View.VISIBLE);
		TextView textFooter = (TextView)footView.findViewById(R.id.text_footer);
		textFooter.setText(R.string.foot_loading);
    }

    /**
     * Cancelling with false does not interrupt the request, but AsyncTask then calls onCancelled
     * instead of onPostExecute, so a stale result never overwrites the new one.
     */
    private void startLoad() {
    	if (null != mTask) {
    		mTask.cancel(false);
    	}
    	mTask = new GetLikeMessageTask();
    	mTask.execute();
    }
	
	private class GetLikeMessageTask extends AsyncTask<Void, Void, PraiseList> {
        @Override
        protected void onPreExecute() {
        	// Reset before the request so a reload always asks for page 1, even after several
        	// load-more pages.
        	mCurrentPage = 1;
            super.onPreExecute();
        }

        @Override
        protected PraiseList doInBackground(Void... params) {
            PraiseList result;
            NdWeiboManager weibomanager = NdWeiboManager.getInstance(getActivity());
            try {
				// A WeiBoException becomes a null result, which onPostExecute treats as failure.
				result = weibomanager.getLikeMeWeiboList(true, 20, mCurrentPage);
			} catch (WeiBoException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
        }

        @Override
        protected void onPostExecute(PraiseList result) {
        	// Clear the slot only if this task still owns it, so a newer task started meanwhile
        	// stays tracked.
        	if (mTask == this) mTask = null;
        	mPullToRefreshListView.onRefreshComplete();
        	// On failure the old rows stay and only the pull indicator stops; on success the
        	// adapter contents are replaced.
        	if (null != result) {
	        	mAdapter.setData(result);
	        	mAdapter.notifyDataSetChanged();
	        	footView.setVisibility(View.GONE);
        	}
        }
    }
	
	private class GetMoreLikeMessageTask extends AsyncTask<Void, Void, PraiseList> {
        @Override
        protected void onPreExecute() {
        	// Advance before the request: after page 1 is shown, this fetches page 2.
        	mCurrentPage++;
            super.onPreExecute();
        }

        @Override
        protected PraiseList doInBackground(Void... params) {
            NdWeiboManager weibomanager = NdWeiboManager.getInstance(getActivity());
            PraiseList result;
            try {
				result = weibomanager.getLikeMeWeiboList(true, 20, mCurrentPage);
			} catch (WeiBoException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
        }

        @Override
        protected void onPostExecute(PraiseList result) {
        	if (mTask == this) mTask = null;
        	if (null == result) {
        		// request failed: roll back the page so the next attempt fetches it again
        		mCurrentPage--;
        		footView.setVisibility(View.GONE);
        	} else if (0 == result.size()) {
        		mIsNoMoreData = true;
        		footView.setVisibility(View.VISIBLE);
    			footView.findViewById(R.id.progressBar_footer).setVisibility(View.GONE);
    			
    			TextView textFooter = (TextView)footView.findViewById(R.id.text_footer);
    			textFooter.setText(R.string.foot_no_more_data);
        	} else {
	        	mAdapter.addData(result);
	        	mAdapter.notifyDataSetChanged();
	        	footView.setVisibility(View.GONE);
        	}
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserChangeBcRecv);
    }
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// List positions count the pull-to-refresh header rows, so they are subtracted to get the
		// adapter index; with one header, position 3 is item 2.
		int headCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
		showChoice(mAdapter.getItem(position - headCount));
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Here the position is used as the adapter index directly, with no header adjustment.
		showChoice(mAdapter.getItem(position));
	}
	
	private void showChoice(final Praise like) {
		Tweet tweet = like.getTweet();
		if (null != tweet) {
			startCommentListActivity(tweet);
		} 
	}
	
	private void startCommentListActivity(Tweet tweet) {
		if (null == tweet) return;
		
		// Only tweets with a positive id open comments. NdTweet instances are serialized with
		// TweetParser and sent as tweet_type 0, and any other tweet uses StatusParser and
		// tweet_type 1. If serialization throws, the error is printed and no activity starts.
		if (tweet.getId() > 0 && tweet instanceof NdTweet) {
			try {
				JSONObject jsonTweet = (new TweetParser()).toJSONObject((NdTweet)tweet);
				String strJsonTweet = jsonTweet.toString();
				
				Intent intent = new Intent(getActivity(), CommentListActivity.class);
				intent.putExtra("tweet", strJsonTweet);
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 0);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(tweet.getId() > 0) {
			try {
				JSONObject jsonTweet = (new StatusParser()).toJSONObject(tweet);
				String strJsonTweet = jsonTweet.toString();
				
				Intent intent = new Intent(getActivity(), CommentListActivity.class);
				intent.putExtra("tweet", strJsonTweet);
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 1);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class UserChangeBcRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.compareTo(GlobalVariable.ACTION_REFRESH_UNIT) == 0) {
					// getIntExtra returns -1 when ITEM is missing, so a broadcast without a unit,
					// or with -1, resets the footer and reloads page 1; any other unit is ignored.
					int unit = intent.getIntExtra("ITEM", -1);
					if (unit == -1) {
						revertFootViewState();
						startLoad();
					}
				}
			}
		}
	}
}
