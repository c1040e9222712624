/*
 * Lays out a list of member ids as a multi-column waterfall inside a lazy scroll view, loading
 * them one page at a time. InitTask fetches the id list from the ConditionUserList on a background
 * thread. notifyDataChange then either shows the empty prompt or starts a RefreshTask, whose
 * background step builds and measures one page of MemberFlowView items, and whose listener appends
 * each one to the currently shortest column on the UI thread. Each column keeps the bottom offset
 * of every item in mPinMark, and scroll callbacks use those offsets to reload images near the
 * viewport, recycle distant ones and fetch the next page when the content end is near.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class CommonWaterFallLayout extends LinearLayout {

    protected GenericTask mRefreshTask;

    protected GenericTask mInitTask;
    /**
     * Last vertical scroll offset seen by reLoadAndRecycleFlowView; refresh measures image
     * distances from it.
     */
    private int endt;
    private Handler handler;
    private ArrayList<Long> mMemberInfoList;
    private ConditionUserList mMemberInfoInterface;
    /**
     * Viewport height, read lazily on the first scroll because it is zero before measurement;
     * twice this value is the distance within which images stay loaded.
     */
    private int scrollHeight;
    private int mColumnCount = 3;
    /**
     * Field initializers run before the constructor body, so this is computed from the default
     * column count of 3 and stays 18 items per page whatever columnCount is passed.
     */
    private int mPageCount = mColumnCount * 6;
    /**
     * Per column, maps each row index to the column height at that item's bottom edge, e.g. items
     * of heights 200 and 150 give {0=200, 1=350}; scrolling compares these offsets with the scroll
     * position.
     */
    private HashMap<Integer, Integer>[] mPinMark = null;

    private int itemWidth;
    private int[] mColumnHeight;
    /**
     * Row index of the last item in each column, -1 while the column is empty.
     */
    private int[] mColumnLastIndex;
    /**
     * Bounds of the rows whose images are currently loaded; the top bound starts at 0 and the
     * bottom at -1 until an item is added.
     */
    private int[] mBottomVisibleIndex;
    private int[] mTopVisibleIndex;
    private int mCurrentPage = -1;
    /**
     * While true, neither onBottom nor the near-end check in reLoadAndRecycleFlowView starts a
     * page load.
     */
    private boolean isOuterRefresh = false;
    /**
     * Set by clear and reset when a refresh task starts, so a task that finishes with it set knows
     * the layout was cleared meanwhile.
     */
    private boolean isClean = false;
    /**
     * True from a refresh task's start to its finish, so scrolling does not start another page.
     */
    private boolean loading = false;

    private LinearLayout footLayout;
    private boolean hasNext = false;// 是否有下一页

    private boolean showFootView = false;
    private LinearLayout refreshLayout;
    private ViewGroup promptLayout;
    private TextView promptTextView;

    private Context mContext;
    private LinearLayout waterfallContainer;
    private LazyScrollView waterfallScroll;
    private Vector<LinearLayout> waterfallItems;
    private Vector<MemberFlowView> resultList = new Vector<MemberFlowView>();
    private String mPromptStr;

    private ImageGridView.OnHeaderScrollListener mOnHeaderScrollListener;

    private int ITEM_PADDING = 10;

    /**
     * itemWidth is the integer share of width per column (720 over 3 columns gives 240), so a
     * columnCount of 0 throws. initLayout needs the views found by initComponent, and
     * initWaterFall needs the listener and handler from initEvent, so the calls must run in this
     * order.
     */
    public CommonWaterFallLayout(final Context context,final int width, int columnCount,String promptStr,ConditionUserList fInterface) {
        super(context);
        mContext = context;
        mColumnCount = columnCount;
        mPromptStr = promptStr;
        itemWidth = width / columnCount;
        mMemberInfoInterface = fInterface;
        initParams();
        initComponent();
        initLayout();
        initEvent();
        initWaterFall(true);
    }

    private void initParams() {
        showFootView = false;
        isOuterRefresh = false;
        isClean = false;
        loading = false;
        hasNext = false;
        mCurrentPage = -1;
        mColumnHeight = new int[mColumnCount];
        mColumnLastIndex = new int[mColumnCount];
        mBottomVisibleIndex = new int[mColumnCount];
        mTopVisibleIndex = new int[mColumnCount];
        mPinMark = new HashMap[mColumnCount];
        for (int i = 0; i < mColumnCount; i++) {
            mColumnLastIndex[i] = -1;
            mBottomVisibleIndex[i] = -1;
            mPinMark[i] = new HashMap<Integer, Integer>();
        }
        resultList.clear();
    }

    private void initLayout() {
        // On the first call only the vector is created; later calls empty the container so the
        // columns are rebuilt from scratch.
        if (waterfallItems == null) {
            waterfallItems = new Vector<LinearLayout>();
        } else {
            waterfallContainer.removeAllViews();
            waterfallItems.removeAllElements();
        }

        for (int i = 0; i < mColumnCount; i++) {
            LinearLayout itemLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            // Edge columns get the full padding on their outer side and half on the inner side, so
            // every gap between neighbours is ITEM_PADDING wide (5 + 5).
            if(i == 0){
                itemLayout.setPadding(ITEM_PADDING, ITEM_PADDING, ITEM_PADDING / 2, ITEM_PADDING);
            }else if(i == mColumnCount - 1){
                itemLayout.setPadding(ITEM_PADDING / 2, ITEM_PADDING, ITEM_PADDING, ITEM_PADDING);
            }else{
                itemLayout.setPadding(ITEM_PADDING / 2, ITEM_PADDING, ITEM_PADDING / 2, ITEM_PADDING);
            }
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(itemParam);
            waterfallItems.add(itemLayout);
            waterfallContainer.addView(itemLayout);
        }
        footLayout.setVisibility(View.GONE);
    }

    /**
     * Resets state and columns only when flag is true; isClean is set afterwards because
     * initParams clears it.
     */
    public void clear(boolean flag) {
        if (flag) {
            initParams();
            initLayout();
            isClean = true;
        }
    }

    /**
     * 初始化组件
     */
    protected void initComponent() {
        LayoutInflater.from(mContext).inflate(R.layout.member_waterfall, this, true);
        footLayout = (LinearLayout) findViewById(R.id.waterflow_foot_layout);
        waterfallContainer = (LinearLayout) findViewById(R.id.waterfall_container);
        waterfallScroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);
        refreshLayout = (LinearLayout) findViewById(R.id.waterfall_layout_refresh);
        promptTextView = (TextView) findViewById(R.id.waterfall_text_prompt);
        promptLayout = (ViewGroup) findViewById(R.id.waterfall_layout_prompt);
        waterfallScroll.getView();
        promptTextView.setText(mPromptStr);
    }


    @SuppressLint("HandlerLeak")
    private void initEvent() {
        waterfallScroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
            @Override
            public void onTop() {
                if (mOnHeaderScrollListener != null)
                    mOnHeaderScrollListener.showHeader();
            }


            @Override
            public void onScroll() {
                if (mOnHeaderScrollListener != null)
                    mOnHeaderScrollListener.hideHeader();
            }

            @Override
            public void onBottom() {
                // An outer refresh, or a last page already shown, means nothing more is fetched;
                // otherwise the next page loads with the footer shown.
                if (isOuterRefresh || !hasNext)
                    return;
                showFootView = true;
                refreshWaterFlow();
            }

            @Override
            public void onAutoScroll(int l, int t, int oldl, int oldt) {
                if (t == 0 && mOnHeaderScrollListener != null)
                    mOnHeaderScrollListener.showHeader();
                reLoadAndRecycleFlowView(t, oldt);
            }
        });

        // Handed to every flow view in addImage; a message whose what is 0 hides the loading
        // layout if it is shown.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (refreshLayout.getVisibility() == View.VISIBLE) {
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Starts only when no init task is running, so repeated calls during a fetch are ignored; with
     * flag false the current columns and state are kept while the list is fetched again.
     */
    public void initWaterFall(boolean flag) {
        if (mInitTask == null || mInitTask.getStatus() != AsyncTask.Status.RUNNING) {
            clear(flag);

            // 发送异步请求
            mInitTask = new InitTask();
            mInitTask.setListener(mInitTaskListener);
            TaskParams params = new TaskParams();
            mInitTask.execute(params);
        }
    }

    public TaskListener mInitTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            refreshLayout.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {

            // Called for any task result; a null or empty list shows the prompt, otherwise the
            // first page is requested.
            notifyDataChange();

        }
    };

    /**
     * At most one refresh task runs; a call while one is running only reveals the footer, and no
     * extra page is queued.
     */
    public void refreshWaterFlow() {
        if (mRefreshTask == null || mRefreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            // 发送异步请求
            mRefreshTask = new RefreshTask();
            mRefreshTask.setListener(myRefreshTaskListener);
            TaskParams params = new TaskParams();
            mRefreshTask.execute(params);
        } else {
            footLayout.setVisibility(View.VISIBLE);
        }
    }

    private void reLoadAndRecycleFlowView(long t, long oldt) {
        // Cached once, because the scroll view has no measured height until it has been laid out.
        if (scrollHeight == 0) {
            scrollHeight = waterfallScroll.getMeasuredHeight();
        }

        endt = (int) t;
        if (t > oldt) {
            // Steps from t back toward oldt in 200-pixel increments, so a large jump still
            // advances each column's loaded window by at most one recycle and one reload per step.
            for (long newt = t; newt > oldt; newt -= 200) {
                if (newt > scrollHeight) {
                    for (int col = 0; col < mColumnCount; col++) {
                        // Clamped to the column's last row and then to 0, so an empty column looks
                        // up key 0, fails and ends the whole method, including the next-page check
                        // below.
                        int index = Math.min(mBottomVisibleIndex[col], mColumnLastIndex[col]);
                        index = index < 0 ? 0 : index;
                        if (!mPinMark[col].containsKey(index))
                            return;

                        // Example with scrollHeight 800: a top item ending at 500 is recycled once
                        // newt reaches 2101, since 2101 - 500 > 1600; the top bound never passes
                        // the bottom bound.
                        if (newt - mPinMark[col].get(mTopVisibleIndex[col]) > scrollHeight * 2) {
                            int recycleIndex = mTopVisibleIndex[col];
                            ((MemberFlowView) waterfallItems.get(col).getChildAt(recycleIndex)).recycle();
                            if (mTopVisibleIndex[col] < mBottomVisibleIndex[col])
                                mTopVisibleIndex[col]++;
                        }

                        // The bottom item is reloaded while its bottom edge lies less than twice
                        // the viewport below newt, and the bottom bound then grows toward the last
                        // row.
                        if (mPinMark[col].get(index) - newt < scrollHeight * 2) {
                            MemberFlowView imageView = ((MemberFlowView) waterfallItems.get(col).getChildAt(index));
                            imageView.reLoadImage();
                            if (mBottomVisibleIndex[col] < mColumnLastIndex[col]) {
                                mBottomVisibleIndex[col]++;
                            }
                        }
                    }
                }
            }

            // Loads the next page silently once the content bottom is within two viewport heights,
            // e.g. content 5000, scrollY 3500 and height 800 give 1500 <= 1600.
            if (hasNext && !isOuterRefresh && !loading && waterfallScroll != null && waterfallScroll.getChildAt(0) != null && (waterfallScroll.getChildAt(0).getMeasuredHeight() - waterfallScroll.getScrollY() <= waterfallScroll.getHeight() * 2)) {
                showFootView = false;
                refreshWaterFlow();
            }
        } else if (t < oldt) {
            // Scrolling up mirrors the loop above, stepping from t toward oldt and moving both
            // bounds toward row 0.
            for (long newt = t; newt < oldt; newt += 200) {
                for (int col = 0; col < mColumnCount; col++) {
                    LinearLayout columnLayout = waterfallItems.get(col);
                    int index = Math.max(mTopVisibleIndex[col], 0);
                    // An empty column has bottom bound -1, which is never a key, so the method
                    // returns.
                    if (!mPinMark[col].containsKey(mBottomVisibleIndex[col])) {
                        return;
                    }

                    // The bottom item is recycled when its bottom edge is at least twice the
                    // viewport below newt, shrinking the window from below.
                    if (mPinMark[col].get(mBottomVisibleIndex[col]) - newt >= scrollHeight * 2) {
                        MemberFlowView recycleView = (MemberFlowView) columnLayout.getChildAt(mBottomVisibleIndex[col]);
                        recycleView.recycle();
                        if (mBottomVisibleIndex[col] > 0) {
                            mBottomVisibleIndex[col]--;
                        }
                    }

                    // The top item is reloaded when its bottom edge is within twice the viewport
                    // above newt, and the top bound then moves up one row.
                    if (newt - mPinMark[col].get(index) <= scrollHeight * 2) {
                        MemberFlowView imageView = (MemberFlowView) columnLayout.getChildAt(index);
                        imageView.reLoadImage();
                        if (mTopVisibleIndex[col] > 0) {
                            mTopVisibleIndex[col]--;
                        }
                    }

                }
            }
        }
    }

    /**
     * Runs on the refresh task's background thread. Page p covers ids from p*mPageCount up to the
     * list end; with 40 ids and 18 per page the pages are 0-17, 18-35 and 36-39, and only the last
     * one leaves hasNext false.
     */
    private void addItemToContainer() {
        mCurrentPage++;
        int imageCount = mMemberInfoList.size();
        int i = mCurrentPage * mPageCount;
        int max = Math.min(mPageCount * (mCurrentPage + 1), imageCount);
        for (; i < max; i++) {
            addImage(mMemberInfoList.get(i), i);
        }

        if (i == imageCount) {
            hasNext = false;
        } else {
            hasNext = true;
        }
    }

    private void addImage(Long uid, int id) {
        // Subtracts the column's horizontal padding, e.g. a 240-wide column gives 225; edge
        // columns have 15 of padding and middle ones 10.
        int viewWidth = (int) (itemWidth - 1.5*ITEM_PADDING);

        MemberFlowView flowView = new MemberFlowView(mContext, viewWidth);
        flowView.setId(id);
        FlowTag flowTag = new FlowTag();
        flowTag.setFlowId(id);
        flowTag.setUid(uid);
        flowTag.setItemWidth(viewWidth);
        flowView.setFlowTag(flowTag);
        flowView.setViewHandler(handler);

        if (flowView.getLayoutParams() != null) {
            flowView.getLayoutParams().width = viewWidth;
        } else {
            LayoutParams lp = new LayoutParams(viewWidth,
                    LayoutParams.WRAP_CONTENT);
            flowView.setLayoutParams(lp);
        }
        // Measured with unspecified specs so that addFlowView can read the measured height before
        // the view is ever laid out.
        flowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Views are only collected here; RefreshTaskListener places them on the UI thread.
        resultList.add(flowView);
    }

    /**
     * Places the item in the shortest column and records its row index and bottom offset, so
     * scrolling can find it later. The new item becomes the bottom of the column's loaded window,
     * and its image load starts at once.
     */
    public void addFlowView(MemberFlowView item) {
        int columnIndex = getMinHeight();
        waterfallItems.get(columnIndex).addView(item);
        int height = item.getMeasuredHeight();
        mColumnLastIndex[columnIndex] += 1;
        item.setRowIndex(mColumnLastIndex[columnIndex]);
        item.setColumnIndex(columnIndex);
        mColumnHeight[columnIndex] += height;
        mPinMark[columnIndex].put(mColumnLastIndex[columnIndex], mColumnHeight[columnIndex]);
        mBottomVisibleIndex[columnIndex] = mColumnLastIndex[columnIndex];
        item.loadImage();
    }


    public TaskListener myRefreshTaskListener = new RefreshTaskListener();

    private class RefreshTaskListener extends TaskAdapter {
        @Override
        public void onPreExecute(GenericTask task) {
            loading = true;
            isClean = false;
            if (showFootView) {
                footLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < mColumnCount; i++) {
                // Column heights are resynced with the laid-out columns, which include padding, so
                // the next page is balanced against real heights.
                mColumnHeight[i] = waterfallItems.get(i).getMeasuredHeight();
            }
        }

        @Override
        public void onPostExecute(GenericTask task,
                                  TaskResult result) {
            // Locks the list's own monitor, the same one that Vector's methods take.
            synchronized (resultList) {
                if (TaskResult.OK == result && resultList != null && resultList.size() > 0) {
                    for (int i = 0; i < resultList.size(); i++) {
                        MemberFlowView flowView = resultList.get(i);
                        // After a clear during this task, the built views are discarded rather
                        // than added to the new columns.
                        if (!isClean) {
                            addFlowView(flowView);
                        }
                    }
                }

                if (resultList != null) {
                    resultList.clear();
                }

                loading = false;
                showFootView = false;

                if (footLayout.getVisibility() == View.VISIBLE)
                    footLayout.setVisibility(View.GONE);

                if (refreshLayout.getVisibility() == View.VISIBLE) {
                    refreshLayout.setVisibility(View.GONE);
                }

                // A list set while this task ran was only answered with the footer, so it loads now,
                // from its first page (this task may have taken that page for the dropped results).
                if (isClean) {
                    mRefreshTask = null;
                    mCurrentPage = -1;
                    notifyDataChange();
                }
            }
        }
    }

    /**
     * Builds one page of views in the background; placing them is left to myRefreshTaskListener.
     */
    public class RefreshTask extends GenericTask {

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            addItemToContainer();
            return TaskResult.OK;
        }
    }

    /**
     * Clears the head image cache's URLs and reloads images around each column's last loaded
     * window. The walk starts one row below the bottom bound and runs up to one row above the top
     * bound, loading each item whose bottom edge is within twice the viewport of endt.
     */
    public void refresh() {
        OapApplication.getmProfileHeadImageCacheManager().clearUrls();
        for (int col = 0; col < mColumnCount; col++) {
            // An empty column has last index -1, so index starts at -1, below topIndex 0, and the
            // loop is skipped.
            int index = Math.min(mBottomVisibleIndex[col] + 1, mColumnLastIndex[col]);
            int topIndex = Math.max(mTopVisibleIndex[col] - 1, 0);
            int height = 0;
            boolean again = false;
            while (index >= topIndex || again) {
                again = false;
                if (!mPinMark[col].containsKey(index)) {
                    break;
                }

                height = mPinMark[col].get(index);
                if (height - endt < scrollHeight * 2) {
                    MemberFlowView flowView = (MemberFlowView) waterfallItems.get(col).getChildAt(index);
                    if (flowView != null) {
                        flowView.loadImage();
                    }
                }

                index--;
                // Continues above topIndex while the item just handled still ends below endt, e.g.
                // with topIndex 2, a row 2 ending at 900 and endt 800, row 1 is visited too; the
                // walk stops at row -1, which has no key.
                if (index <= topIndex && height > endt) {
                    again = true;
                }
            }
        }
    }

    // get the min height item in the waterfallItems
    private int getMinHeight() {
        // Ties go to the lowest index, e.g. heights [300, 250, 250] give 1.
        int m = 0;
        final int length = mColumnHeight.length;
        for (int i = 0; i < length; i++) {
            if (mColumnHeight[i] < mColumnHeight[m]) {
                m = i;
            }
        }

        return m;
    }

    public void onDestroy() {
        // Cancels any running refresh or init task, allowing it to be interrupted.
        if (mRefreshTask != null && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshTask.cancel(true);
        }

        if (mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.RUNNING) {
            mInitTask.cancel(true);
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean isOuterRefresh() {
        return isOuterRefresh;
    }

    public void setOuterRefresh(boolean isOuterRefresh) {
        this.isOuterRefresh = isOuterRefresh;
    }


    public void setOnHeaderScrollListener(
            ImageGridView.OnHeaderScrollListener listener) {
        this.mOnHeaderScrollListener = listener;
    }


    public ArrayList<Long> getmMemberInfoList() {
        return mMemberInfoList;
    }

    public void setmMemberInfoList(ArrayList<Long> mMemberInfoList) {
        // Replacing the list clears all columns, then shows the prompt for a null or empty list or
        // requests the first page.
        this.mMemberInfoList = mMemberInfoList;
        clear(true);
        notifyDataChange();
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    private void notifyDataChange() {
        if (mMemberInfoList == null || mMemberInfoList.size() == 0) {
            promptLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            promptLayout.setVisibility(View.GONE);
            refreshWaterFlow();
        }
    }

    /**
     * 初始化数据
     *
     */
    public class InitTask extends GenericTask {

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            // Without a ConditionUserList the current list is kept; with one, initData replaces it
            // on the background thread.
            if (mMemberInfoInterface != null) {
                mMemberInfoList = mMemberInfoInterface.initData();
            }
            return TaskResult.OK;
        }
    }
}
