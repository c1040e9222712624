/*
 * Builds its own PullToRefreshListView and starts a forced GetAtListTask to fill it. A pull or
 * refresh(true) runs GetAtListTask again, which replaces the adapter's data. Reaching the last
 * item runs GetMoreAtListTask with the id of the last row, and that task appends older items.
 * footView shows "loading" while paging and "no more data" at the end; mIsNoMoreData stops paging
 * until revertFootViewState clears it on refresh. Rows are Tweet or Comment objects; a tap
 * resolves to a Tweet and passes it as JSON to CommentListActivity.
 */
package com.nd.android.u.weibo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.WeiboImageHelper;
import com.nd.android.u.weibo.widget.PullToRefreshListFragment;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;

import org.json.JSONException;

/**
 * The message centre's "@我的" tab: the tweets and comments that mention the user, newest first,
 * with pull to refresh and paging by 20; loading them marks them read. A tap opens the tweet.
 */
public class TweetAtListFragment extends PullToRefreshListFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    private static final int PAGE_SIZE = 20;

    private AtListAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private View footView;
    /**
     * Set when an older page comes back empty and cleared only by revertFootViewState.
     */
    private boolean mIsNoMoreData = false;
    private ImageFetcher mImageFetcher;
    private ImageFetcher mAvatarFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreatePullToRefreshListView hands both fetchers to the adapter, so they are created
        // before it can run.
        mImageFetcher = WeiboImageHelper.createWeiboThumbnailFetcher(getActivity(), getFragmentManager());
        mAvatarFetcher = WeiboImageHelper.createWeiboAvatarFetcher(getActivity(), getFragmentManager());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
        mAdapter = new AtListAdapter(getActivity(), mAvatarFetcher, mImageFetcher);
        setListAdapter(mAdapter);

        footView = (LinearLayout) inflater.inflate(R.layout.list_view_footer, null);

        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        mPullToRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
        mPullToRefreshListView.setElasticityConst(2f);
        mPullToRefreshListView.getRefreshableView().setBackgroundResource(R.drawable.main_tile_background);
        mPullToRefreshListView.getRefreshableView().addFooterView(footView);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.getRefreshableView().setDivider(null);

        // The first load is forced, so it goes to the server rather than to cached mentions.
        new GetAtListTask(true).execute();
        return mPullToRefreshListView;
    }

    /** Cached mentions first (unless forced), else the newest page from the server. */
    private class GetAtListTask extends AsyncTask<Void, Void, AtList> {
        private final boolean force;

        GetAtListTask(boolean force) {
            this.force = force;
        }

        @Override
        protected AtList doInBackground(Void... params) {
            NdWeiboManager manager = NdWeiboManager.getInstance(getActivity());
            AtList list = manager.getAtList(force);
            // Everything is marked read after the fetch, whether or not the fetch returned a list.
            manager.setAtListAllAreRead();
            return list;
        }

        @Override
        protected void onPostExecute(AtList result) {
            // The refresh spinner is stopped even on failure; a null result leaves the current
            // rows in place.
            mPullToRefreshListView.onRefreshComplete();
            if (result != null) {
                mAdapter.setData(result);
                mAdapter.notifyDataSetChanged();
                // A full reload hides the footer until paging shows it again.
                footView.setVisibility(View.GONE);
            }
        }
    }

    /** The mentions older than maxId. */
    private class GetMoreAtListTask extends AsyncTask<Void, Void, AtList> {
        private final long maxId;

        GetMoreAtListTask(long maxId) {
            this.maxId = maxId;
        }

        @Override
        protected AtList doInBackground(Void... params) {
            return NdWeiboManager.getInstance(getActivity()).getOldAtList(maxId);
        }

        @Override
        protected void onPostExecute(AtList result) {
            // A null result and an empty one are both treated as the end, so a failed request also
            // stops paging until the next refresh.
            if (result == null || result.size() == 0) {
                mIsNoMoreData = true;
                footView.setVisibility(View.VISIBLE);
                footView.findViewById(R.id.progressBar_footer).setVisibility(View.GONE);
                ((TextView) footView.findViewById(R.id.text_footer)).setText(R.string.foot_no_more_data);
            } else {
                mAdapter.addData(result);
                mAdapter.notifyDataSetChanged();
                footView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLastItemVisible() {
        // A list shorter than one page, e.g. 12 rows, never pages, because its first load was not
        // full.
        if (!mIsNoMoreData && mAdapter != null && mAdapter.getCount() >= PAGE_SIZE) {
            footView.setVisibility(View.VISIBLE);
            // The id of the last row, whether a comment or a tweet, tells the server where older
            // items start; an empty adapter sends 0.
            Object last = mAdapter.getLastItem();
            new GetMoreAtListTask(last == null ? 0 : last instanceof Comment ? ((Comment) last).getId()
                    : ((Tweet) last).getId()).execute();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh(true);
    }

    /** A manual refresh reloads from the server; otherwise the list enters its refreshing state, which does the same. */
    public void refresh(boolean isManual) {
        // The footer is reset first so that a list that reached its end can page again after the
        // refresh.
        revertFootViewState();
        if (!isManual) {
            mPullToRefreshListView.setRefreshing(false);
        } else {
            new GetAtListTask(true).execute();
        }
    }

    private void revertFootViewState() {
        mIsNoMoreData = false;
        footView.findViewById(R.id.progressBar_footer).setVisibility(View.VISIBLE);
        ((TextView) footView.findViewById(R.id.text_footer)).setText(R.string.foot_loading);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position counts the pull-to-refresh header views, so they are subtracted; the bounds
        // check also ignores taps on header and footer rows.
        int index = position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        Object item = mAdapter.getItem(index);
        // A comment opens the tweet it belongs to.
        Tweet tweet = item instanceof Comment ? ((Comment) item).getTweet() : (Tweet) item;
        if (tweet == null || tweet.getId() <= 0) {
            return;
        }
        try {
            // Nd tweets are serialised with TweetParser and sent as tweet_type 0; all others use
            // StatusParser and type 1.
            boolean isNd = tweet instanceof NdTweet;
            String strTweet = isNd ? new TweetParser().toJSONObject((NdTweet) tweet).toString()
                    : new StatusParser().toJSONObject(tweet).toString();
            Intent intent = new Intent(getActivity(), CommentListActivity.class);
            intent.putExtra("tweet", strTweet);
            intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
            intent.putExtra("tweet_type", isNd ? 0 : 1);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
