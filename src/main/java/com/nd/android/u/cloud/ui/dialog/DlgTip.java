/*
 * Shows a two-button prompt whose title, text and button labels are fixed at construction and
 * filled into the layout in onCreate. Either button first dismisses the dialog and then reports
 * which button it was to the listener, if one is set.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.u.oap.zxedu.R;

/**
 * Asks a question with two answers. The listener gets 0 for the confirming answer (the right
 * button) and 1 for the other (the left button).
 */
public class DlgTip extends Dialog {

	public interface OnDlgTipDismissListener {
		public void getTipResult(int iResult);
	}

	private final String m_strTitle;
	private final String m_strContent;
	private final String m_strCancel;
	private final String m_strConfirm;
	private OnDlgTipDismissListener m_DismissListener;

	/**
	 * Resid is the theme passed on to Dialog.
	 */
	public DlgTip(Context context, String strTitle, String strContent, String strCancel, String strConfirm, int Resid) {
		super(context, Resid);
		m_strTitle = strTitle;
		m_strContent = strContent;
		m_strCancel = strCancel;
		m_strConfirm = strConfirm;
	}

	public void setOnAfterDismissListener(OnDlgTipDismissListener DismissListener) {
		m_DismissListener = DismissListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_tip);
		((TextView) findViewById(R.id.dlg_title)).setText(m_strTitle);
		((TextView) findViewById(R.id.text_value)).setText(m_strContent);
		Button cancel = (Button) findViewById(R.id.button_cancel);
		Button confirm = (Button) findViewById(R.id.button_ok);
		cancel.setText(m_strCancel);
		confirm.setText(m_strConfirm);
		cancel.setOnClickListener(clickListener);
		confirm.setOnClickListener(clickListener);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
			if (m_DismissListener != null) {
				// The result comes from the clicked view's id: button_ok gives 0, and any other
				// button, here button_cancel, gives 1.
				m_DismissListener.getTipResult(v.getId() == R.id.button_ok ? 0 : 1);
			}
		}
	};
}
