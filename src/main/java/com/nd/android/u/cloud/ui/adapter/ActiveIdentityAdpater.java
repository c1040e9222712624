/*
 * Drives a popup list of the user's identities in which each row is a single TextView. The row's
 * background, text and colour depend on the row kind that getItemViewType returns. In use type 0
 * the list holds every identity followed by two extra rows, a no-hint row and a cancel row. In any
 * other use type every row is an "activate other account" row built from that position's user.
 * getView attaches the row kind and its user to the view as tags, so whoever holds the row view
 * can tell which kind was picked.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

/**
 * 身份选择列表的Adapter
 */

public class ActiveIdentityAdpater extends BaseAdapter {

	/**
	 * Covers the five row-kind constants 0 to 4, because Android requires every value returned by
	 * getItemViewType to be below getViewTypeCount.
	 */
	private static final int TYPE_NUM = 5;//最大类型数量

	public final static int IDENTITY_ITEM = 0;
	public final static int NO_HINT_ITEM = 1;
	public final static int CANCEL_ITEM = 2;
	public final static int ACTIVE_OTHER_ITEM = 3;
	public final static int ENTER_APPLICATION_ITEM = 4;

	private Context mContext;
	private ArrayList<OapUser> mlist;

	private int mUseType = 0;	//使用场景  0   为注册页面

	public ActiveIdentityAdpater (Context context, int useType) {
		mContext = context;
		mUseType = useType;
	}

	/**
	 * The list is kept by reference and no copy is made here; the adapter does not notify itself,
	 * so call notifyDataSetChanged afterwards for the change to show.
	 */
	public void setIdentityList(ArrayList<OapUser> oaplist) {
		mlist = oaplist;
	}
	
	@Override
	public int getCount() {
		// With three users and use type 0 this gives 5 rows. A null or empty list gives 0, so the
		// two extra rows never appear without at least one user.
		return mlist == null || mlist.size() == 0 ? 0 : (mlist.size() + ((mUseType == 0) ? 2 : 0));//如果是注册界面则需要加2
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.active_identity_item, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.tvItem);
		
		int type = getItemViewType(position);
		OapUser OapUser = null;
		//位置超出列表范围时（附加的按钮项）取第一个用户
		OapUser = mlist.get(position > (mlist.size() - 1) ? 0 : position);
		switch (type) {
			case IDENTITY_ITEM:
				tv.setBackgroundResource(R.drawable.popup_gray_bt);
				tv.setText(OapUser.getUnitName() + " " + OapUser.getIdentityByType(OapUser.getType()));
				tv.setTextColor(Color.BLACK);
				break;
			case NO_HINT_ITEM:
				tv.setBackgroundResource(R.drawable.popup_blue_bt);
				tv.setText(R.string.active_not_hint);
				tv.setTextColor(Color.WHITE);
				break;
			case CANCEL_ITEM:
				tv.setBackgroundResource(R.drawable.popup_red_bt);
				tv.setText(com.nd.weibo.R.string.cancel);
				tv.setTextColor(Color.WHITE);
				break;
			case ACTIVE_OTHER_ITEM:
				tv.setBackgroundResource(R.drawable.zx_btn_green);
				
				String userType = OapUser.getUnitName() + OapUser.getIdentityByType(OapUser.getType());
				tv.setText(String.format(mContext.getString(R.string.active_account), userType));
				tv.setTextColor(Color.WHITE);
				break;
			default:
				break;
		}

		// Kind and user are stored on the row view so code holding the view can act on the choice
		// without knowing its position.
		view.setTag(R.id.tag_first, Integer.valueOf(type));
		view.setTag(R.id.tag_second, OapUser);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_NUM;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example with count 5 in use type 0: position 4 is CANCEL_ITEM, position 3 is
		// NO_HINT_ITEM, and positions 0 to 2 are IDENTITY_ITEM.
		return mUseType == 0 ? (position == getCount() - 1) ? CANCEL_ITEM : ((position == getCount() -2) ? NO_HINT_ITEM : IDENTITY_ITEM) : ACTIVE_OTHER_ITEM;
	}

}
