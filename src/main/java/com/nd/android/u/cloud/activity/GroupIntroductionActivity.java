/*
 * Edits the introduction of one group, chosen by the "gid" intent extra. The edit box shows the
 * stored introduction and keeps a live character count. The header's right button saves: when
 * online, it updates the cached group, sends the change over IMS, writes the group to the local
 * DAO and closes. When offline, nothing is saved and a reconnect is requested. A
 * group-info-changed message reloads the text from the cached group.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.zxedu.R;

public class GroupIntroductionActivity extends HeaderActivity
{
    /**
     * Stays 0 when the intent has no "gid" extra.
     */
    private long        gid;
    private EditText    introductionText;
    private TextView    currentSignNumText;     // 当前简介字数
    private OapGroup    group;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        if (!super._onCreate(savedInstanceState)) {
            return false;
        }
        setContentView(R.layout.changegroup_introduction);

        // initComponent attaches the text watcher before initComponentValue sets the text, so the
        // counter shows the starting length.
        initComponent();
        initEvent();
        initComponentValue();

        return true;
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initComponent() {
        super.initComponent();

        introductionText = (EditText) findViewById(R.id.group_introduction_text);
        currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
        
        setActivityTitle("群的简介");
        rightBtn.setText("保存");
        
        // The starting intent must carry an extras bundle, since getExtras() is used without a
        // null check.
        if (this.getIntent().getExtras().containsKey("gid"))
        {
            gid = getIntent().getExtras().getLong("gid");
        }

        // Null when no cached group matches gid; display and save both check for that.
        group = GlobalVariable.getInstance().findGroupByGid(gid);

        introductionText.addTextChangedListener(textWatcher);
    }

    /**
     * 初始化组件的变量
     */
    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        if (group != null)
        {
            introductionText.setText(TextHelper.getFliteStr(group.getIntroduction()));
        }
    }
    
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts chars after every change; no maximum is enforced here.
            currentSignNumText.setText(String.valueOf(s.length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * 群资料更改信息
     */
    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED()
    {
        // Reloads the stored introduction, replacing any unsaved edits in the box.
        initComponentValue();
    }

    /**
     * 保存修改
     */
    @Override
    protected void rightBtnHandle() {
        if (group == null) {
            ToastUtils.display(this, "修改失败");
            return;
        }
        // The cached group is changed before the command is sent and the row is written. Success
        // is shown without waiting for any server reply.
        if (IMSGlobalVariable.getInstance().isOnline()) {
            final String introductionStr = introductionText.getText().toString();
            group.setIntroduction(introductionStr);
            ImsSendGroupCommand.getInstance().sendModifyIntroduction(gid, ChatGroup.getNormalGroupType(), introductionStr);
            DaoFactory.getInstance().getOapGroupDao().updateGroup(group);
            ToastUtils.display(this, "修改成功!");
            finish();
        }else {
            ToastUtils.display(this, "修改失败");
            // Offline saves are not queued; the user must save again after reconnecting.
            ImsSendCommand.getInstance().sendDoReconnectLogin();
        }
    }
}
