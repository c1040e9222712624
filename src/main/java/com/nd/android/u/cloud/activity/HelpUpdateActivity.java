/*
 * About screen showing the installed version name and an explanation text, with links to the
 * feedback screen and the official website. It overrides onCreate directly and builds views,
 * values and listeners in that order. The version comes from PackageManager, looked up by the
 * package name held in GlobalVariable.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

/**
 * 关于软件
 * 
 */
public class HelpUpdateActivity extends HeaderActivity {
    private TextView versionnum_value; // 版本号
    private TextView feedback;// 建议反馈
    private TextView officialwebsite; // 官网
    /**
     * Holds the versionCode as a string at index 0 and versionName at index 1, or null when the
     * package lookup failed.
     */
    private String[] versionValue = null;
    protected final static String TAG = "HelpUpdateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpupdate);
        initComponent();
        initComponentValue();
        initEvent();

    }

    @Override
    protected void initComponent() {
        super.initComponent();
        versionnum_value = (TextView) findViewById(R.id.versionnum_value);
        feedback = (TextView) findViewById(R.id.feedback);
        officialwebsite = (TextView) findViewById(R.id.officialwebsite);

    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        titleText.setText(getString(R.string.about_software));
        rightBtn.setVisibility(View.GONE);

        // Only the name at index 1 is shown; when the lookup fails, the label keeps its layout
        // text.
        versionValue = getVersionCode();
        if (null != versionValue)
            versionnum_value.setText(versionValue[1]);// 获得版本号

        TextView tvhelpupdate_explain2 = (TextView) findViewById(R.id.helpupdate_explain1);
        tvhelpupdate_explain2.setText(getString(R.string.explain_cloud));

    }

    @Override
    public void initEvent() {
        super.initEvent();
        feedback.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                goTo(SuggestSubitopinionActivity.class);
            }
        });
        officialwebsite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the configured website URL in whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(Configuration.OFFICIALWEBSITE_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    /**
     * Looks up the package by the name stored in GlobalVariable, not by this context's own
     * package. If that name is not installed, it logs and returns null instead of a half-filled
     * array.
     */
    private String[] getVersionCode() {
        String[] version = new String[2];
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(GlobalVariable.getInstance().getPackagename(),
                    PackageManager.GET_CONFIGURATIONS);
            version[0] = pinfo.versionCode + "";
            version[1] = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, "versionCode no fond");
            version = null;
        }
        return version;
    }

}
