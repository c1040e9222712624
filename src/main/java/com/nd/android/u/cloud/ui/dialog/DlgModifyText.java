/*
 * Single-field edit dialog: the caller passes a text type, title, hint, initial value and theme,
 * and registers a listener that receives the entered text when Save succeeds. Type 0 switches the
 * field to a numeric keyboard, type 1 checks the text against an email-style pattern, and other
 * types accept any non-blank text. Views and click handling are wired in onCreate. Reset clears
 * the field, and Cancel closes without calling back.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.oap.zxedu.R;

import java.util.regex.Pattern;

public class DlgModifyText extends Dialog {
	private int m_iTextType = -1;
	private String m_strDlgTitle;
	private String m_strHint;
	private String m_strDefaultValue;
	private TextView m_tvTitle;
	private Button m_btnCancel;
	private Button m_btnReset;
	private Button m_btnSave;
	private boolean m_bNum;
	
	private EditText m_etTextValue;
	private Context m_context;

	public interface OnDlgModifyTextDismissListener {
		void GetTextValue(String strValue);
	}

	private OnDlgModifyTextDismissListener m_DismissListener;
	public void setOnAfterDismissListener(OnDlgModifyTextDismissListener dismissListener) {
		m_DismissListener = dismissListener;
	}

	public DlgModifyText(Context context,int iTextType, String strDlgTitle,
			String strHint, String strDefaultVaule, int Resid) {
		super(context, Resid);
		m_context = context;
		m_iTextType = iTextType;
		m_strDlgTitle = strDlgTitle;
		m_strHint = strHint;
		m_strDefaultValue = strDefaultVaule;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_modify_text);
		
		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnSave = (Button) findViewById(R.id.button_ok);
		m_btnReset = (Button) findViewById(R.id.button_reset);

		m_btnCancel.setOnClickListener(clickListener);
		m_btnSave.setOnClickListener(clickListener);
		m_btnReset.setOnClickListener(clickListener);

		m_tvTitle = (TextView) findViewById(R.id.dlg_title);
		m_tvTitle.setText(m_strDlgTitle);

		m_etTextValue = (EditText) findViewById(R.id.text_value);
		m_etTextValue.setHint(m_strHint);

		if (0 == m_iTextType) {
			m_etTextValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		// The cursor goes after the prefilled text, so typing appends to it.
		if (!TextUtils.isEmpty(m_strDefaultValue)) {
			m_etTextValue.setText(m_strDefaultValue);
			m_etTextValue.setSelection(m_strDefaultValue.length());
		}
	}

	/**
	 * Passes the untrimmed text: the blank check trims, but the listener receives leading and
	 * trailing spaces as typed.
	 */
	private void getValueAndDismiss() {
		m_DismissListener.GetTextValue(m_etTextValue.getText().toString());
		dismiss();
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_cancel:
				dismiss();
				break;
			case R.id.button_reset:
				m_etTextValue.setText("");
				break;
			case R.id.button_ok:
				// Whitespace-only input counts as empty and shows the hint toast instead of
				// saving.
				if (0 < m_etTextValue.getText().toString().trim().length()) {
					if (1 == m_iTextType) {
						// Only lowercase letters, digits and . _ - are accepted before @, then one
						// or more labels each ending in a dot, then a final part of two or three
						// lowercase letters; any uppercase letter makes the match fail.
						String regex = "^[0-9a-z._-]+@(([0-9a-z]+)[.])+[a-z]{2,3}$";
						Pattern p = Pattern.compile(regex);
						if (!p.matcher(m_etTextValue.getText().toString()).matches()) {
							Toast.makeText(m_context,
									"请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
						} else {
							getValueAndDismiss();
						}
					} else {
						// With no listener set, Save does nothing for non-email types and the
						// dialog stays open.
						if (null != m_DismissListener) {
							getValueAndDismiss();
						}
					}
				} else {
					// The hint text forms the start of the warning toast, followed by a fixed
					// suffix.
					Toast.makeText(m_context, m_strHint+"后再保存", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
