/*
 * Builds the long-press menu on a message record as a three-item list. Positions 0 and 2 post the
 * record to the handler as what 3 and what 4, and position 1 copies its text to the clipboard. The
 * two-argument constructor supplies the record and the handler that the item listener reads at
 * click time.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.weibo.R;

/**
 * 留言长按dialog .
 */
public class NoteRecordDialog extends AlertDialog.Builder {

	private ClipboardManager cm;
	private Context context;
	/**
	 * Index order is what the switch in registEvent relies on.
	 */
	protected final CharSequence[] items = { "删除消息","复制消息","重发消息" };
	protected MessageInfo messageinfo;
	protected Handler handler;

	public NoteRecordDialog(Context context) {
		super(context);
		this.context = context;
		registEvent();
	}

	public NoteRecordDialog(Context context, MessageInfo messageinfo,
			Handler handler) {
		this(context);
		// context is also set by the single-argument constructor, and the copy item needs it.
		this.context = context;
		this.messageinfo = messageinfo;
		this.handler = handler;
		registEvent();
	}

	public void registEvent() {
		this.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// While the recent contact list is null, none of the three items does anything.
				if (RecentContacts.getInstance().getRecentContactList() != null) {
					switch (item) {
					case 0:
						Message msg1 = new Message();
						msg1.obj = messageinfo;
						msg1.what = 3;
						handler.sendMessage(msg1);
						dialog.dismiss();
						break;
					case 1:
						// The clipboard service is looked up on the first copy and kept in cm
						// after that.
						if (cm == null) {
							cm = ((ClipboardManager) context
									.getSystemService("clipboard"));
						}
						// A missing record copies an empty string.
						cm.setText(messageinfo != null ? messageinfo.getMsg()
								: "");
						dialog.dismiss();
						break;
					case 2:
						Message msg2 = new Message();
						msg2.obj = messageinfo;
						msg2.what = 4;
						handler.sendMessage(msg2);
						
						dialog.dismiss();
						break;
					}
				}
			}
		});
		this.setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
}
