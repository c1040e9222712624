/*
 * Abstract base for group edit dialogs: it keeps a group id or user id and a list position for
 * subclasses, and its getView inflates the shared edit layout, prefills the value and puts the
 * cursor at the end.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.oap.zxedu.R;

public abstract class MyGroupDialog extends MyDialog {

	protected EditText edit;
	protected int gid;
	protected long uid;
	protected int position;
	protected ProgressDialog m_dialog;

	public MyGroupDialog(Context context) {
		super(context);
	}

	/**
	 * The overloads differ only in int gid versus long uid, so an argument of 5 picks this one and
	 * 5L picks the next; each leaves the other id at 0.
	 */
	public MyGroupDialog(Context context, int position, int gid, String title,
			String value) {
		super(context, title, value);
		this.gid = gid;
		this.position = position;
	}

	public MyGroupDialog(Context context, int position, long uid, String title,
			String value) {
		super(context, title, value);
		this.uid = uid;
		this.position = position;
	}

	@Override
	public void getView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.mydetail_modify, null);
		edit = (EditText) view.findViewById(R.id.mydetail_modify_edit);
		edit.setText(value);
		if (value != null && !value.equals("")) {
			edit.setSelection(value.length()); // 光标定位到文本末尾
		}
		setView(view);
		PubFunction.showKeyboard(context, edit);
	}

}
