/*
 * Marks the identity in use by writing each BindUser's tag in setGroupList, then reads only that
 * tag when drawing. The mark therefore reflects the uid at the moment the list was set. The tags
 * are written into the caller's own objects.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.DatailUtils;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

/**
 * The identities bound to the account: unit name and identity type a row. Unless the list is shown
 * straight after signing in (loginFrom), the identity in use is marked (BindUser's tag).
 */
public class IdentityResultAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * When true, every tag is cleared and no row is marked.
	 */
	private final boolean loginFrom;
	private ArrayList<BindUser> list;

	public IdentityResultAdapter(Context context, ArrayList<BindUser> list, boolean loginFrom) {
		this.context = context;
		this.loginFrom = loginFrom;
		setGroupList(list);
	}

	public void setGroupList(ArrayList<BindUser> list) {
		this.list = list;
		if (list != null) {
			long uid = GlobalVariable.getInstance().getUid();
			for (BindUser user : list) {
				// A row is marked only when the list is not shown after sign-in and the row's uid
				// equals the current uid. If several rows match, each is marked.
				user.setTag(!loginFrom && user.getUid() == uid);
			}
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.search_identity_list_item, parent, false);
		}
		BindUser user = list.get(position);
		((TextView) view.findViewById(R.id.identity_item_name)).setText(user.getUnitname());
		((TextView) view.findViewById(R.id.identity_item_type)).setText(DatailUtils.getNameFormType(user.getType()));
		((ImageView) view.findViewById(R.id.identity_item_check)).setVisibility(user.isTag() ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
