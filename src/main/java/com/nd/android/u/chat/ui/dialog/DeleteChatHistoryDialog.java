/*
 * Builds a confirm dialog for one conversation. Confirming runs deleteHistory, shows a toast and
 * dismisses; cancelling only dismisses. deleteHistory removes the stored records, choosing the
 * friend table or the group table by contact type. It then takes the contact out of the unread
 * queue, the contact queue, the last-message cache and the recent list, and finally broadcasts the
 * change and refreshes the notification type.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.weibo.R;

/**
 * Asks, then clears a conversation's history: its stored records, its messages shown and unread,
 * and its row in the recent list.
 */
public class DeleteChatHistoryDialog extends AlertDialog.Builder {
	private final Contact contact;

	public DeleteChatHistoryDialog(final Context context, Contact contact) {
		super(context);
		this.contact = contact;
		setTitle("清空聊天记录");
		setMessage("确定要清空聊天记录吗？");
		setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteHistory();
				ToastUtils.display(context, "聊天记录已清空");
				dialog.dismiss();
			}
		});
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void deleteHistory() {
		long uid = ChatConfiguration.mUid;
		// Sets the signed-in uid on the contact object that was passed in, before that contact is
		// used as the key for the calls below.
		contact.setUid(uid);
		// Only friend contacts use the friend record table; every other type goes to the group
		// table by its group key.
		if (contact.getType() == Contact.FRIENDTYPE) {
			ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecords(uid, contact.getFid());
		} else {
			ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteChatRecordByGroupKey(contact.getGroupKey(), uid);
		}
		MessageQueue.getInstance().clearUnReadMsg(contact);
		ContactQueue.getInstance().removeContactData(contact);
		// Stores null as the contact's last message; RecentContactView shows an empty preview when
		// the lookup returns null.
		LastMessageCache.getInstance().putMessage(contact, null);
		RecentContacts.getInstance().removeRecentContact(contact);
		SendBroadcastMsg.getInstance().sendNotifyMsg();
		NotificationMsg.getInstance().callbackSetNotiType();
	}
}
