package com.nd.android.u.weibo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nd.android.u.oap.zxedu.R;

/**
 * The message centre: hosts TweetMessageFragment (the @我的, 评论 and 赞 tabs) under a title bar
 * whose back button closes it.
 */
public class TweetMessageActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_message);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
