/*
 * Shows a pull-to-refresh list of reply comments that NdWeiboManager supplies, with a footer row
 * that shows loading progress or the end of the list. Creating the list view starts a forced fetch
 * and registers a local broadcast receiver. A pull-down, or a refresh broadcast with no "ITEM"
 * extra, resets the footer and reloads, replacing the adapter's data. Scrolling to the last row
 * fetches comments older than the last one and appends them, and an empty page stops further
 * paging. Tapping a comment opens CommentListActivity with the comment's tweet serialized as JSON.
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
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;

import org.json.JSONException;

public class TweetCommentToMeMessageFragment extends PullToRefreshListFragment implements 
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemClickListener {
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Paging starts only once the adapter holds at least this many rows, so a list of 15 comments
	 * never asks for older ones.
	 */
	private static final int FOLLOW_COUNT = 20;

	private CommentToMeListAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private View footView;
    /**
     * Set when an older-page request comes back empty and cleared only by revertFootViewState, so
     * it blocks paging until the next full reload.
     */
    private boolean mIsNoMoreData = false;
    private ImageFetcher mImageFetcher;
    private ImageFetcher mAvatarFetcher;
    private UserChangeBcRecv mUserChangeBcRecv;
    
    private class UserChangeBcRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Only the refresh action counts, and only when "ITEM" is absent: the default -1
            // triggers a full reload, and any other value is ignored.
            if (intentAction != null && intentAction.compareTo(GlobalVariable.ACTION_REFRESH_UNIT) == 0) {    // 刷新
                int item = intent.getIntExtra("ITEM", -1);
                
                if (item == -1) {
                    // Resetting first clears an earlier end-of-list state, so paging works again
                    // after the reload.
                    revertFootViewState();
                    GetCommentToMeListTask getTweetTask = new GetCommentToMeListTask(true);
                    getTweetTask.execute();
                }
            }
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        // The adapter built in onCreatePullToRefreshListView takes both fetchers, so they must
        // exist before that method runs.
        mImageFetcher = WeiboImageHelper.createWeiboThumbnailFetcher(getActivity(), getFragmentManager());
        mAvatarFetcher = WeiboImageHelper.createWeiboAvatarFetcher(getActivity(), getFragmentManager());
        mUserChangeBcRecv = new UserChangeBcRecv();
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(
            LayoutInflater inflater, Bundle savedInstanceState) {
    	mAdapter = new CommentToMeListAdapter(getActivity(), mAvatarFetcher, mImageFetcher);
        setListAdapter(mAdapter);
        
		footView = (LinearLayout) inflater.inflate(R.layout.list_view_footer,
				null);
		
        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        mPullToRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
        mPullToRefreshListView.setElasticityConst(2f);
        mPullToRefreshListView.getRefreshableView().setBackgroundResource(R.drawable.main_tile_background);
        // Adding the footer as a ListView footer makes it scroll with the rows, and onPostExecute
        // handlers toggle its visibility to show or hide loading.
        mPullToRefreshListView.getRefreshableView().addFooterView(footView);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        
        // A forced load runs each time the view is created, and the receiver registered below is
        // paired with the unregister in onDestroyView.
        GetCommentToMeListTask getTweetTask = new GetCommentToMeListTask(true);
        getTweetTask.execute();
        
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(GlobalVariable.ACTION_REFRESH_UNIT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUserChangeBcRecv, ifilter);
        
    	return mPullToRefreshListView;
    }
    

	private class GetCommentToMeListTask extends AsyncTask<Void, Void, CommentList> {
		/**
		 * Passed through to getReplyList, and onPostExecute applies the result only when this is
		 * true, so a non-forced task just ends the refresh animation.
		 */
		private boolean force;
		
		public GetCommentToMeListTask(boolean force) {
			super();
			this.force = force;
		}

		@Override
		protected CommentList doInBackground(Void... params) {
			NdWeiboManager manager = NdWeiboManager.getInstance(getActivity());
			return manager.getReplyList(force);
		}

		@Override
		protected void onPostExecute(CommentList result) {
			// The refresh indicator is cleared even on failure, and a null result leaves the
			// current rows in place.
			mPullToRefreshListView.onRefreshComplete();
			if (result != null && force) {
				mAdapter.setData(result);
				mAdapter.notifyDataSetChanged();
				footView.setVisibility(View.GONE);
			}
		}
	}

    private class GetMoreCommentToMeListTask extends AsyncTask<Void, Void, CommentList> {
        private long maxId;
        @Override
        protected CommentList doInBackground(Void... params) {
            NdWeiboManager manager = NdWeiboManager.getInstance(getActivity());
            // The id of the last shown comment marks where the older page begins, and it is 0 when
            // the adapter had no last item.
            return manager.getOldReplyList(0L, maxId);
        }
        
        public GetMoreCommentToMeListTask(long maxId) {
            super();
            this.maxId = maxId;
        }

        @Override
        protected void onPostExecute(CommentList result) {
            // An empty page marks the end: the footer stays visible with its spinner hidden and
            // the "no more data" text set.
            if(result.size()==0){
                mIsNoMoreData=true;
                footView.setVisibility(View.VISIBLE);
                footView.findViewById(R.id.progressBar_footer).setVisibility(View.GONE);
                ((TextView)footView.findViewById(R.id.text_footer)).setText(R.string.foot_no_more_data);
            }
            else{
                mAdapter.addData(result);
                mAdapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
        
    }
    
	@Override
	public void onLastItemVisible() {
        // For example, with 20 rows and no end marker, each time the last row becomes visible the
        // footer appears and an older page is requested from the last comment's id.
        if(!mIsNoMoreData && mAdapter != null && mAdapter.getCount() >= FOLLOW_COUNT){
    		footView.setVisibility(View.VISIBLE);
            Comment comment=mAdapter.getLastItem();
            
            if(comment==null){
                new GetMoreCommentToMeListTask(0).execute();
            } else {
                new GetMoreCommentToMeListTask(comment.getId()).execute();
            }
        }
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh(true);
	}
	
	/**
	 * A manual refresh starts a forced reload task; otherwise the list view is only put into its
	 * refreshing state, without starting a task here.
	 */
	public void refresh(boolean isManual) {
	    revertFootViewState();
		if (!isManual) {
			mPullToRefreshListView.setRefreshing(false);
		} else {
		    GetCommentToMeListTask taskTask = new GetCommentToMeListTask(true);
			taskTask.execute();
		}
	}
	
	/**
	 * Restores the footer to its loading look and re-enables paging, and is called before every
	 * full reload.
	 */
	private void revertFootViewState() {
		mIsNoMoreData = false;
		footView.findViewById(R.id.progressBar_footer).setVisibility(
				View.VISIBLE);
		((TextView) footView.findViewById(R.id.text_footer)).setText(R.string.foot_loading);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Unregister the refresh receiver registered when the list view was created.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserChangeBcRecv);
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
	    // List positions include header rows, so the header count is subtracted; with one header,
	    // position 1 maps to adapter item 0.
	    int headViewCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
	    showChoice(mAdapter.getItem(position - headViewCount));
    }

    private void showChoice(Comment comment) {
		// Comments without a tweet do nothing on tap.
		Tweet tweet = comment.getTweet();
		if (tweet != null) {
		    startCommentListActivity(comment.getTweet());
		}
	}

    /**
     * 启动评论列表 
     */
    private void startCommentListActivity(Tweet tweet) {
        if (tweet!=null){
            // 获取彩云微博
            if (tweet.getId()>0 && tweet instanceof NdTweet){
                try {
                    String strTweet = new TweetParser().toJSONObject((NdTweet)tweet).toString();
                    Intent intentDetail = new Intent(getActivity(), CommentListActivity.class);
                    intentDetail.putExtra("tweet", strTweet);
                    intentDetail.putExtra("tweet_from_sina_only", tweet.isOnlySina());
                    intentDetail.putExtra("tweet_type", 0);
                    startActivity(intentDetail);
                } catch (JSONException e) {
                    // A serialization failure is only printed, and no activity is opened.
                    e.printStackTrace();
                }
            }
            // 获取新浪微博，显示微博评论详丨细
            else if (tweet.getId() > 0){
                try {
                    String strTweet = new StatusParser().toJSONObject(tweet).toString();
                    Intent intentDetail = new Intent(getActivity(), CommentListActivity.class);
                    intentDetail.putExtra("tweet", strTweet);
                    intentDetail.putExtra("tweet_from_sina_only", tweet.isOnlySina());
                    intentDetail.putExtra("tweet_type", 1);
                    startActivity(intentDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
		// Unlike onListItemClick, this uses the position as given, without subtracting header
		// rows.
		showChoice(mAdapter.getItem(position));
    }
}
