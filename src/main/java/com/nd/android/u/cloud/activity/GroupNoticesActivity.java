/*
 * Edits a group's notice text, with a live character count. The group is taken from the shared
 * cache by the "gid" extra and its notice fills the editor. Saving while IMS is online updates the
 * cached group and its database row, then sends the new notice to the server and closes the
 * screen; offline, saving only shows a failure toast and asks for a reconnect.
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
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.zxedu.R;

public class GroupNoticesActivity extends HeaderActivity {
    private EditText noticesText;
    private OapGroup group;
    private long gid;
    private TextView currentSignNumText;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.changegroup_notices);
            initComponent();
            initEvent();
            initComponentValue();

            return true;
        }

        return false;
    }

    protected void initComponent() {
        super.initComponent();

        noticesText = (EditText) findViewById(R.id.group_notices_text);
        currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);

        noticesText.addTextChangedListener(textWatcher);

        this.setActivityTitle("群内公告");
        rightBtn.setText("保存");

        // When the "gid" extra is missing, gid stays 0 and the cache lookup below runs with 0.
        if (this.getIntent().getExtras().containsKey("gid")) {
            gid = this.getIntent().getExtras().getLong("gid");
        }

        group = GlobalVariable.getInstance().findGroupByGid(gid);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        if (group != null) {
            // Setting the text also fires the text watcher, so the count matches the loaded
            // notice.
            noticesText.setText(group.getNotice());
        }
    }

    /**
     * A group-info change from the server reloads the editor and discards unsaved edits.
     */
    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
        initComponentValue();
    }

    protected void rightBtnHandle() {
        if (IMSGlobalVariable.getInstance().isOnline()) {
            String noticesStr = noticesText.getText().toString();

            if (group != null) {
                group.setNotice(noticesStr);
                DaoFactory.getInstance().getOapGroupDao().updateGroup(group);
            }

            // The notice is sent even when no cached group was found. The success toast appears as
            // soon as it is sent, without waiting for a server reply.
            ImsSendGroupCommand.getInstance().sendModifyGroupNotice(gid, ChatGroup.getNormalGroupType(), noticesStr);
            ToastUtils.display(GroupNoticesActivity.this, "修改成功!");

            this.finish();
        } else {
            ToastUtils.display(this, "修改失败");
            ImsSendCommand.getInstance().sendDoReconnectLogin();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the length in Java chars of the current text, for example 12 for a
            // 12-character notice.
            currentSignNumText.setText(String.valueOf(s.length()));

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };
}
