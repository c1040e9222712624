/*
 * Shows a welcome line for the account just registered and, when the finish button is pressed,
 * hands the user to LoginManager.LoginSuccessToNext. The UserInfo and phone come from
 * Regist_check's "postuser" and "phone" extras, or from the saved-instance bundle after
 * recreation. onSaveInstanceState writes them back under the same keys.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.helper.LoginTask;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.entity.UserInfo;

public class Regist_finish extends Activity implements View.OnClickListener, LoginTask.TaskCallback {
	
	private TextView tvWelcome;
	private String mPostPhone;
	private UserInfo mUser;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_finish);
		
		if(savedInstanceState != null)
		{
			mUser = (UserInfo)savedInstanceState.getSerializable("postuser");
			mPostPhone = savedInstanceState.getString("phone");
		}
		else
		{
			mUser = (UserInfo)getIntent().getSerializableExtra("postuser");
			mPostPhone = getIntent().getStringExtra("phone");
		}
		
		tvWelcome = (TextView) findViewById(R.id.tvWelcome);

		// The header back control is hidden; only the finish button gets a click listener.
		findViewById(R.id.header_left_view).setVisibility(View.GONE);
		findViewById(R.id.finish).setOnClickListener(this);

		((TextView) findViewById(R.id.header_title)).setText(R.string.regist_third);

		String weltemp = getString(R.string.regist_success) + " ";
		String mPostName = mUser.getUserNickName();
		// The nickname and the phone are coloured, but the label between them is not; e.g. a
		// 3-character name and a 10-character label put the spans at 0 to 3 and from 13 to the
		// end.
		String welcome = mPostName + weltemp + mPostPhone;

		SpannableStringBuilder builder = new SpannableStringBuilder(welcome);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zx_blue)), 
				0, mPostName.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zx_blue)), 
				mPostName.length()+weltemp.length(), welcome.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvWelcome.setText(builder);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("postuser", mUser);
	    outState.putString("phone", mPostPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
		    // LoginSuccessToNext receives a mutable builder holding "1" rather than a plain
		    // string.
		    StringBuilder isFirst = new StringBuilder();
            isFirst.append("1");
			LoginManager.LoginSuccessToNext(Regist_finish.this, mUser, isFirst);
			break;

		default:
			break;
		}
	}

	/**
	 * Implements LoginTask.TaskCallback by closing this screen.
	 */
	@Override
	public void doAfterSuccess() {
		finish();
	}
}
