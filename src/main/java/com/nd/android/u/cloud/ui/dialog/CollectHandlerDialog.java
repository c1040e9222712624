/*
 * Shows a one-item list whose only action removes the given contact from the recent contacts list
 * and signals the handler so its owner can refresh. Only the three-argument constructor installs
 * the list and the cancel button. The one-argument constructor leaves the builder empty.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.weibo.R;

/**
 * 照片收藏弹出对话框
 */
public class CollectHandlerDialog extends AlertDialog.Builder
{
	protected final CharSequence[] items = {"移除收藏图片"}; //照片收藏弹出框显示内容
	protected Contact contact;
	protected Handler recenthandler;

	public CollectHandlerDialog(Context context) 
	{
		super(context);
	}
	
	public CollectHandlerDialog(Context context, Contact contact, Handler handler) 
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
				// When there is no recent contact list, the click does nothing and the dialog
				// stays open.
				if(RecentContacts.getInstance().getRecentContactList() == null)
				{
					return;
				}
				switch (item)
				{
					case 0: // 删除收藏图片
						RecentContacts.getInstance().removeRecentContact(contact);
						if(recenthandler != null)
						{
							// The message carries default fields, so the receiver reacts only to
							// its arrival.
							Message msg = recenthandler.obtainMessage();
							recenthandler.sendMessage(msg);
						}
						dialog.dismiss();
						break;

					default:
						break;
				}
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
