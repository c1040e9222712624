/*
 * An editor for a discussion group's notice that saves the new text through an IMS group command.
 * initComponent reads "gid" from the extras and looks up the cached group, which
 * initComponentValue then shows. On save it adds a "gid,type" key to a shared pending list, sends
 * the change and posts a 12-second timeout. The result is decided by whichever comes first: a
 * group-info-changed callback carrying the same text counts as success. Otherwise the timeout
 * fails if the key is still pending and succeeds if it is gone.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.zxedu.R;

/**
 * 讨论组主题
 *
 */
public class DiscussionNoticeActivity extends HeaderActivity {

    private static final String TAG = "DiscussionNoticeActivity";

    private long gid;

    private EditText noticeText;
    private TextView currentSignNumText;
    private ProgressDialog init_dialog;

    private OapGroup group;

    private String notice;

    /**
     * initComponent must run before initComponentValue, because it loads the group that
     * initComponentValue displays.
     */
    protected boolean _onCreate(Bundle savedInstanceState) {
        if(super._onCreate(savedInstanceState)) {
            setContentView(R.layout.changegroup_introduction);
            initComponent();
            initEvent();
            initComponentValue();
            return true;
        }
        return false;
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        noticeText = (EditText) findViewById(R.id.group_introduction_text);
        currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
        setActivityTitle("讨论组的主题");
        rightBtn.setText("保存");
        // Without a "gid" extra, gid keeps its default of 0.
        if(getIntent().getExtras().containsKey("gid")){
            gid = getIntent().getExtras().getLong("gid");
        }
        group = GlobalVariable.getInstance().findGroupByGid(gid);

        noticeText.addTextChangedListener(textWatcher);

        // The dialog is created once and reused. It can be cancelled, and once hidden, neither the
        // callback nor the timeout takes the success or failure path.
        init_dialog = new ProgressDialog(this);
        init_dialog.setMessage("正在修改，请稍候...");
        init_dialog.setIndeterminate(true);
        init_dialog.setCancelable(true);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        if(group != null){
            noticeText.setText(TextHelper.getFliteStr(group.getNotice()));
        }
    }

    /**
     * 群消息回调函数
     */
    @Override
    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr){
        // The dialog is only shown after rightBtnHandle has set notice, so the isShowing check
        // ensures notice is not null before equals runs.
        if(init_dialog != null && init_dialog.isShowing() && notice.equals(modifystr)){
            init_dialog.cancel();
            ToastUtils.display(this, "修改成功");
            // Drops the pending timeout so that it cannot report a result after this success.
            handler.removeMessages(1);
            if(group != null){
                group.setNotice(notice);
            }
            finish();
        }
        // Runs on every group-info change, even one that does not match, reloading the field from
        // the cached group.
        initComponentValue();
    }

    @Override
    protected void rightBtnHandle() {
        if(IMSGlobalVariable.getInstance().isOnline()){
            notice = noticeText.getText().toString();
            // Text equal to the cached notice closes the screen without sending anything.
            if(group != null && notice.equals(group.getNotice())){
                finish();
            } else{
                if(init_dialog != null){
                    init_dialog.show();
                }
                // For example, gid 42 gives the key "42," plus the group type; the handler builds
                // the same string to check it.
                IMSGlobalVariable.getInstance().getFackBackList().add(gid+","+ChatGroup.getDiscussionGroupType());
                ImsSendGroupCommand.getInstance().sendModifyGroupNotice(gid, ChatGroup.getDiscussionGroupType(), notice);
                // Message 1 fires after 12000 ms, which is 12 seconds, unless the success callback
                // removes it first.
                handler.sendEmptyMessageDelayed(1, 12000);
            }
        } else {
            ToastUtils.display(DiscussionNoticeActivity.this, "修改失败");
            ImsSendCommand.getInstance().sendDoReconnectLogin();
        }

    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            currentSignNumText.setText(String.valueOf(s.length()));
        }

    };

    /**
     * Timeout path: a key still in the pending list means no reply arrived, so it is removed and
     * reported as a failure. A missing key with the dialog still showing is taken as success.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(IMSGlobalVariable.getInstance().getFackBackList().contains(gid+","+ChatGroup.getDiscussionGroupType())){
                IMSGlobalVariable.getInstance().getFackBackList().remove(gid+","+ChatGroup.getDiscussionGroupType());
                if(init_dialog != null && init_dialog.isShowing()){
                    init_dialog.cancel();
                    // No toast is shown while the activity is finishing.
                    if(!DiscussionNoticeActivity.this.isFinishing()){
                        ToastUtils.display(DiscussionNoticeActivity.this, "修改失败");
                    }
                }
            } else {
                if(init_dialog != null && init_dialog.isShowing()){
                    init_dialog.cancel();
                    if(group != null){
                        group.setNotice(notice);
                    }
                    if(!DiscussionNoticeActivity.this.isFinishing()){
                        ToastUtils.display(DiscussionNoticeActivity.this, "修改成功");
                    }
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The dialog is closed before destruction so it does not outlive this activity's window.
        if(init_dialog != null){
            init_dialog.cancel();
        }
        super.onDestroy();
    }
}
