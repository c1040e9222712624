/*
 * Offers two delete actions for recent conversations and refreshes notifications afterwards. Item
 * 0 removes one contact from the recent list and clears its unread messages. Item 1 empties the
 * whole message queue and the recent list. Both items signal the optional handler. Once the recent
 * list exists, the notification broadcast and the notification type callback run after the switch
 * for any item, so the status bar matches the new unread state.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.weibo.R;

/**
 * 联系人删除弹出对话框
 */
public class ContactHandlerDialog extends AlertDialog.Builder
{
	protected final CharSequence[] items = {"删除消息", "删除所有消息"};
	protected Contact contact;
	protected Handler recenthandler;

	public ContactHandlerDialog(Context context) 
	{
		super(context);
	}
	
	public ContactHandlerDialog(Context context, Contact contact, Handler handler) 
	{
		this(context);
		this.contact = contact;
		this.recenthandler = handler;
		this.registEvent();
	}
	
	public void registEvent()
	{
		this.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// A null recent list returns before the notification update as well.
				if(RecentContacts.getInstance().getRecentContactList() == null)
				{
					return;
				}
				switch (item)
				{
					case 0: // 删除消息
						RecentContacts.getInstance().removeRecentContact(contact);
						MessageQueue.getInstance().clearUnReadMsg(contact);
						if(recenthandler != null)
						{
							Message msg = recenthandler.obtainMessage();
							recenthandler.sendMessage(msg);
						}
						dialog.dismiss();
						break;
					case 1: // 删除所有消息
						// Clears every queued message, not only this contact's, and then clears
						// the recent list.
						MessageQueue.getInstance().clear();
						RecentContacts.getInstance().clearList(true);
						if(recenthandler != null)
						{
							Message msg = recenthandler.obtainMessage();
							recenthandler.sendMessage(msg);
						}
						dialog.dismiss();
						break;
					default:
						break;
				}
				//更新通知栏
				SendBroadcastMsg.getInstance().sendNotifyMsg();
				NotificationMsg.getInstance().callbackSetNotiType();
			}
	    });
		
		this.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
    			dialog.dismiss();
    		}	    			
		});	
	}
}
