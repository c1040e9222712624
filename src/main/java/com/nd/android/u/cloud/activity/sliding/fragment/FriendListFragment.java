/*
 * Shows the signed-in user's friends as an expandable list of groups, with a floating header
 * pinned above the list that names the group whose rows are at the top and its member count.
 * refresh() reads the group list from GlobalVariable and shows either the list or an empty-state
 * prompt whose text follows SysParam's obtain-friend state. onStart and every message to
 * synHandler call refresh(), so the sync service's results redraw the view;
 * refreshFriendListFromNet reloads groups in a background task and calls refresh() on success. The
 * scroll listener maps the first visible flat position to a group index and moves the floating
 * header. Tapping a friend either toggles selection or opens a chat or profile, depending on
 * select mode.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.SearchUserActivity;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.SynOapFriendGroupPro;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.FriendGroupAdapter;
import com.nd.android.u.cloud.ui.dialog.UserFunctionAlertDialog;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

public class FriendListFragment extends Fragment {

    protected static final String TAG = "FriendListActivity";
    protected ExpandableListView listView;
    protected TextView addFriendText; // 添加好友

    protected TextView supernatantNameText;
    protected TextView supernatantCountText;
    protected LinearLayout supernatantLayout;
    protected RelativeLayout.LayoutParams layoutParams;
    protected LinearLayout promptLayout; // 为空时的提示

    protected FriendGroupAdapter friendGroupAdapter;
    protected GenericTask mRefreshFriendListTask;
    public View view;

    private ProgressDialog m_dialog;
    private Handler parentHandler; // 父處理器
    /**
     * Compared against the current scroll values so that onScroll can return early when the first
     * visible row and total row count equal the stored ones.
     */
    private int preFirstVisibleItem = -1;
    private int preTotalItem = -1;

    private OapFriendGroup friendGroup;
    private final static int MARGINTOP = 0;
    /**
     * Height gap between the top row and the row below it; -1 means not yet measured. It is
     * measured once during a push and then reused for every later push.
     */
    private int heightDistance = -1;
    /**
     * True when the top visible row is a child row, meaning the list has scrolled past that
     * group's own header.
     */
    private boolean flag = false;
    private boolean end = false; // 下一页是否是头（悬浮部分是下一组头）
    private int nextGid = -1; //当前展开组的头位置
    /**
     * Index of the group shown in the floating header; -1 means none. Set by both scroll callbacks
     * and reset by hideLinearLayout.
     */
    private int theGroupExpandPosition = -1; // 保存当前展开组的位置
    protected List<OapFriendGroup> friendGroupList;
    /**
     * Only passed to the adapter when refresh() first builds it, so setSelectModule and setHandler
     * must be called before the first refresh that has friends for the adapter to see them.
     */
    private boolean selectModule = false; // 选择人模式

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initComponent, because every lookup there goes through
        // this field.
        view = inflater.inflate(R.layout.friends_list, container, false);
        initComponent();
        initEvent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws whatever data is already cached and then marks the friend state as loading (0).
        // The sync request passes synHandler, whose messages trigger another refresh().
        refresh();
        SysParam.getInstance().setObtainFriend(0);
        SynObtainService.getInstance().obtainService(SynObtainService.OBTAINFRIENDTYPE, synHandler);
    }

    protected Handler synHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, whatever its content, just redraws from the current global data.
            super.handleMessage(msg);
            refresh();
        }
    };

    public void initComponent() {
        listView = (ExpandableListView) view.findViewById(R.id.friendlist_friend_list);
        listView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        supernatantLayout = (LinearLayout) view.findViewById(R.id.main_friendlist_supernatant);
        supernatantNameText = (TextView) view.findViewById(R.id.main_friendlist_supernatant_name);
        supernatantCountText = (TextView) view.findViewById(R.id.main_friendlist_supernatant_count);
        layoutParams = (RelativeLayout.LayoutParams) supernatantLayout.getLayoutParams();
        promptLayout = (LinearLayout) view.findViewById(R.id.friends_list_layout_prompt);
        addFriendText = (TextView) view.findViewById(R.id.friends_list_tx_add);
    }

    // 从服务刷新
    public void refreshFriendListFromNet() {
        // Starts a new task only when none exists or the previous one has stopped running, so
        // repeated calls during a reload do nothing.
        if (mRefreshFriendListTask == null || mRefreshFriendListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRefreshFriendListTask = new DoRefreshFrinedListTask();
            mRefreshFriendListTask.setListener(myDoGetUserInfoTaskListener);
            TaskParams params = new TaskParams();
            mRefreshFriendListTask.execute(params);
        }
    }

    protected void initEvent() {
        listView.setOnScrollListener(onScrollListener);
        supernatantLayout.setOnClickListener(onClickListener);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter's child item is a boxed friend id, which is then looked up in the
                // user cache.
                long fid = (Long) friendGroupAdapter.getChild(groupPosition, childPosition);
                OapUser user = UserCacheManager.getInstance().getUser(fid);
                // A friend missing from the cache is consumed here, so the tap does nothing.
                if (user == null) { // 防止有空出现
                    return true;
                }
                if (selectModule) {
                    // When toggle returns false, the method returns at once, so the parent gets no
                    // message and the list is not redrawn.
                    boolean bool = SelectedMemberQueue.getInstance().toggle(user.getFid());
                    if (!bool) {
                        return false;
                    }
                    if (parentHandler != null) {
                        // Tells the parent that the selection changed; the adapter is then redrawn
                        // so the row shows its new state.
                        parentHandler.sendEmptyMessage(52);
                    }
                    friendGroupAdapter.notifyDataSetChanged();
                } else {
                    // A chat opens only for an active user who is not the signed-in user; anyone
                    // else, including the user themself, opens the profile page.
                    if (user.getIsactive() == 1 && user.getFid()!=GlobalVariable.getInstance().getUid().longValue()) {
                        NdChatCommplatform.openConversationByUser(user.getFid(), getActivity());
                    } else {
                        PubFunction.toTweetProfileActivity(getActivity(), user.getFid());
                    }
                }
                return false;
            }
        });
        // 添加好友事件
        addFriendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NdChatCommplatform.goToActivity(getActivity(), SearchUserActivity.class);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (selectModule) {
                    return false;
                }
                // Friend rows carry their id as the view tag. Rows without a tag are consumed with
                // no action, and a tagged id missing from the cache returns false.
                if (arg1.getTag() != null) {
                    long fid = (Long) arg1.getTag();
                    OapUser user = UserCacheManager.getInstance().getUser(fid);
                    if (user != null) {
                        AlertDialog.Builder builder = new UserFunctionAlertDialog(getActivity(), user);
                        builder.create().show();
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * 刷新好友列表异步任务回调函数
     */
    public TaskListener myDoGetUserInfoTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            // Shows a cancelable progress dialog while the task runs; onPostExecute dismisses it
            // whatever the result.
            onBegin("刷新列表", "正在刷新，请稍候...");
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            // Only TaskResult.OK redraws the list; any other result shows a long toast and leaves
            // the current view unchanged.
            if (TaskResult.OK == result) {
                refresh();
            } else {
                ToastUtils.displayTimeLong(getActivity(), "刷新列表失败");
            }
        }
    };

    /*
     * 后台获取最新好友列表线程
     */
    public class DoRefreshFrinedListTask extends GenericTask {

        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            try {
                // 刷新好友群组列表
                SynOapFriendGroupPro.getInstance().loadOapFriendGroups(GlobalVariable.getInstance().getUid());
                GlobalVariable.getInstance().initFriendGroups();
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the floating header hides it, resets its offset and collapses the group it
            // showed. That group's own header row becomes the top row again.
            supernatantLayout.setVisibility(View.GONE);
            layoutParams.topMargin = MARGINTOP;
            listView.collapseGroup(theGroupExpandPosition);
        }
    };

    /**
     * 显示进度对话框
     *
     * @param title
     *            对话框头标
     * @param msg
     *            显示数据
     */
    protected void onBegin(String title, String msg) {
        // ProgressDialog.show already displays the dialog. Setting it cancelable lets the back key
        // dismiss it while the task keeps running.
        m_dialog = ProgressDialog.show(getActivity(), title, msg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Without an adapter there are no groups to map positions to, which happens until
            // refresh() has found friends.
            if (listView.getExpandableListAdapter() == null) {
                return;
            }
            if ((preFirstVisibleItem == firstVisibleItem) && (totalItemCount == preTotalItem)) {
                return;
            }
            // Flat positions count every header and every child of an expanded group. Group i's
            // header sits at headNum + i, where headNum is the total child count of the expanded
            // groups before i. For example, if group 0 is expanded with 3 children, its header is
            // at 0, its children at 1 to 3, and group 1's header at 4.
            int groupCount = listView.getExpandableListAdapter().getGroupCount();
            int headNum = 0;
            for (int i = 0; i < groupCount; i++) {
                // The top row is group i's own header. The floating header shows only if that
                // group is expanded and has children; otherwise nextGid points past it so the
                // header gets hidden.
                if (firstVisibleItem == headNum + i) {
                    theGroupExpandPosition = i;
                    if (listView.isGroupExpanded(i)) {
                        int cc = listView.getExpandableListAdapter().getChildrenCount(i);
                        if (cc > 0) {
                            nextGid = theGroupExpandPosition;
                            end = false;
                            flag = false;
                        } else {
                            end = true;
                            nextGid = theGroupExpandPosition + 1;
                            flag = false;
                        }
                    } else {
                        end = true;
                        nextGid = theGroupExpandPosition + 1;
                        flag = false;
                    }
                    break;
                }
                if (listView.isGroupExpanded(i)) {
                    int childCount = listView.getExpandableListAdapter().getChildrenCount(i);
                    headNum += childCount;
                    // headNum + i is now the flat position of group i's last child. With the
                    // example above, a first visible position from 1 to 3 lands inside group 0.
                    if (firstVisibleItem <= headNum + i) {
                        // 滑过了组头
                        theGroupExpandPosition = i;
                        flag = true;
                        // The last child is at the top, so the next group's header is the next row
                        // and the floating header must be pushed up. Rows before the last child
                        // keep nextGid equal to the current group.
                        if (firstVisibleItem == headNum + i) {
                            nextGid = theGroupExpandPosition + 1;
                            end = true;
                        } else {
                            nextGid = theGroupExpandPosition;
                            end = false;
                        }
                        break;
                    }
                }
            }
            if (theGroupExpandPosition != -1) {
                // Not past a header, and nextGid differs, which means the top row is the header of
                // a collapsed or empty group, so there is nothing to pin.
                if (!flag && theGroupExpandPosition != nextGid) {
                    /*
                     * 没有滑过组头，同时该组头在listview中不显示了，则隐藏supernatant
                     */
                    hideLinearLayout();
                } else {
                    /**
                     * 悬浮显示当前组头
                     */
                    friendGroup = (OapFriendGroup) listView.getExpandableListAdapter().getGroup(theGroupExpandPosition);
                    showLinearLayout(friendGroup);
                    if (flag && end) {
                        /*
                         * 处理推移,下一组的组头将要盖住当前组融合时，平滑移动
                         */
                        if (heightDistance == -1) {
                            if (listView.getChildAt(1) != null && listView.getChildAt(0) != null) {
                                // For example, a top row 80 pixels tall above a 60 pixel row gives
                                // 20. This value is kept in heightDistance for every later push.
                                heightDistance = listView.getChildAt(0).getHeight() - listView.getChildAt(1).getHeight();
                            }
                        }
                        // Adds the top row's offset, which is negative once it scrolls partly off
                        // screen. With a distance of 20 and a top of -30 the result is -10, so the
                        // header margin becomes -10 and it slides up by 10 pixels. Results of zero
                        // or more leave the margin at 0.
                        int txtHeight = heightDistance + listView.getChildAt(0).getTop();
                        if (txtHeight < 0) {
                            layoutParams.topMargin = MARGINTOP + txtHeight;
                        }
                    } else {
                        // Any other pinned case keeps the header at its resting position.
                        layoutParams.topMargin = MARGINTOP;
                        supernatantLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        }

        // 当listview停止滚动时
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Repeats the position-to-group mapping from onScroll once scrolling stops, using
                // the list's first visible position and leaving flag unchanged.
                int startPos = listView.getFirstVisiblePosition();
                int headNum = 0;
                for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                    if (startPos == headNum + i) {
                        theGroupExpandPosition = i;
                        if (listView.isGroupExpanded(i)) {
                            int cc = listView.getExpandableListAdapter().getChildrenCount(i);
                            if (cc > 0) {
                                nextGid = theGroupExpandPosition;
                                end = false;
                            } else {
                                end = true;
                                nextGid = theGroupExpandPosition + 1;
                            }
                        } else {
                            end = true;
                            nextGid = theGroupExpandPosition + 1;
                        }
                        break;
                    }
                    if (listView.isGroupExpanded(i)) {
                        int childCount = listView.getExpandableListAdapter().getChildrenCount(i);
                        headNum += childCount;
                        if (startPos <= headNum + i) {
                            theGroupExpandPosition = i;
                            if (startPos == headNum + i) {
                                nextGid = theGroupExpandPosition + 1;
                                end = true;
                            } else {
                                nextGid = theGroupExpandPosition;
                                end = false;
                            }
                            break;
                        }
                    }
                }
                // Re-pins the header only when the top row is an expanded group's header or one of
                // its children other than the last. Other cases keep what onScroll last showed.
                if (theGroupExpandPosition == nextGid) {
                    friendGroup = (OapFriendGroup) listView.getExpandableListAdapter().getGroup(theGroupExpandPosition);
                    showLinearLayout(friendGroup);
                }
                // 刷新列表视图
                friendGroupAdapter.refresh();
                break;
            case SCROLL_STATE_FLING:
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            }
        }

    };

    /**
     * 隐藏Items中关于组的显示
     */
    public void hideLinearLayout() {
        // Only a visible header clears theGroupExpandPosition. If it is already gone, the stored
        // index is kept.
        if (supernatantLayout.getVisibility() == View.VISIBLE) {
            supernatantLayout.setVisibility(View.GONE);
            theGroupExpandPosition = -1;
        }
    }

    /**
     * 显示组头信息
     *
     * @param friendGoup
     */
    public void showLinearLayout(OapFriendGroup friendGoup) {
        // A null group leaves the floating header as it was. Showing a group always resets its
        // offset to 0, and a group with no id list shows a count of 0.
        if (friendGoup != null) {
            if (layoutParams == null) {
                layoutParams = (RelativeLayout.LayoutParams) supernatantLayout.getLayoutParams();
            }
            supernatantLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = 0;
            supernatantLayout.setLayoutParams(layoutParams);
            supernatantNameText.setText(friendGoup.getName());
            if (friendGoup.getFidList() != null) {
                supernatantCountText.setText("[" + friendGoup.getFidList().size() + "]");
            } else {
                supernatantCountText.setText("[" + 0 + "]");
            }
        }
    }

    @Override
    public void onDestroy() {

        // Closes a dialog left open and stops a running reload before the fragment goes away, so
        // onPostExecute has less chance to act on a finished fragment.
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        if (mRefreshFriendListTask != null && mRefreshFriendListTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshFriendListTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * 展开指定的组
     */
    public void onGroupExpanded(final int groupPosition) {
        // Negative positions and positions at or past the adapter's group count are ignored. The
        // listView check returns early before the view has been created.
        if (groupPosition >= 0) {
            if (listView != null && friendGroupAdapter.getGroupCount()>groupPosition) {
                 listView.expandGroup(groupPosition);
            }
        }
    }

    /**
     * 刷新Items, 显示在加载，好友状态，刷新列表等
     */
    public void refresh() {
        // The empty state needs both an empty group list and a friend count of zero. If either has
        // entries, the list is shown.
        if (GlobalVariable.getInstance().getFriendGroupList().size() <= 0 && GlobalVariable.getInstance().getFriendGroups().getCountFriend() <= 0) {
            listView.setVisibility(View.GONE);
            supernatantLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            int appSet = SysParam.getInstance().getObtainFriend();
            // The obtain-friend state picks the prompt: 0 shows a loading text, 1 shows "no
            // friends" with a link to add one, and 2 shows a failure text. Any other value leaves
            // the previous text unchanged.
            switch (appSet) {
            case 0:
                addFriendText.setText("正在加载...");
                break;
            case 1:
                addFriendText.setText(Html.fromHtml("<u>暂无好友,添加好友</u>"));
                break;
            case 2:
                addFriendText.setText(Html.fromHtml("<u>获取失败,重新加载</u>"));
                // Replaces the add-friend click handler set in initEvent with a retry. The retry
                // resets the state to loading, asks the sync service again and redraws at once,
                // which shows the loading text.
                addFriendText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SysParam.getInstance().setObtainFriend(0);
                        SynObtainService.getInstance().obtainService(SynObtainService.OBTAINFRIENDTYPE, synHandler);
                        refresh();
                    }
                });
                break;
            }
        } else {
            // The floating header is hidden on every data refresh; the next scroll callback brings
            // it back if needed.
            supernatantLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is built once (a view made again takes it too). Later refreshes only swap its data.
            if (friendGroupAdapter == null) {
                friendGroupAdapter = new FriendGroupAdapter(getActivity(), GlobalVariable.getInstance().getFriendGroupList());
                friendGroupAdapter.setSelectModule(selectModule);
                friendGroupAdapter.setHandler(parentHandler);
            }
            if (listView.getExpandableListAdapter() == null) {
                listView.setAdapter(friendGroupAdapter);
            }
            // Hands the latest global list to the existing adapter, so a refresh after a reload
            // shows the new groups without rebuilding the adapter.
            friendGroupAdapter.refresh(GlobalVariable.getInstance().getFriendGroupList());
        	// Expands the first group on every refresh that has data, including the ones that come
        	// from sync messages.
        	onGroupExpanded(0);
        }
    }

    public void setHandler(Handler handler) {
        // Read by child clicks at the moment of each tap, but given to the adapter only when the
        // adapter is created.
        this.parentHandler = handler;
    }

    public boolean isSelectModule() {
        return selectModule;
    }

    public void setSelectModule(boolean selectModule) {
        // The child-click listener reads this field on every tap, but the adapter keeps the value
        // it was given at creation.
        this.selectModule = selectModule;
    }
}
