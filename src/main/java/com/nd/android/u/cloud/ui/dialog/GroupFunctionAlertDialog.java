/*
 * Builds the long-press menu for a group or discussion. The constructor titles the builder with
 * the group name and calls initView, which feeds the labels from getFunList into an adapter. It
 * then maps each clicked position to an action: toggling message receipt, opening the info screen,
 * starting a chat, dissolving or leaving, and transferring. Labels and positions must stay in
 * step, because the click switch uses fixed indexes 0 to 4. receiveGroupMsg flips a per-group flag
 * in default shared preferences and logs the IMS layer in to or out of the group; getFunList reads
 * the same flag to choose the first label. The group type (0 to 3) picks bundle keys, target
 * screens and chat entry points throughout.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.activity.TransferGroupActivity;
import com.nd.android.u.cloud.bean.GroupFruction;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.GroupFunctionAdapter;
import com.nd.android.u.data.IMSGlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 群讨论组功能
 */
public class GroupFunctionAlertDialog extends AlertDialog.Builder {

	private Context mContext;
	/**
	 * Group whose actions the menu offers; its type and ids steer every branch below.
	 */
	private OapGroup group;
	/**
	 * Checked for null before message 10000 is sent, and also handed on to the adapter and the
	 * dismiss dialog.
	 */
	private Handler handler;
	private List<GroupFruction> list;
	private GroupFunctionAdapter gfAdapter;

	/**
	 * The builder is complete once this returns: the title comes from the group name, and the
	 * items and cancel button come from initView.
	 */
	public GroupFunctionAlertDialog(Context context, OapGroup group,
			Handler handler) {
		super(context);
		mContext = context;
		this.group = group;
		this.handler = handler;
		this.setTitle(group.getGroupName());
		initView();
	}

