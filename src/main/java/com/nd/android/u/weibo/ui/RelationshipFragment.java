/*
 * Shows a growing list of users for the uid and type given to newInstance, fetched one page at a
 * time off the main thread. onActivityCreated attaches the adapter and scroll listener and starts
 * the first load. After that, onScroll asks for the next page each time the last row comes into
 * view. Each finished page is appended to mUsers, the one list that both the adapter and the click
 * handler read. The mLoading and mHasMore flags make sure only one request runs at a time and that
 * loading stops after a short page.
 */
package com.nd.android.u.weibo.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.oap.zxedu.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.AttentionUserInfo;

import java.util.ArrayList;

/**
 * A tab of RelationshipActivity: the users a user follows (type 1) or the user's fans (type 2),
 * loaded 20 a page from the server as the list is scrolled to its end. A tap opens the user's page.
 */
public class RelationshipFragment extends ListFragment implements AbsListView.OnScrollListener {
    /**
     * The type values are passed unchanged as the first argument of getAttentionListFromNet.
     */
    public static final int TYPE_FOLLOWING = 1;
    public static final int TYPE_FANS = 2;
    private static final int PAGE_SIZE = 20;

    private long mUid;
    private int mType;
    /**
     * Counts the pages appended so far; the next request asks for mLoadedPage + 1, so the first
     * request is for page 1.
     */
    private int mLoadedPage;
    /**
     * Stays true from the start of a request until its onPostExecute; onScroll fires on every
     * scroll frame, and this flag turns the extra calls into no-ops.
     */
    private boolean mLoading;
    /**
     * Cleared once a page comes back with fewer than PAGE_SIZE rows.
     */
    private boolean mHasMore = true;
    private final ArrayList<AttentionUserInfo> mUsers = new ArrayList<AttentionUserInfo>();
    private final UserAdapter mAdapter = new UserAdapter();

    /**
     * The uid and type go into the arguments bundle so they survive the fragment being re-created;
     * onCreate reads them back under the same keys.
     */
    public static RelationshipFragment newInstance(long uid, int type) {
        RelationshipFragment fragment = new RelationshipFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getArguments().getLong("uid");
        mType = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weibo_following_follower_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(mAdapter);
        getListView().setOnScrollListener(this);
        // If this instance's view is rebuilt, pages already held in mUsers are kept and not
        // fetched again; the load runs only while nothing has been loaded yet, which includes
        // after a failed first attempt.
        if (mLoadedPage == 0) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if (mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        new AsyncTask<Integer, Void, ArrayList<AttentionUserInfo>>() {
            @Override
            protected ArrayList<AttentionUserInfo> doInBackground(Integer... page) {
                // page[0] is the page number passed to execute.
                return NdWeiboManager.getInstance(getActivity()).getAttentionListFromNet(mType, mUid, PAGE_SIZE, page[0], 0);
            }

            @Override
            protected void onPostExecute(ArrayList<AttentionUserInfo> result) {
                mLoading = false;
                // On a failed request mLoadedPage does not advance, so the next scroll to the end
                // asks for the same page again.
                if (result == null) {
                    return;
                }
                mLoadedPage++;
                // For example, a page of 20 rows keeps paging on and a page of 13 stops it; if the
                // last page holds exactly 20 rows, one more request returns fewer rows and ends
                // paging.
                mHasMore = result.size() >= PAGE_SIZE;
                mUsers.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        }.execute(mLoadedPage + 1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Triggers when the last row is visible, e.g. first 12, visible 8, total 20 gives 20 >=
        // 20; totalItemCount > 0 keeps the empty list from firing before the first page arrives.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), TweetProfileActivity.class);
        // No header views are added here, so position indexes mUsers directly.
        intent.putExtra("uid", mUsers.get(position).uid);
        startActivity(intent);
    }

    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public AttentionUserInfo getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The user's uid serves as the row id.
            return mUsers.get(position).uid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its contents are replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.weibo_following_follower_list_item, parent, false);
            }
            // The cast below requires the host to be RelationshipActivity, whose shared avatar
            // fetcher loads the face picture.
            AttentionUserInfo user = mUsers.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(user.nickname);
            ((TextView) convertView.findViewById(R.id.content)).setText(
                    "微博 " + user.topic_count + "  关注 " + user.follow_count + "  粉丝 " + user.fans_count);
            ((RelationshipActivity) getActivity()).getAvatarImageFetcher().loadImage(user.face,
                    (ImageView) convertView.findViewById(R.id.avatar));
            return convertView;
        }
    }
}
