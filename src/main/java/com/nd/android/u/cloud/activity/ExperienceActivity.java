/*
 * Lets the user pick a trial role (teacher, parent or student), hands the matching ExperienceType
 * code back to the calling screen as the "type" extra with RESULT_OK, and closes. The header's
 * left view just closes the page without setting a result.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

/**
 * 引导页-体验-选择用户登录
 */
public class ExperienceActivity extends Activity {
	
	/**
	 * 账号枚举
	 *
	 */
	public enum ACCOUNT {
		TEACHER("10000000001", "PASSWORD_PLACEHOLDER"),	// 教师
		PARENT("10000000002", "PASSWORD_PLACEHOLDER"),	// 家长
		STUDENT("910000000002", "PASSWORD_PLACEHOLDER");  // 学生
		
		/**
		 * Each constant pairs a fixed username with a password; the fields have package access, so
		 * classes in this package can read them directly.
		 */
		private ACCOUNT(String username, String password) {
			this.username = username;
			this.password = password;
		}
		String username;
		String password;
	}
	
	/**
	 * 体验类型
	 */
	public class ExperienceType {
		public static final int TEACHER = 0;				// 教师
		public static final int PARENT = 1;					// 家长
		public static final int STUDENT = 2;				// 学生
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experience);
		
		((TextView)findViewById(R.id.header_title)).setText("体验");
		findViewById(R.id.header_left_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Maps the clicked view to its ExperienceType code. An id that matches no case still returns
	 * RESULT_OK, but with an intent that has no "type" extra.
	 */
	public void doClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.tvTeacher:
			intent.putExtra("type", ExperienceType.TEACHER);
			break;
		case R.id.tvStudent:
			intent.putExtra("type", ExperienceType.STUDENT);
			break;
		case R.id.tvParent:
			intent.putExtra("type", ExperienceType.PARENT);
			break;
		default:
			break;
		}
		
		setResult(RESULT_OK, intent);
		finish();
	}
}
