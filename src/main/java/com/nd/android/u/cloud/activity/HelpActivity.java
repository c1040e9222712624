/*
 * Help screen with entries for feedback and for a manual update check. A "new version" badge is
 * shown when a stored flag is true and the stored version name equals the installed app's version
 * name. The update check reports back through myHandler; on what == 1 it shows the badge, stores
 * the flag and version name, and broadcasts a completion notice.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.helper.GetNewVersionProgress;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

/**
 * 帮助
 * 
 */
public class HelpActivity extends HeaderActivity {
    private TextView newver_image = null;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // The layout and listeners are set up before the base _onCreate runs, and that result is
        // returned as this method's result.
        setContentView(R.layout.help);
        initComponent();
        initEvent();
        setActivityTitle("帮助");
        return super._onCreate(savedInstanceState);
    }

    /**
     * initComponentValue is rerun on every start.
     */
    public void onStart() {
        super.onStart();
        initComponentValue();
    }

    @Override
    protected void initComponent() {
        // The badge view is looked up before the base initComponent runs.
        newver_image = (TextView) findViewById(R.id.newver_image);
        super.initComponent();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The badge state is decided once here from preferences; later it changes only through
        // myHandler.
        if (this.isNewVersion()) {
            newver_image.setVisibility(View.VISIBLE);
        } else {
            newver_image.setVisibility(View.GONE);
        }

        // 建议与反馈
        findViewById(R.id.help_suggestsubitopinion_layout).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                goTo(SuggestSubitopinionActivity.class);
            }
        });
        findViewById(R.id.help_update_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The check is handed this activity's handler so that its result returns to
                // myHandler.
                GetNewVersionProgress upgrade = new GetNewVersionProgress(HelpActivity.this, myHandler,
                        R.string.check_version);
                upgrade.Execute();
            }
        });
    }

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only what == 1 has an effect; all other codes are ignored.
            case 1:
                newver_image.setVisibility(View.VISIBLE);
                saveNewVersion();
                SendBroadcastMsg.getInstance().sendNotifyProcessComplete(3011);
                break;
            default:
                break;

            }
        }
    };

    /**
     * Both parts must hold: the flag is true and the stored name equals the installed version
     * name. After the app is upgraded the names differ, so the badge stays hidden until a new
     * check finds an update.
     */
    private boolean isNewVersion() {
        if (SharedPreferenceHelper.getInstance(this).loadBooleanKey("version_code", false)
                && SharedPreferenceHelper.getInstance(this).loadKey("versionname")
                        .equals(PubFunction.getAppVersionName(this))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flag and the current version name are stored together, so isNewVersion ties the badge to
     * the version the check ran under.
     */
    private void saveNewVersion() {
        SharedPreferenceHelper.getInstance(this).saveBooleanKey("version_code", true);
        SharedPreferenceHelper.getInstance(this).saveKey("versionname", PubFunction.getAppVersionName(this));
    }
}
