/*
 * Screen shown after an identity is activated. It names the unit and identity that succeeded and
 * lists the user's other unbound identities. On first creation it reads the OapUser and UserInfo
 * from the Intent and fetches the list with GetUnbindList. After recreation it restores all three
 * from the Bundle and rebuilds the list without a network call. Tapping a listed identity reopens
 * ActiveIdentity for it and finishes this screen. The finish button logs in with the stored
 * UserInfo, and the Back key clears the current user and configuration in GlobalVariable.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapUnBindList;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.PreRegisterCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.LoginTask;
import com.nd.android.u.cloud.ui.adapter.ActiveIdentityAdpater;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;

public class ActiveIdentitySuccess extends Activity implements LoginTask.TaskCallback
{
    /**
     * Stays null until GetUnbindList gets a list or saved state restores one; setAdapter treats
     * null the same as empty.
     */
    private ArrayList<OapUser> mOapList;
    private OapUser user;
    private UserInfo mUserInfo;

    private TextView tvActiveSuccess, tvActiveOther;
    private ListView lvOtherAccount;
    private ActiveIdentityAdpater identityAdapter;

    /*
     * (non-Javadoc)
     * @see com.nd.android.u.cloud.ui.base.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_identity_success);
        tvActiveSuccess = (TextView) findViewById(R.id.tvActiveSuccess);
        tvActiveOther = (TextView) findViewById(R.id.tvActiveOther);
        lvOtherAccount = (ListView) findViewById(R.id.lvOtherAccount);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.active_identity);
        if (savedInstanceState == null)
        {
            user = (OapUser) getIntent().getSerializableExtra("oapuser");
            mUserInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
            new GetUnbindList(this, R.string.wait).execute();
        }
        else
        {
            user = (OapUser) savedInstanceState.getSerializable("oapuser");
            mUserInfo = (UserInfo) savedInstanceState.getSerializable("userinfo");
            // Restoring the saved list avoids repeating the unbound-list request after recreation.
            mOapList = (ArrayList<OapUser>) savedInstanceState.getSerializable("oaplist");
            setAdapter();
        }
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Logs in with the stored UserInfo; this activity is the callback, whose
                // doAfterSuccess finishes the screen.
                new LoginTask(ActiveIdentitySuccess.this, R.string.wait, mUserInfo, ActiveIdentitySuccess.this)
                        .execute();
            }
        });
        lvOtherAccount.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The OapUser is read from the row view's tag under R.id.tag_second, not looked up
                // in mOapList by position.
                OapUser user = (OapUser) view.getTag(R.id.tag_second);
                Intent intent = new Intent(ActiveIdentitySuccess.this, ActiveIdentity.class);
                // needBack false hides ActiveIdentity's back button, and hideUnActive is left
                // unset so "later" stays visible. This screen then finishes so it is not left on
                // the stack.
                intent.putExtra("needBack", false);
                intent.putExtra("oapuser", user);
                intent.putExtra("userinfo", mUserInfo);
                startActivity(intent);
                finish();
            }
        });
        // With the header back button hidden, the user leaves through the finish button or the
        // Back key handled in onKeyDown.
        findViewById(R.id.header_left_view).setVisibility(View.GONE);

        String name = user.getUnitName() + "【" + OapUser.getIdentityByType(user.getType()) + "】";
        tvActiveSuccess.setText(String.format(getString(R.string.active_success), name));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("oapuser", user);
        outState.putSerializable("oaplist", mOapList);
        outState.putSerializable("userinfo", mUserInfo);
    }

    private class GetUnbindList extends ProgressTask
    {

        public GetUnbindList(Context context, int resId)
        {
            super(context, resId);
        }

        @Override
        protected void doSuccess()
        {
            setAdapter();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                // A null response leaves mOapList unchanged but still returns 0, so setAdapter
                // then hides the list.
                OapUnBindList unBindList = new PreRegisterCom(ActiveIdentitySuccess.this).getUnbindList();
                if (unBindList != null)
                {
                    mOapList = unBindList.getOapUserlist();
                }
            }
            catch (ComException e)
            {
                e.printStackTrace();
                // Any ComException makes the task return -1 without touching mOapList.
                return -1;
            }

            return 0;
        }

    }

    @Override
    public void doAfterSuccess()
    {
        finish();
    }

    private void setAdapter()
    {
        // An empty or missing list hides both the list and its heading text.
        if (mOapList == null || mOapList.size() == 0)
        {
            lvOtherAccount.setVisibility(View.GONE);
            tvActiveOther.setVisibility(View.GONE);
        }
        else
        {
            // The adapter is created once and reused whenever setAdapter runs again; the argument
            // 1 is passed as given.
            if (identityAdapter == null)
            {
                identityAdapter = new ActiveIdentityAdpater(ActiveIdentitySuccess.this, 1);
            }
            identityAdapter.setIdentityList(mOapList);
            lvOtherAccount.setAdapter(identityAdapter);
            // The heading takes the list size; for example, 3 other identities fills active_ohter
            // with 3.
            tvActiveOther.setText(String.format(getString(R.string.active_ohter), mOapList.size()));
            tvActiveOther.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first Back event (repeat count 0) is handled here. It nulls the current user
        // and the system configuration, then finishes. Repeated key events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            GlobalVariable.getInstance().setCurrentUser(null);
            GlobalVariable.getInstance().setSysconfiguration(null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
