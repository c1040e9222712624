/*
 * Shows each OapGroupRelation as a row and decides, row by row, whether to offer a delete button.
 * Each offered button gets a fresh GroupMemberDeleteOnClickListeren carrying the member's fid, the
 * member's gid and this adapter's groupKey. The handler and progress dialog given to the
 * constructor are only handed on to those listeners. setMemberList, setShowFlag and setScrollIng
 * only store values and none of them redraws, so the list must be notified after calling them.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.event.GroupMemberDeleteOnClickListeren;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a group: face, name and role (grade 3 the creator, 2 a manager). With the delete
 * flag on (a manager's delete mode) every other member but the creator gets a delete button,
 * which asks and then removes the member over IM (GroupMemberDeleteOnClickListeren with the
 * group's handler and progress dialog). Faces are not loaded while the list is being dragged.
 */
public class GroupMemberAdapter extends BaseAdapter {
	private Context mContext;
	private String groupKey;
	private Handler handler;
	private ProgressDialog progress;
	private List<OapGroupRelation> memberList = new ArrayList<OapGroupRelation>();
	private boolean showFlag = false;
	/**
	 * While true, binds skip the face. A recycled row keeps the face it showed before until it is
	 * bound again with this false.
	 */
	private boolean scrollIng = false;

	public GroupMemberAdapter(Context context, String groupKey, Handler handler, ProgressDialog progress) {
		this.mContext = context;
		this.groupKey = groupKey;
		this.handler = handler;
		this.progress = progress;
	}

	public void setMemberList(List<OapGroupRelation> list) {
		// The list is kept by reference. A null list gives a count of zero.
		this.memberList = list;
	}

	public List<OapGroupRelation> getMemberList() {
		return memberList;
	}

	public void setShowFlag(boolean showFlag) {
		this.showFlag = showFlag;
	}

	public void setScrollIng(boolean scrollIng) {
		this.scrollIng = scrollIng;
	}

	@Override
	public int getCount() {
		return memberList == null ? 0 : memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_member_item, parent, false);
		}
		OapGroupRelation member = memberList.get(position);
		ImageView face = (ImageView) convertView.findViewById(com.nd.weibo.R.id.user_item_img_face);
		TextView name = (TextView) convertView.findViewById(com.nd.weibo.R.id.user_item_tx_name);
		TextView role = (TextView) convertView.findViewById(R.id.group_member_item_tx_role);
		View delBtn = convertView.findViewById(R.id.group_member_item_btn_del);

		// The name comes from the member's nickname, else the cached user's name, else the fid as
		// text. getUser takes no callback, so a user cached later appears only on a later redraw.
		String nickname = member.getNickname();
		if (nickname == null || nickname.length() == 0) {
			OapUser user = UserCacheManager.getInstance().getUser(member.getFid());
			nickname = user == null ? String.valueOf(member.getFid()) : user.getUserName();
		}
		name.setText(nickname);
		// Grades other than 3 and 2 leave the role text empty.
		role.setText(member.getGrade() == 3 ? "创建者" : member.getGrade() == 2 ? "管理员" : "");
		if (!scrollIng) {
			SimpleHeadImageLoader.display(face, member.getFid());
		}
		// The button is hidden for the creator and for the signed-in user's own row, whatever the
		// flag. For example, with the flag on, a grade-2 member other than yourself gets the
		// button.
		if (showFlag && member.getGrade() != 3
				&& member.getFid() != GlobalVariable.getInstance().getUid().longValue()) {
			GroupMemberDeleteOnClickListeren listener = new GroupMemberDeleteOnClickListeren(mContext, handler, progress);
			listener.setFid(member.getFid(), member.getGid(), groupKey);
			delBtn.setOnClickListener(listener);
			delBtn.setVisibility(View.VISIBLE);
		} else {
			delBtn.setVisibility(View.GONE);
		}
		return convertView;
	}
}
