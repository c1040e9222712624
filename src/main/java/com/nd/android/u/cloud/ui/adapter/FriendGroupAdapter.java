/*
 * Feeds an expandable list from each group's fid list. Group rows show the count of those fids.
 * Child rows look the fid up in UserCacheManager and show the bare number until the cache answers
 * through the shared callback, which redraws every row. The select-mode flag and handler are only
 * stored, and are read again on each child bind, so a change shows on the next redraw. Which
 * friends are selected is kept in SelectedMemberQueue rather than in the adapter, so the marks
 * follow whatever the queue holds.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend groups (name [count]) and their friends (face, name, signature). A child is its fid
 * (Long), also set as the row's tag. In select mode a friend's row shows whether he is in the
 * SelectedMemberQueue; a tap on that mark toggles him and tells the handler (52).
 */
public class FriendGroupAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<OapFriendGroup> groupList = new ArrayList<OapFriendGroup>();
	private boolean selectModule = false;
	private Handler handler;

	/**
	 * One callback serves every cache lookup, so any user that arrives redraws all rows, not just
	 * the row that asked.
	 */
	private final ProfileUserCacheCallback callback = new ProfileUserCacheCallback() {
		@Override
		public void refresh(OapUser user) {
			notifyDataSetChanged();
		}
	};

	public FriendGroupAdapter(Context context, List<OapFriendGroup> groupList) {
		this.mContext = context;
		refresh(groupList);
	}

	public void setSelectModule(boolean selectModule) {
		this.selectModule = selectModule;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(List<OapFriendGroup> list) {
		// A null list becomes an empty one, so the counts and lookups below never see null. A
		// non-null list is kept by reference, so outside changes show on the next redraw.
		groupList = list == null ? new ArrayList<OapFriendGroup>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose fid list is null counts as empty: it reads [0] and expands to nothing.
		List<Long> fids = groupList.get(groupPosition).getFidList();
		return fids == null ? 0 : fids.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFidList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are only positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friendlist_group_item, parent, false);
		}
		OapFriendGroup group = groupList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.main_friendlist_supernatant_name)).setText(group.getName());
		((TextView) convertView.findViewById(R.id.main_friendlist_supernatant_count)).setText("[" + getChildrenCount(groupPosition) + "]");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friendlist_friend_item, parent, false);
		}
		final Long fid = (Long) getChild(groupPosition, childPosition);
		// The tag is set again on every bind, so a recycled row always carries the fid it now
		// shows.
		convertView.setTag(fid);
		ImageView face = (ImageView) convertView.findViewById(com.nd.weibo.R.id.user_item_img_face);
		TextView name = (TextView) convertView.findViewById(com.nd.weibo.R.id.user_item_tx_name);
		TextView sign = (TextView) convertView.findViewById(R.id.user_item_tx_description);
		ImageView check = (ImageView) convertView.findViewById(R.id.user_item_img_myCursor);
		OapUser user = UserCacheManager.getInstance().get(fid, callback);
		if (user != null) {
			String comment = user.getComment();
			// A non-null, non-empty comment wins. A null or zero-length comment falls back to the
			// user name.
			name.setText(comment != null && comment.length() > 0 ? comment : user.getUserName());
			sign.setText(user.getSignature());
		} else {
			name.setText(String.valueOf(fid));
			sign.setText("");
		}
		SimpleHeadImageLoader.display(face, fid);
		if (selectModule) {
			check.setVisibility(View.VISIBLE);
			check.setImageResource(SelectedMemberQueue.getInstance().getList().contains(fid)
					? R.drawable.btn_check_on : R.drawable.btn_check_off);
			// The listener is replaced on every bind, so a recycled row toggles its current fid
			// rather than the one it showed before.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only when toggle reports true is the handler sent message 52 and the list
					// redrawn. A false result changes nothing here.
					if (SelectedMemberQueue.getInstance().toggle(fid)) {
						if (handler != null) {
							handler.sendEmptyMessage(52);
						}
						notifyDataSetChanged();
					}
				}
			});
		} else {
			// GONE takes the mark out of the layout, so rows recycled from select mode lose it.
			check.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
