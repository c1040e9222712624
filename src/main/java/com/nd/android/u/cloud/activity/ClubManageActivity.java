/*
 * Shows a club's member list and lets the current user manage it according to their role in the
 * club. Loading runs in GetClubMember off the main thread, which fills manager, members and ROLE;
 * its listener then redraws the header and the list on the main thread. Adding and transferring go
 * out to picker activities through startActivityForResult and come back through onActivityResult
 * into ChangeClub, which calls the server and then reloads the members. Delete requests reach the
 * handler as messages and run DelClubMember, while quitting runs QuitClub and closes the screen.
 * The isEdit flag is shared by the edit controls, the adapter's edit mode and toProfile, which
 * ignores taps while editing.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.ClubMemberAdpater;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.sdk.NdSocietiesSdk;
import com.nd.weibo.buss.type.MemberInfo;

import java.util.ArrayList;

public class ClubManageActivity extends Activity implements View.OnClickListener
{
    /**
     * Set on each load to the grade-1 member, or to a fresh empty MemberInfo when no member has
     * grade 1; read by the header and by taps on layoutManage.
     */
    private MemberInfo manager;
    private View ivBack;
    private View ivAddMember;
    private View ivEdit;
    private View ivExitClub;
    private View tvTransfer;
    private View llManage;

    private TextView tvManagerName;
    private TextView tvFinish;
    private TextView tvTitle;

    private ListView lvClubMember;
    private ClubMemberAdpater mClubAdapter;

    /**
     * The server's member list with the manager removed; the adapter is handed this same list
     * object, so removing from it changes what the list shows.
     */
    private ArrayList<MemberInfo> members;

    private NdSocietiesSdk societiesSdk;

    private int mGroupId;

    /**
     * Request codes for the two picker activities; ChangeClub also takes them as its action.
     */
    public static final int TRANSFER = 0x1000;
    public static final int ADDMEMBER = 0x1001;

    /**
     * Stays OTHERS until the first load finishes and is reset to OTHERS at the start of every
     * load.
     */
    private int ROLE = UserRole.OTHERS;

    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_manage);
        initComponent();
        initEvent();
        initComponentValue();
    }

    @Override
    protected void initComponent()
    {
        ivBack = findViewById(R.id.ivBack);
        ivAddMember = findViewById(R.id.ivAddMember);
        ivEdit = findViewById(R.id.ivEdit);
        ivExitClub = findViewById(R.id.ivExit);
        llManage = findViewById(R.id.llManage);
        tvTransfer = findViewById(R.id.tvTransfer);
        tvTitle = (TextView) findViewById(com.nd.weibo.R.id.tvTitle);
        lvClubMember = (ListView) findViewById(R.id.lvCubMember);
        tvManagerName = (TextView) findViewById(R.id.tvName);
        tvFinish = (TextView) findViewById(R.id.tvFinish);
    }

    @Override
    protected void initEvent()
    {
        ivBack.setOnClickListener(this);
        ivAddMember.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivExitClub.setOnClickListener(this);
        tvTransfer.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        lvClubMember.setOnItemClickListener(seeDetail);
        findViewById(R.id.layoutManage).setOnClickListener(this);
    }

    @Override
    protected void initComponentValue()
    {
        // The club: its id ("sid") and name ("sname").
        mGroupId = getIntent().getIntExtra("sid", 0);
        // The handler is passed to the adapter so it can post messages here; only Msg_DelMember is
        // acted on.
        mClubAdapter = new ClubMemberAdpater(this, 0, handler);
        lvClubMember.setAdapter(mClubAdapter);
        loadClubMembersData();
    }

    private GenericTask getClubMember;

    private void loadClubMembersData()
    {
        // A new load starts only when none has run yet or the previous one is not RUNNING; a
        // reload asked for while one is still running is dropped.
        if (getClubMember == null || AsyncTask.Status.RUNNING != getClubMember.getStatus())
        {
            getClubMember = new GetClubMember();
            getClubMember.setListener(getClubMemberListener);
            TaskParams params = new TaskParams();
            getClubMember.execute(params);
        }
    }

    // 点击成员查看资料
    private AdapterView.OnItemClickListener seeDetail = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The member is read from the tapped row's view tag rather than from position.
            MemberInfo info = (MemberInfo) view.getTag(R.id.tag_second);
            toProfile(info);
        }
    };

    private TaskListener getClubMemberListener = new TaskAdapter()
    {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // The header is updated first because it also clears edit mode on the adapter, which
            // the following list redraw then picks up.
            updateHeaderRightByRole();
            updateListView();
        }

    };

    private void toProfile(MemberInfo info)
    {
        // Taps are ignored in edit mode, so row clicks there don't leave the screen.
        if (!isEdit)
        {
            PubFunction.toTweetProfileActivity(ClubManageActivity.this, info.getuid());
        }
    }

    private void doAddMember()
    {
        // Clears the shared selection queue so the picker starts with nothing selected.
        SelectedMemberQueue.getInstance().init();
        Intent intent = new Intent(OapApplication.getContext(), SelectUserActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("isAddClubMember", true);
        intent.putExtras(extras);

        SelectedMemberQueue.getInstance().init();
        startActivityForResult(intent, ADDMEMBER);
    }

    private void doEditMember()
    {
        // Edit mode swaps the manage bar for the transfer and finish controls and tells the
        // adapter to redraw its rows in edit form.
        isEdit = true;
        tvTransfer.setVisibility(View.VISIBLE);
        mClubAdapter.setEditMode(isEdit);
        mClubAdapter.notifyDataSetChanged();

        llManage.setVisibility(View.GONE);
        tvFinish.setVisibility(View.VISIBLE);
    }

    private void doTransfer()
    {
        String clubName = getIntent().getStringExtra("sname");
        Utils.showAlertDialog(this, "转让社团", "您确定转让社团"+clubName+"?", new ImageUtil.DoDialogListener()
        {

            @Override
            public void onPositiveClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                Intent intent = new Intent(ClubManageActivity.this, TransferClubActivity.class);
                Bundle extras = new Bundle();
                // The list passed on excludes the manager, so the transfer screen offers only the
                // other members.
                extras.putSerializable("members", members);
                extras.putInt("sid", mGroupId);
                intent.putExtras(extras);

                startActivityForResult(intent, TRANSFER);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

    }

    private void doExitClub()
    {
        String clubName = getIntent().getStringExtra("sname");
        Utils.showAlertDialog(this, "退出社团", "您确定退出"+clubName+"?", new ImageUtil.DoDialogListener()
        {

            @Override
            public void onPositiveClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Shows a progress dialog with R.string.wait while the quit request runs.
                QuitClub qc = new QuitClub(ClubManageActivity.this, R.string.wait);
                qc.execute();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivAddMember:
                doAddMember();
                break;
            case R.id.ivEdit:
                doEditMember();
                break;
            case R.id.ivExit:
                doExitClub();
                break;
            case R.id.tvFinish:
                doFinish();
                break;
            case R.id.tvTransfer:
                doTransfer();
                break;
            case R.id.layoutManage:
                toProfile(manager);
                break;
            default:
                break;
        }

    }

    // 结束编辑成员
    private void doFinish()
    {
        isEdit = false;
        tvTransfer.setVisibility(View.GONE);
        tvFinish.setVisibility(View.GONE);

        llManage.setVisibility(View.VISIBLE);

        mClubAdapter.setEditMode(isEdit);
        mClubAdapter.notifyDataSetChanged();
    }

    private void updateHeaderRightByRole()
    {
        // Values other than the three roles match no case and leave the visibility and title
        // unchanged.
        switch (ROLE)
        {
            case UserRole.MANAGE:
                llManage.setVisibility(View.VISIBLE);
                ivExitClub.setVisibility(View.GONE);
                tvTitle.setText("社团管理");
                break;
            case UserRole.MEMBER:
                llManage.setVisibility(View.GONE);
                ivExitClub.setVisibility(View.VISIBLE);
                tvTitle.setText("社团成员");
                break;
            case UserRole.OTHERS:
                llManage.setVisibility(View.GONE);
                ivExitClub.setVisibility(View.GONE);
                tvTitle.setText("社团成员");
                break;
        }
        // manager is never null once a load has run, since GetClubMember assigns an empty
        // MemberInfo before searching.
        tvManagerName.setText(manager.getnickname());
        // Every reload leaves edit mode, whatever state the screen was in before.
        tvTransfer.setVisibility(View.GONE);
        tvFinish.setVisibility(View.GONE);

        // 编辑状态取消
        isEdit = false;
        mClubAdapter.setEditMode(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both results are handled only when not cancelled, and data and its extras are read
        // without a null check.
        if (resultCode != RESULT_CANCELED)
        {
            switch (requestCode)
            {
                case TRANSFER:
                {
                    // The club is handed over on the server; the members are then read again, so
                    // the chosen member shows as manager and this user drops to MEMBER.
                    MemberInfo info = (MemberInfo) data.getExtras().getSerializable("manageInfo");
                    ArrayList<Long> uids = new ArrayList<Long>();
                    uids.add(info.getuid());
                    // Example: picking member X gives uids = [X's uid] and a toast of X's nickname
                    // followed by the appointment text; ChangeClub uses only uids.get(0).
                    new ChangeClub(TRANSFER, uids, info.getnickname() + "被任命为新的管理员！").execute();
                    break;
                }
                case ADDMEMBER:
                {
                    // The picked users are added on the server, then the members are read again.
                    ArrayList<Long> mems = (ArrayList<Long>) data.getExtras().getSerializable("members");
                    // Example: three picked users give the toast "新增3个成员" and one add call
                    // carrying all three uids.
                    new ChangeClub(ADDMEMBER, new ArrayList<Long>(mems), "新增" + mems.size() + "个成员").execute();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void updateListView()
    {
        mClubAdapter.setMemberList(members);
        mClubAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes a single member on the server and, on success, removes it from the local list rather
     * than reloading.
     */
    private class DelClubMember extends ProgressTask
    {
        private MemberInfo mInfo;

        public DelClubMember(Context context, int resId, MemberInfo info)
        {
            super(context, resId);
            mInfo = info;
        }

        @Override
        protected void doSuccess()
        {
            // 暂定更新整个列表
            members.remove(mInfo);
            mClubAdapter.setMemberList(members);
            mClubAdapter.notifyDataSetChanged();
            ToastUtils.display(mContext, "成功删除成员！");
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Deletes on the server. doSuccess then removes it from the same list the adapter
            // holds and notifies the adapter to redraw.
            int iRet = 0;
            ArrayList<Long> uids = new ArrayList<Long>();
            uids.add(mInfo.getuid());
            try
            {
                // Any exception from the call becomes -1 with an error message appended to
                // mErrorMsg.
                NdSocietiesSdk.delMembersFromSocieties(ClubManageActivity.this, mGroupId, uids);
            }
            catch (Exception e)
            {
                iRet = -1;
            }
            if (iRet != 0)
            {
                mErrorMsg.append("对不起，删除成员操作失败！");
            }
            return iRet;
        }

    }

    public static class MessageType
    {
        /**
         * Only these int values are compared; Msg_DelMember and Msg_Transfer_Confirm share the
         * value 1, so the handler treats either as a delete.
         */
        public static final int Msg_Transfer_Select = 0;
        public static final int Msg_Transfer_Confirm = 1;
        public static final int Msg_DelMember = 1;
    }

    public static class UserRole
    {
        /**
         * The server's grade 1 maps to MANAGE; any other grade for the current user gives MEMBER,
         * and not being in the list gives OTHERS.
         */
        public static final int MANAGE = 1;
        public static final int MEMBER = 0;
        public static final int OTHERS = -1;
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // msg.obj must be the MemberInfo to delete; the cast fails for any other object.
                case MessageType.Msg_DelMember:
                {
                    // 执行删除动作
                    DelClubMember del = new DelClubMember(ClubManageActivity.this, R.string.wait,
                            (MemberInfo) msg.obj);
                    del.execute();

                    break;
                }
            }
        }

    };

    /** Adds the users to the club (ADDMEMBER) or hands it to the one user (TRANSFER). */
    private class ChangeClub extends ProgressTask
    {
        private final int action;
        private final ArrayList<Long> uids;
        private final String done;

        public ChangeClub(int action, ArrayList<Long> uids, String done)
        {
            super(ClubManageActivity.this, R.string.wait);
            this.action = action;
            this.uids = uids;
            this.done = done;
        }

        @Override
        protected void doSuccess()
        {
            ToastUtils.display(mContext, done);
            loadClubMembersData();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                // A transfer sends only the first uid; an add sends the whole list.
                if (action == TRANSFER)
                    NdSocietiesSdk.transferSociety(mContext, mGroupId, uids.get(0));
                else
                    NdSocietiesSdk.addMemberToSocieties(mContext, mGroupId, uids);
                return 0;
            }
            catch (Exception e)
            {
                mErrorMsg.append("对不起，操作失败！");
                return -1;
            }
        }
    }

    private class QuitClub extends ProgressTask
    {
        public QuitClub(Context context, int resId)
        {
            super(context, resId);
        }

        @Override
        protected void doSuccess()
        {
            ToastUtils.display(mContext, "成功退出社团！");
            // Closes this screen once the user has left the club, since its member view no longer
            // applies.
            finish();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
        	int iRet = 0;
            // The manager's boolean result maps to 0 for success and -1 for failure.
            if (NdWeiboManager.getInstance(ClubManageActivity.this).quitSocieties(mGroupId))
            		iRet = 0;
            else
        		iRet = -1;
            if (iRet != 0)
            {
                mErrorMsg.append("对不起，退出社团操作失败！");
            }
            return iRet;
        }

    }

    class GetClubMember extends GenericTask
    {
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
        	// Fills manager, members and ROLE off the main thread from the club's members on the
        	// server (grade 1 is the manager). The listener's onPostExecute reads them after this
        	// returns.
        	members = NdWeiboManager.getInstance(ClubManageActivity.this).getSocietyMembers(mGroupId);
        	manager = new MemberInfo();
        	long me = GlobalVariable.getInstance().getUid();
        	// ROLE is reset before the loop so a user who is no longer listed drops back to
        	// OTHERS.
        	ROLE = UserRole.OTHERS;
        	for (MemberInfo info : members)
        	{
        		if (info.getgrade() == 1) manager = info;
        		if (info.getuid() == me) ROLE = info.getgrade() == 1 ? UserRole.MANAGE : UserRole.MEMBER;
        	}
        	// Takes the manager out of the list so it appears only in the header row; when no
        	// grade-1 member exists the empty MemberInfo is passed instead.
        	members.remove(manager);
            return TaskResult.OK;

        }

    }
}
