/*
 * Screen where a user confirms one unbound organisation identity by entering a real name. Its
 * state comes from the Intent on first creation and from the saved Bundle after recreation, under
 * the same keys that onSaveInstanceState writes. That state is the OapUser to activate, the login
 * UserInfo, and the needBack and hideUnActive display flags. Activating runs ActiveTask, which
 * joins the unbound unit, then switches the user's identity, and on success opens
 * ActiveIdentitySuccess. The "later" button instead logs in with the existing UserInfo through
 * LoginTask. Both paths end by calling StackManager.closeActivitys.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.com.PreRegisterCom;
import com.nd.android.u.cloud.helper.LoginTask;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;

public class ActiveIdentity extends Activity implements android.view.View.OnClickListener, LoginTask.TaskCallback
{
    /**
     * When false, the header back button is hidden, so the user leaves only by activating or by
     * choosing later.
     */
    private boolean needBack;

    private OapUser user;

    private UserInfo mUserInfo;

    private TextView tvCheckIdentity;

    private EditText etInputName;

    private View back;

    private View noActive;

    /**
     * ActiveSelect passes true, which hides the "later" option. ActiveIdentitySuccess does not
     * pass it, so it defaults to false there.
     */
    private boolean hideUnActive;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_identity);
        if (savedInstanceState == null)
        {
            needBack = getIntent().getBooleanExtra("needBack", false);
            user = (OapUser) getIntent().getSerializableExtra("oapuser");
            mUserInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
            hideUnActive = getIntent().getBooleanExtra("hideUnActive", false);
        }
        else
        {
            needBack = savedInstanceState.getBoolean("needBack");
            user = (OapUser) savedInstanceState.getSerializable("oapuser");
            mUserInfo = (UserInfo) savedInstanceState.getSerializable("userinfo");
            hideUnActive = savedInstanceState.getBoolean("hideUnActive");
        }
        // The three init steps run after state is restored because initComponentValue reads
        // needBack, hideUnActive and user.
        initComponent();
        initComponentValue();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("needBack", needBack);
        outState.putSerializable("oapuser", user);
        outState.putSerializable("userinfo", mUserInfo);
        outState.putBoolean("hideUnActive", hideUnActive);
    }

    @Override
    protected void initComponent()
    {
        back = findViewById(R.id.header_left_view);
        noActive = findViewById(R.id.no_active);
        tvCheckIdentity = (TextView) findViewById(R.id.tvCheckIdentity);
        etInputName = (EditText) findViewById(R.id.etInputName);
    }

    @Override
    protected void initComponentValue()
    {
        ((TextView) findViewById(R.id.header_title)).setText(R.string.active_identity);
        if (needBack)
        {
            back.setVisibility(View.VISIBLE);
        }
        else
        {
            back.setVisibility(View.GONE);
        }
        if (hideUnActive)
        {
            noActive.setVisibility(View.GONE);
        }
        else
        {
            noActive.setVisibility(View.VISIBLE);
        }

        // For example, unit "X" with identity text "Y" gives "X【Y】", which is inserted into the
        // active_check_user format string.
        String name = user.getUnitName() + "【" + OapUser.getIdentityByType(user.getType()) + "】";
        tvCheckIdentity.setText(String.format(getString(com.nd.android.u.oap.zxedu.R.string.active_check_user), name));
    }

    @Override
    protected void initEvent()
    {
        back.setOnClickListener(this);
        findViewById(R.id.active).setOnClickListener(this);
        noActive.setOnClickListener(this);
        findViewById(R.id.tvModify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 修改密码
            case R.id.tvModify:
                startActivity(new Intent(this, JoinOrgActivity_modify_psw.class));
                break;

            // 激活
            case R.id.active:
                // The name is trimmed, so input made only of whitespace counts as empty and shows
                // a toast instead of starting the task.
                String name = etInputName.getText().toString().trim();
                if (TextUtils.isEmpty(name))
                {
                    ToastUtils.display(this, R.string.regist_input_name_null);
                }
                else
                {
                    new ActiveTask(this, R.string.wait, name).execute();
                }
                break;

            // 以后再说
            case R.id.no_active:
                // Skips activation and logs in with the stored UserInfo, passing this activity as
                // the TaskCallback.
                new LoginTask(this, R.string.wait, mUserInfo, this).execute();
                break;

            case R.id.header_left_view:
                finish();
                break;
        }
    }

    private class ActiveTask extends ProgressTask
    {
        private String mName;

        @Override
        protected void doSuccess()
        {
            // Copies the activated uid and unit id into UserInfo before handing it to the success
            // screen.
            mUserInfo.setOapUid(user.getUid());
            mUserInfo.setOapUnitId(user.getUnitid());
            Intent intent = new Intent(ActiveIdentity.this, ActiveIdentitySuccess.class);
            intent.putExtra("oapuser", user);
            intent.putExtra("userinfo", mUserInfo);
            startActivity(intent);
            // Stacked activities are closed only after the success screen has been started.
            StackManager.closeActivitys();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            boolean bReturn = false;
            try
            {
                // First joins the unbound unit with uid, unit id, identity type and the typed
                // name. Only when that returns true is the identity changed through OapAddOrgCom,
                // and that second result decides success.
                bReturn = new PreRegisterCom(mContext).joinUnBindUnit(user.getUid(), user.getUnitid(),
                        user.getType(), mName);
                if (bReturn)
                {
                    OapUnit unit = new OapUnit();
                    unit.setUid(user.getUid());
                    unit.setUnitid(user.getUnitid());
                    bReturn = new OapAddOrgCom().changeUserIden(unit);
                }
            }
            catch (ComException e)
            {

                // A ComException leaves bReturn false and appends the server's error text to the
                // inherited mErrorMsg.
                e.printStackTrace();
                mErrorMsg.append(e.getErrorMsg());
            }
            // Returns 0 when both calls succeed and -1 otherwise.
            return bReturn ? 0 : -1;
        }

        public ActiveTask(Context context, int resId, String name)
        {
            super(context, resId);
            mName = name;
        }

    }

    /**
     * LoginTask callback for the "later" path: it closes the stacked activities the same way a
     * successful activation does.
     */
    @Override
    public void doAfterSuccess()
    {
        StackManager.closeActivitys();
    }

}
