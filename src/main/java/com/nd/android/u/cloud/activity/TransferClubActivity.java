/*
 * Lets a club manager pick a member to receive management rights. The member list comes from the
 * intent extra "members" and the club id from "sid". Tapping a row opens a confirmation dialog
 * through Utils.showAlertDialog, which calls back onPositiveClick or onNegativeClick on this
 * activity. Confirming returns the chosen member as "manageInfo" with RESULT_OK; cancelling only
 * closes the dialog.
 */
package com.nd.android.u.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.ClubMemberAdpater;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.weibo.buss.type.MemberInfo;

import java.util.ArrayList;

/**
 * 社团转让界面
 */
public class TransferClubActivity extends Activity implements View.OnClickListener,
        ImageUtil.DoDialogListener
{
    private View                  ivBack;
    private int                   mGroupId;
    private ListView              lvClubMember;
    private ArrayList<MemberInfo> members;
    private ClubMemberAdpater     mClubAdapter;
    private MemberInfo            selectInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_transfer);
        initComponent();
        // initComponent must run first because it creates the adapter, and initComponentValue
        // fills it and attaches it to the list.
        initEvent();
        initComponentValue();
    }

    @Override
    protected void initComponent()
    {
        ivBack = findViewById(R.id.ivBack);
        lvClubMember = (ListView) findViewById(R.id.lvCubMember);
        mClubAdapter = new ClubMemberAdpater(this, 1, new Handler());

    }

    @Override
    protected void initEvent()
    {
        ivBack.setOnClickListener(this);
        lvClubMember.setOnItemClickListener(checkSelect);
    }

    @Override
    protected void initComponentValue()
    {
        members = (ArrayList<MemberInfo>) getIntent().getSerializableExtra("members");
        // The id defaults to 0 when "sid" is absent; it appears only in the confirmation text.
        mGroupId = getIntent().getIntExtra("sid", 0);
        mClubAdapter.setMemberList(members);
        lvClubMember.setAdapter(mClubAdapter);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener checkSelect = new AdapterView.OnItemClickListener()
                                            {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id)
                                                {
                                                    // The member is read from the row view's tag under
                                                    // R.id.tag_second, not from position, so the adapter
                                                    // must have stored it there.
                                                    selectInfo = (MemberInfo) view
                                                            .getTag(R.id.tag_second);
                                                    // The club id is shown as a number in quotes, e.g.
                                                    // "123", followed by the member's nickname.
                                                    Utils.showAlertDialog(TransferClubActivity.this,
                                                            "确认转让社团", "您确定要将" + "\"" + mGroupId
                                                                    + "\"" + "社团的管理权限转移给"
                                                                    + "\""
                                                                    + selectInfo.getnickname()
                                                                    + "\"",
                                                            TransferClubActivity.this);
                                                }
                                            };

    @Override
    public void onPositiveClick(DialogInterface dialog, int which)
    {
        // Returns the member from the most recent tap, since each tap overwrites selectInfo before
        // the dialog opens.
        dialog.dismiss();
        Intent data = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("manageInfo", selectInfo);
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which)
    {
        // Cancelling keeps the screen open so another member can be chosen.
        dialog.dismiss();
    }
}
