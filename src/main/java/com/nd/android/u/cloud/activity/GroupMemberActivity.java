/*
 * Shows the members of one group and lets group managers remove members or invite new ones. The
 * group comes from the shared GlobalVariable cache, found by one of three intent keys. Only the
 * "gid" entry point also refreshes the group's info and member list from the server in a
 * SynUserInfoTask. Every refresh path, whether a lifecycle callback, an IMS command handler or the
 * task listener, goes through refreshAdapter, which re-sorts the cached group and pushes its
 * member list into one GroupMemberAdapter. Delete feedback comes back through the handler and
 * init_dialog that the adapter is given.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.GroupMemberAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleGroupHeadImageLoader;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.R;

import java.util.List;

public class GroupMemberActivity extends HeaderActivity {

    protected final static String TAG = "GroupMemberActivity";
    protected OapGroup group;
    protected ListView memberListView;
    protected ImageView groupfaceImg;
    protected TextView groupNameText;
    protected GroupMemberAdapter groupMemberAdapter;
    /**
     * Read only by the sync listener, where it gates the failure toast; nothing shown here sets
     * it.
     */
    protected boolean showBegin;
    /**
     * Set only on the "gid" entry path; it stays 0 when the screen is opened by department or
     * class id.
     */
    protected long gid;
    private LinearLayout group_member_add_layout;
    private Button group_member_addfriend;
    protected GenericTask synGroupMemberInfoTask;
    private ProgressDialog init_dialog;
    /**
     * Toggled by the header delete button and passed to the adapter, so every tap flips the
     * adapter's show flag.
     */
    private boolean isShowFlag = false;
    /**
     * Written by the background task and then read by the listener on the UI thread, which
     * installs it as the group's member list.
     */
    private List<OapGroupRelation> list;
    private OapGroup syncedGroup;

    /**
     * Given to GroupMemberAdapter, so it receives the results of member deletions started from the
     * list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int wseq = msg.what;
            // A what value that is still a key in the shared sequence map is treated as a failed
            // delete. Its key is removed so that it is matched only once; any other value counts
            // as success.
            if (IMSGlobalVariable.getInstance().getWsqMap().containsKey(wseq)) {
                IMSGlobalVariable.getInstance().getWsqMap().remove(Integer.valueOf(wseq));
                // The toast is shown only while the delete progress dialog is up. The dialog is
                // cancelled first, so a second message for the same delete shows nothing.
                if (init_dialog != null && init_dialog.isShowing()) {
                    init_dialog.cancel();
                    if (!GroupMemberActivity.this.isFinishing()) {
                        ToastUtils.display(GroupMemberActivity.this, "删除群成员失败");
                    }
                }
            } else {
                if (init_dialog != null && init_dialog.isShowing()) {
                    init_dialog.cancel();
                    if (!GroupMemberActivity.this.isFinishing()) {
                        ToastUtils.display(GroupMemberActivity.this, "删除群成员成功");
                    }
                }
            }

        }
    };

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        if (super._onCreate(savedInstanceState)) {

            setContentView(com.nd.android.u.oap.zxedu.R.layout.group_member);

            initComponent();

            Bundle bundle = getIntent().getExtras();
            // Keys are tried in the order gid, deptid, classid, and the first one present wins.
            // Department and class groups get no server sync, and their add-member row is hidden.
            if (bundle.containsKey("gid")) {
                gid = bundle.getLong("gid");
                group = GlobalVariable.getInstance().findGroupByGid(gid);
                if (group != null) {
                    synGroupInfo();
                }
            } else if (bundle.containsKey("deptid")) {
                long depgid = bundle.getLong("deptid");
                group = GlobalVariable.getInstance().findGroupByDeptid(depgid);
                group_member_add_layout.setVisibility(View.GONE);
            } else if (bundle.containsKey("classid")) {
                long gidclass = bundle.getLong("classid");
                group = GlobalVariable.getInstance().findGroupByClassGroup(gidclass);
                group_member_add_layout.setVisibility(View.GONE);
            }

            // If no cached group matched, for example because the gid is unknown, the screen
            // closes.
            if (null == group) {
                finish();
            }

            initEvent();

            return true;
        }

        return false;
    }

    @Override
    public void handler_CMD_RemoveGroup(Bundle b) {
        if (b.containsKey("gid")) {
            long deleteGid = b.getLong("gid");
            // Only a removal of the group shown here sends the user back to MainActivity.
            if (deleteGid == gid) {
                goTo(MainActivity.class);
            }

        }
    }

    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
        initComponentValue();
    }

    @Override
    public void handler_CMD_GROUP_MEMBER_REFRESH() {
        super.handler_CMD_GROUP_MEMBER_REFRESH();
        refreshAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the manager check, name, avatar and member list are rebuilt each
        // time the screen becomes visible.
        initComponentValue();
    }

    @Override
    protected void initComponent() {

        super.initComponent();

        memberListView = (ListView) this.findViewById(com.nd.android.u.oap.zxedu.R.id.group_member_listview);
        groupfaceImg = (ImageView) this.findViewById(com.nd.android.u.oap.zxedu.R.id.group_member_img_face);
        groupNameText = (TextView) this.findViewById(com.nd.android.u.oap.zxedu.R.id.group_member_text_groupname);

        group_member_add_layout = (LinearLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.group_member_add_layout);
        group_member_addfriend = (Button) findViewById(com.nd.android.u.oap.zxedu.R.id.group_member_addfriend);
        memberListView.setCacheColorHint(0);
        memberListView.setDivider(null);
        titleText.setText("群成员");

        // One dialog is built here and reused for every delete; the adapter shows it and the
        // handler or handler_CMD_65063 cancels it.
        init_dialog = new ProgressDialog(this);
        init_dialog.setMessage("正在删除群成员，请稍候...");
        init_dialog.setIndeterminate(true);
        init_dialog.setCancelable(true);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        if (group != null) {

            // 群管理员显示右上角的删除按钮
            if (group.isManager(GlobalVariable.getInstance().getUid())) {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("删除");
                rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
            } else {
                rightBtn.setVisibility(View.GONE);
                // Non-managers also lose the add-member row, which may already be hidden for
                // department and class groups.
                group_member_add_layout.setVisibility(View.GONE);
            }
            groupNameText.setText(TextHelper.getFliteStr(group.getGroupName()));

            SimpleGroupHeadImageLoader.displayGroupHeaderImage(groupfaceImg, group.getGroupKeyPre());

            refreshAdapter();
        }

    }

    @Override
    public void handler_CMD_39() {
        refreshAdapter();
    }

    @Override
    public void handler_CMD_31() {
        super.handler_CMD_31();
        refreshAdapter();
    }

    @Override
    public void handler_CMD_65063() {
        super.handler_CMD_65063();
        if (init_dialog != null && init_dialog.isShowing()) {
            init_dialog.cancel();
            ToastUtils.display(this, "删除群成员成功");
        }
        refreshAdapter();
    }

    @Override
    public void handler_CMD_UserStatus() {
        super.handler_CMD_UserStatus();
        refreshAdapter();
    }

    /**
     * Requires group to be non-null. The adapter is created on the first call with the group key,
     * handler and dialog; later calls only re-sort the group's members and rebind the list.
     */
    public void refreshAdapter() {
        if (null == groupMemberAdapter) { // 第一次获取当前群好友
            groupMemberAdapter = new GroupMemberAdapter(this, group.getGroupKey(), handler, init_dialog);
            memberListView.setAdapter(groupMemberAdapter);
        }

        OapGroupPro.getInstance().sortGroupMember(group);
        // A null member list is skipped, so the adapter keeps whatever list it held before.
        if (group.getGroupMemberList() != null) {
            groupMemberAdapter.setMemberList(group.getGroupMemberList());
        }
        groupMemberAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        group_member_add_layout.setOnClickListener(imgOnClick);
        group_member_addfriend.setOnClickListener(imgOnClick);
        rightBtn.setOnClickListener(imgOnClick);

        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes the adapter's current list, which is the sorted list set by
                // the last refreshAdapter call.
                OapGroupRelation groupmember = groupMemberAdapter.getMemberList().get(pos);

                long fid = groupmember.getFid();
                OapUser usermini = UserCacheManager.getInstance().getUser(fid);

                // A chat opens only for a cached user whose isactive flag is 1 and who is not the
                // current user. Everyone else, including users missing from the cache, gets the
                // profile screen.
                if (null != usermini && usermini.getIsactive() == 1
                        && fid != GlobalVariable.getInstance().getUid().longValue()) {
                    Intent i = new Intent(GroupMemberActivity.this, ChatActivity.class);

                    Bundle b = new Bundle();
                    b.putLong("fid", fid);

                    i.putExtras(b);

                    startActivity(i);
                } else {
                    PubFunction.toTweetProfileActivity(GroupMemberActivity.this, fid);
                }
            }

        });

        memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // When scrolling stops, the scrolling flag is cleared and the list redrawn, so the
                // adapter can render rows fully. Fling states are not handled, so the flag set by
                // a touch scroll stays set until idle.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (null != groupMemberAdapter) {
                        groupMemberAdapter.setScrollIng(false);
                        groupMemberAdapter.notifyDataSetChanged();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (null != groupMemberAdapter) {
                        groupMemberAdapter.setScrollIng(true);
                    }
                    break;
                }
            }

        });
    }

    /**
     * Runs off the UI thread and writes the fetched data into fields; the shared group object is
     * updated on the UI thread in the listener. Only
     * HttpException maps to FAILED; other exceptions are not caught here.
     */
    private class SynUserInfoTask extends GenericTask {

        /**
         * Both requests use the activity's gid, so the task only makes sense on the "gid" entry
         * path.
         */
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // 同步群信息及成员关系
                OapGroup grouptemp = SynOapGroupPro.getInstance().getGroupInfoByGid(gid);
                list = SynOapGroupPro.getInstance().getGroupMember(gid);
                // Assigned after both requests return, so syncedGroup is not written if either one
                // throws.
                syncedGroup = grouptemp;
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }
    }

    protected TaskListener synUserInfoTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {

            // m_dialog is inherited; it is dismissed whether or not the sync succeeded.
            if (m_dialog != null) {
                m_dialog.dismiss();
            }

            if (result == TaskResult.OK) {
                // The fresh server data is copied into the cached group object rather than
                // replacing it, so other holders of that object see the update too.
                group.copyByOtherGroup(syncedGroup);
                group.setGroupMemberList(list);
                refreshAdapter();
            } else {
                if (showBegin)
                    ToastUtils.display(GroupMemberActivity.this, "获取群资料失败");
            }
            if (null != synGroupMemberInfoTask && synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                synGroupMemberInfoTask.cancel(true);
            }

        }
    };
    private View.OnClickListener imgOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            case R.id.header_btn_right: {
                // Each tap flips the adapter between its two display modes and redraws the rows.
                isShowFlag = !isShowFlag;
                groupMemberAdapter.setShowFlag(isShowFlag);
                groupMemberAdapter.notifyDataSetChanged();
                break;
            }
            case com.nd.android.u.oap.zxedu.R.id.group_member_add_layout:
            case com.nd.android.u.oap.zxedu.R.id.group_member_addfriend: {
                // While IMS is offline, a failure toast is shown and a reconnect login is
                // requested instead of opening the recipient picker.
                if (!IMSGlobalVariable.getInstance().isOnline()) {
                    ToastUtils.display(GroupMemberActivity.this, "失败");
                    ImsSendCommand.getInstance().sendDoReconnectLogin();
                } else {
                    Intent intent = new Intent();
                    // The whole group object is passed to SelectRecipientActivity as the "group"
                    // extra.
                    intent.putExtra("group", group);
                    intent.setClass(GroupMemberActivity.this, SelectRecipientActivity.class);
                    startActivity(intent);
                }
                break;
            }
            }

        }

    };

    private void synGroupInfo() {
        // A new sync starts only when no earlier task exists or the last one is no longer RUNNING,
        // so two syncs never run at once.
        if (null == synGroupMemberInfoTask || synGroupMemberInfoTask.getStatus() != AsyncTask.Status.RUNNING) {

            synGroupMemberInfoTask = new SynUserInfoTask();
            synGroupMemberInfoTask.setListener(synUserInfoTaskListener);
            TaskParams params = new TaskParams();
            synGroupMemberInfoTask.execute(params);
        }
    }

    @Override
    protected void onDestroy() {

        // The delete dialog is cancelled and a running sync is cancelled with interrupt before the
        // base class tears down.
        if (init_dialog != null) {
            init_dialog.cancel();
        }

        if (null != synGroupMemberInfoTask && synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            synGroupMemberInfoTask.cancel(true);
        }

        super.onDestroy();
    }

}
