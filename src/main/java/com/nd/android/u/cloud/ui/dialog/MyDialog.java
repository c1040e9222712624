package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Base of the app's small edit and confirm dialogs: a titled AlertDialog whose content
 * (getView) and buttons (setListener) the subclass supplies; both are built (again) when the
 * dialog is first created.
 */
public abstract class MyDialog extends AlertDialog.Builder {
	protected Context context;
	protected String title;
	protected String value;
	private boolean built;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, String title, String value) {
		this(context);
		this.title = title;
		this.value = value;
		setTitle(title);
	}

	/** Puts the content (a view or a message) into the dialog. */
	public abstract void getView();

	/** Puts the buttons into the dialog. */
	public abstract void setListener();

	@Override
	public AlertDialog create() {
		if (!built) {
			built = true;
			getView();
			setListener();
		}
		return super.create();
	}
}
