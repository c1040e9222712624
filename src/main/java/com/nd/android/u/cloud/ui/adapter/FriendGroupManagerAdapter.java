/*
 * Binds each friend group to a row showing its name and fid count. Tapping the row opens a rename
 * dialog, and tapping the delete button opens a delete confirmation; both dialogs are
 * MyGroupDialog instances. Both confirmed actions run through GroupTask, which calls the
 * friend-group service in doInBackground under a wait dialog. On success it changes the shared
 * OapFriendGroup objects and redraws the list. The list is held by reference, and getGroupList
 * returns that same list, so a delete made here shows in the caller's list too.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.dialog.MyGroupDialog;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.util.ProgressTask;

import java.util.List;

/**
 * The user's own friend groups: name and member count. A tap on a row renames the group; with
 * the delete flag on, each row shows a button that deletes it (on the server, then here and in
 * the global friend groups).
 */
public class FriendGroupManagerAdapter extends BaseAdapter {
	private Context mContext;
	private List<OapFriendGroup> groupList;
	/**
	 * False by default. setShowFlag does not redraw, so refresh must follow it before the buttons
	 * appear or vanish.
	 */
	private boolean showFlag = false;

	public FriendGroupManagerAdapter(Context context, List<OapFriendGroup> groupList) {
		this.mContext = context;
		this.groupList = groupList;
	}

	public void setShowFlag(boolean showFlag) {
		this.showFlag = showFlag;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public List<OapFriendGroup> getGroupList() {
		return groupList;
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friendgroup_manager_item, parent, false);
		}
		final OapFriendGroup group = groupList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.friendgroup_manager_item_tx_name);
		View delBtn = convertView.findViewById(R.id.friendgroup_manager_item_btn_del);
		// For example, a group named Team with 3 fids reads Team[3].
		name.setText(group.getName() + "[" + group.getFidList().size() + "]");
		delBtn.setVisibility(showFlag ? View.VISIBLE : View.GONE);
		// Both listeners are rebound on every call, so a recycled row acts on the group it now
		// shows.
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyGroupDialog(mContext, position, group.getFgid(), "删除好友分组", group.getName()) {
					@Override
					public void getView() {
						setMessage("确认删除好友分组\"" + value + "\"?");
					}

					@Override
					public void setListener() {
						setNegativeButton("取消", null);
						setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Passing null as the new name makes GroupTask delete rather than
								// rename.
								new GroupTask(mContext, group, null).execute();
							}
						});
					}
				}.create().show();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyGroupDialog(mContext, position, group.getFgid(), "修改好友分组", group.getName()) {
					@Override
					public void setListener() {
						setNegativeButton("取消", null);
						setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String title = edit.getText().toString();
								// The checks run in order and stop at the first match: empty, over
								// 20 characters, a title another group already uses, then a real
								// change. A title equal to value matches no branch, so nothing is
								// sent.
								if (title.length() == 0) {
									ToastUtils.display(mContext, "分组名称不能为空");
								} else if (title.length() > 20) {
									ToastUtils.display(mContext, "好友组名不能超过20个字");
								} else if (!title.equals(value) && GlobalVariable.getInstance().getFriendGroups().containsGroupTitle(title)) {
									ToastUtils.display(mContext, "好友组已存在");
								} else if (!title.equals(value)) {
									new GroupTask(mContext, group, title).execute();
								}
							}
						});
					}
				}.create().show();
			}
		});
		return convertView;
	}

	/** Renames the group to newName, or deletes it when newName is null. */
	private class GroupTask extends ProgressTask {
		private final OapFriendGroup group;
		private final String newName;

		GroupTask(Context context, OapFriendGroup group, String newName) {
			super(context, R.string.wait);
			this.group = group;
			this.newName = newName;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// newName doubles as the mode switch: null deletes the group by fgid, and anything
				// else renames it.
				if (newName == null) {
					OapComFactory.getInstance().getOapFriendGroupcom().delFriendGroup(group.getFgid());
				} else {
					OapComFactory.getInstance().getOapFriendGroupcom().modifyFriendGroup(group.getFgid(), newName);
				}
				// 0 marks success. On any exception, the matching message is appended to mErrorMsg
				// and -1 is returned instead.
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				mErrorMsg.append(newName == null ? "删除好友分组失败" : "修改好友分组失败");
				return -1;
			}
		}

		@Override
		protected void doSuccess() {
			// The same group object is removed from this list and from the global list, or renamed
			// in place. Every holder of that object therefore sees the change.
			if (newName == null) {
				groupList.remove(group);
				GlobalVariable.getInstance().getFriendGroupList().remove(group);
			} else {
				group.setName(newName);
			}
			notifyDataSetChanged();
		}
	}
}