	/**
	 * 加载dialog
	 */
	public void initView() {
		// The label list is built once, here, from the current preference value.
		gfAdapter = new GroupFunctionAdapter(mContext, getFunList(), group,
				handler);
		setAdapter(gfAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the adapter position, so it follows the order in which getFunList adds
				// labels; a type 3 discussion has only three rows, so cases 3 and 4 are never
				// reached for it.
				switch (which) {
				case 0: // 接收/屏蔽群消息
					receiveGroupMsg();
					// Sent only after the preference and IMS state have already been switched.
					if (handler != null)
						handler.sendEmptyMessage(10000);
					dialog.dismiss();
					break;
				case 1: // 查看群资料
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Types 0 and 1 both pass getGid, under the keys gid and deptid; type 2 passes
					// getClassGid as classid; type 3 opens the discussion screen with grouptype 3.
					switch (group.getGroupType()) {
					case 0:
						bundle.putLong("gid", group.getGid());
						intent.setClass(mContext, GroupManagerActivity.class);
						intent.putExtras(bundle);
						break;
					case 1:
						bundle.putLong("deptid", group.getGid());
						intent.setClass(mContext, GroupManagerActivity.class);
						intent.putExtras(bundle);
						break;
					case 2:
						bundle.putLong("classid", group.getClassGid());
						intent.setClass(mContext, GroupManagerActivity.class);
						intent.putExtras(bundle);
						break;
					case 3:
						bundle.putLong("gid", group.getGid());
						bundle.putLong("grouptype", 3L);
						intent.setClass(mContext,
								DiscussionManagerActivity.class);
						intent.putExtras(bundle);
						break;
					default:
						// An unknown type returns before startActivity, so neither the activity
						// start nor the dismiss after the switch happens.
						return;
					}
					mContext.startActivity(intent);
					break;
				case 2: // 发起聊天
					goToActivity(group);
					break;
				case 3: // 解散/退出群
					AlertDialog.Builder dissDialog = null;
					// The creator gets mode 0 and everyone else mode 1; this compares getCreatorid
					// with the current uid, while getFunList gates the row on isCreater and type
					// 0.
					if (group.getCreatorid() == GlobalVariable.getInstance()
							.getUid()) {
						dissDialog = new DismissGroupDailog(mContext, group,
								0, handler);
					} else {
						dissDialog = new DismissGroupDailog(mContext, group,
								1, handler);
					}
					dissDialog.create().show();
					break;
				case 4: // 转让群
					Bundle bundle_transf = new Bundle();
					// Unlike the info case, types 1 and 2 use getDeptId and getClassid here; any
					// other type sends an empty bundle.
					switch (group.getGroupType()) {
					case 0:
						bundle_transf.putLong("gid", group.getGid());
						break;
					case 1:
						bundle_transf.putLong("deptid", group.getDeptId());
						break;
					case 2:
						bundle_transf.putLong("classid", group.getClassid());
						break;
					default:
						break;
					}
					// Reuses the intent variable declared in case 1, which Java scopes to the
					// whole switch, and assigns it fresh.
					intent = new Intent(mContext, TransferGroupActivity.class);
					intent.putExtras(bundle_transf);
					mContext.startActivity(intent);
					break;
				}
				dialog.dismiss();
			}
		});
		setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	/**
	 * 接收/屏蔽群消息
	 */
	public void receiveGroupMsg() {
		// Both branches write through this one editor, and the single commit at the end persists
		// the flag.
		SharedPreferences.Editor sharedata = PreferenceManager.getDefaultSharedPreferences(
				mContext).edit();
		// The flag defaults to true, so a group with no stored value counts as receiving and the
		// first toggle turns it off.
		if (PreferenceManager
				.getDefaultSharedPreferences(mContext)
				.getBoolean(group.getGroupKeyPre(), true)) {// 不接收该群信息
			// 在Preferences中将该群标记为不接收
			sharedata.putBoolean(group.getGroupKeyPre(), false);
			// Logout goes to IMS only while online and while the global receive setting is 1.
			if (IMSGlobalVariable.getInstance().isOnline()
					&& GlobalVariable.getInstance().getReceivegroupmsg() == 1) {
				// 通知IMS不再接收该群的消息
				ImsSendGroupCommand.getInstance().groupLogout(
						group.getGroupKey(), group.getChatGroupType());
			}
		} else {// 接收该群消息
			// 在Preferences中将该群标记为接收
			sharedata.putBoolean(group.getGroupKeyPre(), true);
			// Turning a group back on also raises the current user's receive setting from 0 to 1
			// and saves the user.
			if (GlobalVariable.getInstance().getCurrentUser() != null
					&& GlobalVariable.getInstance().getCurrentUser()
							.getReceivegroupmsg() == 0) {
				GlobalVariable.getInstance().getCurrentUser()
						.setReceivegroupmsg(1);
				GlobalVariable.getInstance().getCurrentUser().save();
			}
			// Login is sent whenever online, with no check of the global setting used on the
			// logout path.
			if (IMSGlobalVariable.getInstance().isOnline()) {
				ImsSendGroupCommand.getInstance().groupLogin(
						group.getGroupKey(), group.getChatGroupType());
			}
		}
		sharedata.commit();
	}

	/**
	 * 转入默认聊天界面
	 *
	 * @param group
	 */
	public void goToActivity(OapGroup group) {
		// Types outside 0 to 3 open nothing; type 2 uses getClassGid, as the info screen does.
		switch (group.getGroupType()) {
		case 0:
			NdChatCommplatform.openConversationByGroup(group.getGid(), mContext);
			break;
		case 1:
			NdChatCommplatform.openConversationByDepartGroup(group.getGid(),
					mContext);
			break;
		case 2:
			NdChatCommplatform.openConversationByClassGroup(group.getClassGid(),
					mContext);
			break;
		case 3:
			NdChatCommplatform.openConversationByDiscussion(group.getGid(),
					mContext);
			break;
		}
	}

	/**
	 * Labels are added in click-position order. For example, the creator of a type 0 group gets
	 * five rows (toggle, info, chat, dissolve, transfer), a plain member of type 0 gets four with
	 * quit at position 3, and types 1 to 3 get three.
	 */
	public List<GroupFruction> getFunList() {
		// Becomes true only for the creator of a type 0 group.
		boolean flag = false;
		if (group.isCreater(GlobalVariable.getInstance().getUid())
				&& group.getGroupType() == 0) {
			flag = true;
		}
		List<GroupFruction> list = new ArrayList<GroupFruction>();
		// Reads the same key and default as receiveGroupMsg, so the first label depends on the
		// current receive flag and on whether the type is 3.
		if (PreferenceManager.getDefaultSharedPreferences(
				OapApplication.getContext()).getBoolean(group.getGroupKeyPre(),
				true)) {
			if (group.getGroupType() == 3) {
				list.add(new GroupFruction(
						"\u5c4f\u853d\u8ba8\u8bba\u7ec4\u6d88\u606f",
						0));
			} else {
				list.add(new GroupFruction(
						"\u5c4f\u853d\u7fa4\u6d88\u606f",
						0));
			}
		} else {
			if (group.getGroupType() == 3) {
				list.add(new GroupFruction(
						"\u63a5\u6536\u8ba8\u8bba\u7ec4\u6d88\u606f",
						0));
			} else {
				list.add(new GroupFruction(
						"\u63a5\u6536\u7fa4\u6d88\u606f",
						0));
			}
		}
		if (group.getGroupType() == 3) {
			list.add(new GroupFruction(
					"\u67e5\u770b\u8ba8\u8bba\u7ec4\u8d44\u6599",
					0));
		} else {
			list.add(new GroupFruction(
					"\u67e5\u770b\u7fa4\u8d44\u6599",
					0));
		}
		list.add(new GroupFruction(
				"\u53d1\u8d77\u804a\u5929",
				0));
		if (flag) {// 创建群的人
			list.add(new GroupFruction(
					"\u89e3\u6563\u7fa4",
					0));
			list.add(new GroupFruction(
					"\u8f6c\u8ba9\u7fa4",
					0));
		} else {// 普通群显示退出群
			if (group.getGroupType() == 0) {
				list.add(new GroupFruction(
						"\u9000\u51fa\u7fa4",
						0));
			}
		}
		return list;
	}
}
