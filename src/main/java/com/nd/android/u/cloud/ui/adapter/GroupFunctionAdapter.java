package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.GroupFruction;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.oap.zxedu.R;

import java.util.List;

/**
 * Rows of a group's or a user's action menu: each row is the action's name, with its icon (if
 * any) to the left. The group and handler belong to the menu that owns the rows.
 */
public class GroupFunctionAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupFruction> list;
	private OapGroup group;
	private Handler handler;

	public GroupFunctionAdapter(Context context, List<GroupFruction> list, OapGroup group, Handler handler) {
		this.mContext = context;
		this.list = list;
		this.group = group;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.groupfun_list_item, parent, false);
		}
		GroupFruction fun = list.get(position);
		TextView text = (TextView) convertView;
		text.setText(fun.getName());
		text.setCompoundDrawablesWithIntrinsicBounds(fun.getIcon(), 0, 0, 0);
		return convertView;
	}
}
