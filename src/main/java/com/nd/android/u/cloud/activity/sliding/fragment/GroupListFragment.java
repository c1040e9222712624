/*
 * Shows GlobalVariable's group lists in an expandable list whose headers are the kinds and whose
 * children are the groups. refresh reloads the adapter and switches between the list and an empty
 * prompt. It runs at each onStart and whenever the group menu answers through handler. A tap on a
 * child opens the chat that matches the group's type, and a long press on a child opens the group
 * menu.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.dialog.GroupFunctionAlertDialog;
import com.nd.android.u.image.SimpleGroupHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups, by kind (my groups, department groups, discussions): a tap opens the
 * group's chat, a long press its menu (GroupFunctionAlertDialog: receive or block, details, chat,
 * disband or leave, hand over).
 */
public class GroupListFragment extends Fragment {
	public View view;
	private ExpandableListView listView;
	private TextView promptText;
	private final GroupAdapter adapter = new GroupAdapter();

	/** The group menu's answer (10000: the group was left, disbanded or its receiving changed). */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message triggers a refresh, whatever its what value; the list is rebuilt from
			// GlobalVariable.
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.groups_list, container, false);
		listView = (ExpandableListView) view.findViewById(R.id.groups_list_listview);
		promptText = (TextView) view.findViewById(R.id.groups_list_tx_prompt);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				openChat((OapGroup) adapter.getChild(groupPosition, childPosition));
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Long-press positions are flat list positions, so they are turned into a packed
				// group/child position to tell headers from groups.
				long packed = listView.getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// A long press on a header returns false, leaving the event unhandled.
					return false;
				}
				OapGroup group = (OapGroup) adapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
						ExpandableListView.getPackedPositionChild(packed));
				new GroupFunctionAlertDialog(getActivity(), group, handler).create().show();
				return true;
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshing in onStart picks up changes made while another screen was in front.
		refresh();
	}

	public void refresh() {
		adapter.setGroups(GlobalVariable.getInstance().getOapGroupsList());
		// The prompt shows only if every kind is empty; with no kinds the loop never runs and
		// empty stays true, while kinds of sizes 0, 0 and 2 give false.
		boolean empty = true;
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			empty &= adapter.getChildrenCount(i) == 0;
		}
		promptText.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private void openChat(OapGroup group) {
		// Types 0, 1 and 3 open by gid, and type 2 by getClassGid; any other type does nothing.
		switch (group.getGroupType()) {
		case 0:
			NdChatCommplatform.openConversationByGroup(group.getGid(), getActivity());
			break;
		case 1:
			NdChatCommplatform.openConversationByDepartGroup(group.getGid(), getActivity());
			break;
		case 2:
			NdChatCommplatform.openConversationByClassGroup(group.getClassGid(), getActivity());
			break;
		case 3:
			NdChatCommplatform.openConversationByDiscussion(group.getGid(), getActivity());
			break;
		}
	}

	private class GroupAdapter extends BaseExpandableListAdapter {
		/**
		 * Starts empty and never becomes null, so the counts work before the first refresh.
		 */
		private List<OapGroups> groups = new ArrayList<OapGroups>();

		void setGroups(List<OapGroups> list) {
			// A null list becomes an empty one; a given list is used as is, not copied.
			groups = list == null ? new ArrayList<OapGroups>() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getGroupListSize();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildOapGroup(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions and hasStableIds is false, so the list does not rely on ids across
			// refreshes.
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
				// The header's inflated layout is cast straight to TextView below, so its root has
				// to be a TextView.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grouplist_groups_item, parent, false);
			}
			OapGroups item = groups.get(groupPosition);
			((TextView) convertView).setText(item.getGroupsName() + "[" + item.getGroupListSize() + "]");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grouplist_group_item, parent, false);
			}
			OapGroup group = (OapGroup) getChild(groupPosition, childPosition);
			((TextView) convertView.findViewById(com.nd.weibo.R.id.user_item_tx_name))
					.setText(TextHelper.getFliteStr(group.getGroupName()));
			SimpleGroupHeadImageLoader.displayGroupHeaderImage(
					(ImageView) convertView.findViewById(com.nd.weibo.R.id.user_item_img_face), group.getGroupKeyPre());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children have to be selectable for the list's child clicks to reach onChildClick.
			return true;
		}
	}
}
