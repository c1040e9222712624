/*
 * Opens the management screen for whoever is in the current chat, chosen by contact type. Types 1,
 * 2 and 3 open GroupManagerActivity, type 4 opens DiscussionManagerActivity, and type 0 opens
 * ChatConfigActivity. The id goes into the extras under a key that depends on the type.
 */
package com.nd.android.u.chat.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.inter.ChatActivityRightBtnOnClickListenerInterface;
import com.nd.android.u.cloud.activity.ChatConfigActivity;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;

public class ChatActivityRightBtnOnClickListenerImpl implements
		ChatActivityRightBtnOnClickListenerInterface {

	@Override
	public void onClick(Context ctx, Contact contact) {
		// A null context or contact makes this a no-op.
		if (contact == null || ctx == null) {
			return;
		}
		// 跳到群信息管理界面
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (contact.getType()) {
		case 1:
			bundle.putLong("gid", contact.getGid());
			intent.setClass(ctx, GroupManagerActivity.class);
			break;
		case 2:
			// Department and class contacts both keep their id in the gid field; only the bundle
			// key differs from type 1.
			bundle.putLong("deptid", contact.getGid());
			intent.setClass(ctx, GroupManagerActivity.class);
			break;
		case 3:
			bundle.putLong("classid", contact.getGid());
			intent.setClass(ctx, GroupManagerActivity.class);
			break;
		case 4:
			bundle.putLong("gid", contact.getGid());
			intent.setClass(ctx, DiscussionManagerActivity.class);
			break;
		case 0://点击对话，headbar的一对一事件
			bundle.putLong("fid", contact.getFid());
			intent.setClass(ctx, ChatConfigActivity.class);
			break;
		}
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

}
