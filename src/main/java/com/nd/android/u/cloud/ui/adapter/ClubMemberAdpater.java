/*
 * Lists club members from memberList. setMemberList and setEditMode only change fields, so the
 * caller notifies the adapter to show the change. getView reuses the inflated row and sets its
 * member tag, name and face. In manage mode with edit on, it also wires the delete button to post
 * MSG_DEL_MEMBER with that member to the handler.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.weibo.buss.type.MemberInfo;

import java.util.ArrayList;

/**
 * Members of a club. Each row carries its member under R.id.tag_second. In the manage mode (0)
 * with edit on, a row shows a delete button that sends the handler what 1 with the member; the
 * transfer mode (1) only lists them for a pick.
 */
public class ClubMemberAdpater extends BaseAdapter {
	public static final int MODE_MANAGE = 0;
	public static final int MODE_TRANSFER = 1;
	/**
	 * The message's what; its obj is the MemberInfo to delete.
	 */
	private static final int MSG_DEL_MEMBER = 1;

	private Context mContext;
	private int mode;
	private Handler handler;
	private ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
	private boolean editMode = false;

	public ClubMemberAdpater(Context context, int mode, Handler handler) {
		this.mContext = context;
		this.mode = mode;
		this.handler = handler;
	}

	public void setMemberList(ArrayList<MemberInfo> list) {
		// A null list becomes empty, so getCount and getView never see null. A non-null list is
		// kept by reference, not copied.
		memberList = list == null ? new ArrayList<MemberInfo>() : list;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return memberList.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.club_member_view, parent, false);
		}
		final MemberInfo info = memberList.get(position);
		convertView.setTag(R.id.tag_second, info);
		ImageView face = (ImageView) convertView.findViewById(com.nd.weibo.R.id.user_item_img_face);
		TextView name = (TextView) convertView.findViewById(com.nd.weibo.R.id.user_item_tx_name);
		View delBtn = convertView.findViewById(R.id.club_member_btn_del);
		name.setText(info.getnickname());
		SimpleHeadImageLoader.display(face, info.getuid());
		// Rows are recycled, so both branches set the button's visibility. A button hidden for one
		// member must not stay visible on the next.
		if (mode == MODE_MANAGE && editMode) {
			delBtn.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, so a recycled row always deletes the member
			// it now shows.
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// info is captured per bind. The handler gets the exact MemberInfo object from
					// the list.
					handler.obtainMessage(MSG_DEL_MEMBER, info).sendToTarget();
				}
			});
		} else {
			delBtn.setVisibility(View.GONE);
		}
		return convertView;
	}
}
