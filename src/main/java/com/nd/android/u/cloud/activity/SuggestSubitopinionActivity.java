/*
 * Feedback screen that loads the current user's earlier suggestions into a list and lets them send
 * a new one of at most 140 characters. SetCtrl binds the views and length limits, and InitData
 * binds the adapter to m_suggestInfos and starts GetSuggestTask. The header's right button runs
 * SubmitOpint, which validates the text and starts SubmitTask. On success, SubmitTask clears the
 * inputs and starts another GetSuggestTask. Both tasks use the mUid read in InitData. They refill
 * the one list instance the adapter was built on, so that list is changed in place and never
 * replaced.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.SuggestManager;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.rj.common.suggest.SuggestPro;
import com.nd.rj.common.suggest.entity.SuggestInfo;
import com.nd.rj.common.suggest.view.SuggestListAdapter;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.R;

import java.util.ArrayList;

public class SuggestSubitopinionActivity extends HeaderActivity {
    protected TextView m_textViewHit;        //提示输入字符数
    protected EditText m_editSubMessage;    //提交主消息   blog
    protected EditText m_editConti;            //提交联系方式 
    protected ListView m_SuggestListView;    //建议列表（提交者自己的）
    protected ArrayList<SuggestInfo> m_suggestInfos = null;
    protected SuggestListAdapter m_suggestListAdapter = null;
    private long mUid = 0;
    /**
     * Shared by the input's LengthFilter, the remaining-count hint and the upper check in
     * SubmitOpint, so changing it moves all three together.
     */
    private static final int BLOG_MAX_LEN = 140;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.nd.android.u.oap.zxedu.R.layout.suggest_submitopinion);
        // SetCtrl has to run before InitData, because InitData sets the adapter on
        // m_SuggestListView, which is only looked up here.
        this.SetCtrl();
        this.InitData();
        this.initComponent();
        initEvent();
        titleText.setText("建议反馈");
        rightBtn.setText("提交");
        rightBtn.setVisibility(View.VISIBLE);
    }

    void SetCtrl() {
        m_textViewHit = (TextView) this.findViewById(com.nd.android.u.oap.zxedu.R.id.suggest_submitopinion_textViewHit);
        m_editSubMessage = (EditText) this.findViewById(com.nd.android.u.oap.zxedu.R.id.suggest_submitopinion_edtBlogId);
        m_editSubMessage.addTextChangedListener(this.textwatcher);
        m_editConti = (EditText) this.findViewById(com.nd.android.u.oap.zxedu.R.id.suggest_submitopinion_contactId);
        m_SuggestListView = (ListView) this.findViewById(com.nd.android.u.oap.zxedu.R.id.suggest_submitopinion_SuggestList);
        // Initial hint text; the watcher overwrites it with a live count after the first edit.
        m_textViewHit.setText(R.string.suggest_remain);
        m_editSubMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(BLOG_MAX_LEN)});
    }

    void InitData() {
        // 获取UID
        mUid = GlobalVariable.getInstance().getUid();
        if (null == m_suggestInfos) {
            m_suggestInfos = new ArrayList<SuggestInfo>();
        }
        // The list is emptied but kept as the same object, because the adapter holds this exact
        // instance and reads from it.
        m_suggestInfos.clear();

        if (null == m_suggestListAdapter) {
            m_suggestListAdapter = new SuggestListAdapter(this, m_suggestInfos);
        }

        m_SuggestListView.setAdapter(m_suggestListAdapter);
        new GetSuggestTask(this, R.string.suggest_downing).execute();

    }

    @Override
    public void rightBtnHandle() {
        this.SubmitOpint();
    }

    private boolean SubmitOpint() {
        boolean suggest = false;
        String strSuggest;
        strSuggest = m_editSubMessage.getText().toString().trim();
        // Trimming first means input of only spaces counts as empty and is rejected with a toast,
        // with no task started.
        if (strSuggest.length() < 1) {
            Toast.makeText(SuggestSubitopinionActivity.this, R.string.suggest_empty, Toast.LENGTH_LONG).show();

        } else if (strSuggest.length() > BLOG_MAX_LEN) {
            Toast.makeText(SuggestSubitopinionActivity.this, R.string.suggest_too_long, Toast.LENGTH_LONG).show();
            suggest = true;

        } else {
            new SubmitTask(this, R.string.suggest_uploading).execute();
            suggest = true;
        }

        return suggest;

    }


    /**
     * Downloads the suggestion list into its own mResult, so the adapter's list is only touched in
     * doSuccess rather than during the background call.
     */
    private class GetSuggestTask extends ProgressTask {
        private Context mCtx;
        private final ArrayList<SuggestInfo> mResult = new ArrayList<SuggestInfo>();

        public GetSuggestTask(Context ctx, int resId) {
            super(ctx, resId);
            mCtx = ctx;
        }

        @Override
        protected void doSuccess() {
            // Clear then addAll replaces the contents without swapping the instance the adapter
            // was built with; notifyDataSetChanged then redraws it.
            m_suggestInfos.clear();
            m_suggestInfos.addAll(mResult);
            m_suggestListAdapter.notifyDataSetChanged();
            SuggestManager.setSugguestPer(false);
        }

        @Override
        protected Integer doInBackground(Void... v) {
            // Fills a task-local list off the UI thread. doSuccess then copies it into m_suggestInfos
            // in place and tells the adapter to redraw.
            return SuggestPro.getInstance(SuggestSubitopinionActivity.this).getSuggestList(mCtx, Configuration.SUGGESTPRODID, mUid, mResult, true);
        }

    }

    private class SubmitTask extends ProgressTask {
        private Context mCtx;

        public SubmitTask(Context ctx, int resId) {
            super(ctx, resId);
            mCtx = ctx;
        }

        @Override
        protected void doSuccess() {
            Toast.makeText(SuggestSubitopinionActivity.this, R.string.suggest_success, Toast.LENGTH_LONG).show();
            m_editSubMessage.setText("");
            m_editConti.setText("");
            // Reloading after a successful submit is what makes the new entry appear in the list
            // below the input.
            new GetSuggestTask(mCtx, R.string.suggest_downing).execute();
        }

        @Override
        protected Integer doInBackground(Void... v) {
            // The text is read again here and sent as it stands in the field, not the trimmed copy
            // that SubmitOpint checked.
            String suggest = m_editSubMessage.getText().toString();
            return SuggestPro.getInstance(SuggestSubitopinionActivity.this).addNewSuggest(mCtx, mUid, Configuration.SUGGESTPRODID, Configuration.SUGGESTPRODNAME, suggest);
        }

    }

    private TextWatcher textwatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            int ilen;
            // Remaining characters equal the limit minus the current length; with 30 characters
            // typed the hint gets 140 − 30 = 110. The LengthFilter keeps the text at or below 140,
            // so the count runs from 140 down to 0.
            ilen = BLOG_MAX_LEN - m_editSubMessage.getText().toString().length();
            String desc = String.format(getString(R.string.suggest_sns_count_hint), ilen);
            m_textViewHit.setText(desc);
        }

    };

}
