/*
 * One row of the recent conversation list, built once from recent_item and refilled for each
 * contact by initComponentValue. Filling sets the name from getName, a face chosen by contact
 * type, a preview of the last cached message, the contact's time and the unread count from
 * MessageQueue. The bound contact is kept in a field, and the face click listener set in the
 * constructor reads that field. A tap therefore goes to the platform's face listener, if one is
 * registered, with whichever contact was bound last.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.weibo.R;

/**
 * A row of the recent conversations: the face (a tap goes to the host's face listener), the
 * name, the last message, its time and the count of unread messages.
 */
public class RecentContactView extends LinearLayout {
	private final ImageView faceImg;
	private final TextView nameText;
	private final TextView msgText;
	private final TextView timeText;
	private final TextView countText;
	/**
	 * Null until the first bind; until then a tap on the face does nothing.
	 */
	private Contact contact;

	public RecentContactView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.recent_item, this, true);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		nameText = (TextView) findViewById(R.id.user_item_tx_name);
		msgText = (TextView) findViewById(R.id.user_item_tx_msg);
		timeText = (TextView) findViewById(R.id.user_item_tx_time);
		countText = (TextView) findViewById(R.id.user_item_tx_msgcount);
		faceImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contact != null && NdChatCommplatform.getFaceOnClickListener() != null) {
					NdChatCommplatform.getFaceOnClickListener().recentContactFaceOnClick(getContext(), contact);
				}
			}
		});
	}

	public void initComponentValue(Contact contact) {
		this.contact = contact;
		nameText.setText(getName(contact));
		switch (contact.getType()) {
		case Contact.FRIENDTYPE:
			// Friends load a head image by fid, and system and app contacts get fixed drawables.
			// Every other type falls to the group face.
			SimpleHeadImageLoader.display(faceImg, contact.getFid());
			break;
		case Contact.SYSTEMMSGTYPE:
			faceImg.setImageResource(com.nd.android.u.oap.zxedu.R.drawable.system_msg);
			break;
		case Contact.APPTYPE:
			faceImg.setImageResource(com.nd.android.u.oap.zxedu.R.drawable.default_appicon);
			break;
		default:
			faceImg.setImageResource(com.nd.android.u.oap.zxedu.R.drawable.group_face);
			break;
		}
		ImsMessage msg = LastMessageCache.getInstance().getLastMessage(contact);
		if (msg == null) {
			msgText.setText("");
		} else if (msg.getType() == 20480) {
			msgText.setText("[语音]");
		} else {
			msgText.setText(Smileyhelper.getInstance().getHtml(AnalyMessageHelper.getInstance().getCopyTextContent(msg)));
		}
		// A null time leaves the field blank instead of being formatted.
		timeText.setText(contact.getTime() == null ? "" : TimeUtils.parseDate(contact.getTime(), 1));
		int count = MessageQueue.getInstance().getMessageCount(contact);
		countText.setText(String.valueOf(count));
		// The count is written every time but hidden at zero, e.g. 0 unread hides it and 3 unread
		// shows "3".
		countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** The conversation's name: the user, the group, the app, or the system messages. */
	public static String getName(Contact contact) {
		// Stays null for the cases that return early; only the department and class cases fill it.
		OapGroup group = null;
		switch (contact.getType()) {
		case Contact.FRIENDTYPE:
			return ObtainDetailProxy.getInstance().getUserName(contact.getFid());
		case Contact.GROUPTYPE:
		case Contact.DISCUSSIONTYPE:
			return ObtainDetailProxy.getInstance().getGroupNameByGid(contact.getGid());
		case Contact.DEPARTGROUPTYPE:
			group = GlobalVariable.getInstance().findGroupByDeptid(contact.getGid());
			break;
		case Contact.CLASSGROUPTYPE:
			group = GlobalVariable.getInstance().findGroupByClassGroup(contact.getGid());
			break;
		case Contact.APPTYPE:
			return ObtainDetailProxy.getInstance().getAppName(contact.getAppid(), contact.getCode());
		case Contact.SYSTEMMSGTYPE:
			return "系统消息";
		}
		// Department or class groups that are not found, and any type outside the cases, fall back
		// to the gid as text, e.g. gid 42 shows "42".
		return group == null ? String.valueOf(contact.getGid()) : group.getGroupName();
	}
}
