/*
 * Routes taps in the recent-contacts list by contact type. A tap on the avatar opens a profile or
 * a management screen. A tap on the row opens the conversation itself, or the app-message or
 * system-message list. A plain fid tap opens a profile, and goToToDoApp opens app settings. Each
 * handler builds an Intent and a Bundle, fills in the id extras for the type, and starts the
 * activity from the given context.
 */
package com.nd.android.u.chat.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.event.FaceOnClickListener;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.SystemMsgListActivity;
import com.nd.android.u.chat.ui.adapter.RecentContactAdapter;
import com.nd.android.u.cloud.activity.AppMessageListActivity;
import com.nd.android.u.cloud.activity.AppSettingActivity;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.helper.PubFunction;

public class FaceImgOnClickListenerImpl implements FaceOnClickListener {

	@Override
	public void recentContactFaceOnClick(Context mContext, Contact contact) {
		if (contact != null && mContext != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (contact.getType()) {
			// Type -1 is the system-message entry; it needs no extras.
			case -1:
				intent.setClass(mContext, SystemMsgListActivity.class);
				break;
			case 0:
				// The profile helper gets the fid directly, and the return skips building and
				// starting the shared intent below.
				PubFunction.toTweetProfileActivity(mContext, contact.getFid());
				return;
			case 1:
				intent.setClass(mContext, GroupManagerActivity.class);
				// A gid of 0 leaves the key out, so the manager screen gets no gid extra at all.
				if (contact.getGid() != 0) {
					bundle.putLong("gid", contact.getGid());
				}
				break;
			case 4:
				intent.setClass(mContext, DiscussionManagerActivity.class);
				if (contact.getGid() != 0) {
					bundle.putLong("gid", contact.getGid());
					// For discussions, grouptype 3 is sent only together with a nonzero gid.
					bundle.putInt("grouptype", 3);
				}
				break;
			case 2:
				intent.setClass(mContext, GroupManagerActivity.class);
				bundle.putLong("deptid", contact.getGid());
				break;
			case 3:
				intent.setClass(mContext, GroupManagerActivity.class);
				bundle.putLong("classid", contact.getGid());
				break;
			case 100:
				intent.setClass(mContext, AppMessageListActivity.class);
				// App entries put appid and code straight on the intent instead of in the bundle;
				// putExtras below then adds the empty bundle too.
				intent.putExtra("appid", contact.getAppid());
				intent.putExtra("code", contact.getCode());
				break;
			}

			intent.putExtras(bundle);

			mContext.startActivity(intent);
		}

	}

	@Override
	public void onClick(Context context, long fid) {
		// A fid of -1 means there is no user to show, so nothing is opened.
		if (fid != -1) {
			PubFunction.toTweetProfileActivity(context, fid);
		}
	}

	@Override
	public void onItemClick(Context context, BaseAdapter adapter, int position) {
		// The adapter must be a RecentContactAdapter, and position indexes its recent-contact
		// list; any other adapter makes the cast throw.
		Contact contact = ((RecentContactAdapter) adapter).getRecentContactList()
				.get(position);
		Intent intent = null;
		Bundle bundle = new Bundle();
		// Every conversation type opens ChatActivity, and the bundle key tells it which chat: fid
		// for one-to-one, gid for groups and discussions, and deptid or classid for department and
		// class chats. Discussions also carry the discussion group type.
		switch (contact.getType()) {
		case 0:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("fid", contact.getFid());
			break;
		case 1:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("gid", contact.getGid());
			break;
		case 4:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("gid", contact.getGid());
			bundle.putInt("grouptype", ChatGroup.getDiscussionGroupType());
			break;
		case 2:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("deptid", contact.getGid());
			break;
		case 3:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("classid", contact.getGid());
			break;
		case 100:
			intent = new Intent(context, AppMessageListActivity.class);
			int appid = contact.getAppid();
			String code = contact.getCode();
			intent.putExtra("appid", appid);
			intent.putExtra("code", code);
			break;
		case -1:
			intent = new Intent(context, SystemMsgListActivity.class);
			break;
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void goToToDoApp(Context context) {
		// A null context makes this a no-op.
		if (context != null) {
			Intent intent = new Intent(context, AppSettingActivity.class);
			context.startActivity(intent);
		}
	}

}
