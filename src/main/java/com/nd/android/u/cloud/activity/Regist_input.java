/*
 * Takes a phone number, passes it to uapCom.sendCode in a background task, and on success opens
 * Regist_check with the number in the "phone" extra. A line of explanatory text ends in the
 * agreement text, which is styled as a clickable, coloured, white-backed link. onClick validates
 * the number on the UI thread first, so SendCheckCode is only started for a non-empty number that
 * passes Utils.CheckIsMobileNum.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.ui.base.CustomClickableSpan;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.communication.uapCom;
import com.nd.rj.common.util.ProgressTask;

public class Regist_input extends Activity implements View.OnClickListener {
	
	private EditText etInputPhone;
	private TextView tvExplain2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_input);
		etInputPhone = (EditText) findViewById(R.id.etInputPhone);
		tvExplain2 = (TextView) findViewById(R.id.tvExplain2);

		findViewById(R.id.header_left_view).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);

		((TextView) findViewById(R.id.header_title)).setText(R.string.regist_first);

		String explain = getString(R.string.regist_explain2) + " ";
		String protocol = getString(R.string.zx_protocol);
		
		// All three spans cover the same range: from the end of the explain text, including its
		// added space, to the end of the builder. That range is exactly the protocol text.
		SpannableStringBuilder buidler = new SpannableStringBuilder(explain + protocol);
		buidler.setSpan(new CustomClickableSpan(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToastUtils.display(Regist_input.this, "点击协议跳转");
			}
		}), explain.length(), buidler.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		buidler.setSpan(
			new ForegroundColorSpan(getResources().getColor(R.color.zx_blue)), 
			explain.length(), buidler.length(),
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE
		);
		buidler.setSpan(new BackgroundColorSpan(Color.WHITE), explain.length(),
				buidler.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvExplain2.setText(buidler);
		// LinkMovementMethod is what lets taps on the clickable span reach its listener; without
		// it the span would only be styled.
		tvExplain2.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_view:
			finish();
			break;
		case R.id.next:
			// Empty input is reported before the format check, so each case gets its own toast.
			String phone = etInputPhone.getText().toString().trim();
			if(TextUtils.isEmpty(phone))
			{
				ToastUtils.display(this, R.string.regist_input_phone_null);
				return;
			}
			if(!Utils.CheckIsMobileNum(phone))
			{
				ToastUtils.display(this, R.string.regist_input_phone_err);
				return;
			}
			new SendCheckCode(this, R.string.wait,phone).execute();//发送验证码
			break;

		default:
			break;
		}
	}
	
	private class SendCheckCode extends ProgressTask {
		
		private String mPhone;
		
		public SendCheckCode(Context context, int resId ,String phone) {
			super(context, resId);
			mPhone = phone;
		}
		
		@Override
		protected void doSuccess() {
			Intent intent = new Intent(Regist_input.this, Regist_check.class);
			intent.putExtra("phone", mPhone);
			startActivity(intent);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The sendCode return value is returned unchanged as the task result, with the
			// inherited mErrorMsg passed along to it.
			return uapCom.getInstance(mContext).sendCode(mPhone, mErrorMsg);
		}
		
	}

}
