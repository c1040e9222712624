/*
 * Shows a two-item wheel for choosing a gender label and reports the choice through a callback.
 * The constructor stores the current label and the callback. onCreate builds the wheel from
 * genders and preselects the current label. Confirm compares the selection with the stored label
 * and then dismisses the dialog.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.wheel.ArrayWheelAdapter;
import com.nd.android.u.wheel.WheelView;

public class DlgSetGender extends Dialog {

	private Button m_btnCancel;
	private Button m_btnConfirm;
	private WheelView wheelGenger;
	
	private String[] genders ={"男","女"};
	private String mGender;
	
	private Context m_contex;
	private OnDlgSetGenderDismiss mOnDlgSetGenderDismiss;

	public interface OnDlgSetGenderDismiss {
		public void notifyDlgSetGenderDismiss(String gender);
	}

	public DlgSetGender(Context context, int Resid ,String gender ,OnDlgSetGenderDismiss onDlgSetGenderDismiss) {
		super(context, Resid);
		this.mGender = gender;
		this.m_contex = context;
		this.mOnDlgSetGenderDismiss= onDlgSetGenderDismiss;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_set_gender);

		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnConfirm = (Button) findViewById(R.id.button_confirm);
		m_btnCancel.setOnClickListener(clickListener);
		m_btnConfirm.setOnClickListener(clickListener);

		wheelGenger = (WheelView) findViewById(R.id.wheel_gender);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(m_contex,genders);
		
		wheelGenger.setViewAdapter(adapter);
		// mGender must be non-null here; "女" selects item 1, and any other value selects item 0.
		wheelGenger.setCurrentItem(mGender.equals("女")?1:0);
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.button_cancel:
				DlgSetGender.this.dismiss();
				break;
			case R.id.button_confirm:
				GetGender();
				break;
			}
		}
	};
	
	private void GetGender() {

		// The wheel index maps directly into genders, so items 0 and 1 map to the two labels in
		// array order.
		String  gender = genders[wheelGenger.getCurrentItem()];
		
		// The callback fires only when the selection differs from the starting label, so
		// confirming an unchanged choice just closes the dialog.
		if(mOnDlgSetGenderDismiss!=null&&!gender.equals(mGender)) {
			mOnDlgSetGenderDismiss.notifyDlgSetGenderDismiss(gender);
		}
		this.dismiss();
	}
}
