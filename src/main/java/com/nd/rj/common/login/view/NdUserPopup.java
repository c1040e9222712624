/*
 * A popup list under an anchor view, filled from LoginPro's saved users each time show is called.
 * Tapping a name dismisses the popup and passes that UserInfo to the IUserOper callback. Tapping
 * delete removes the saved account, tells NdMiscCallbackListener, dismisses, and passes null so
 * the host can clear its fields. The adapter reads the mUsers field directly, so replacing that
 * list and calling notifyDataSetChanged is what refreshes the rows.
 */
package com.nd.rj.common.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

/**
 * 登录框下的账号下拉列表：列出保存的账号（最近登录的在前）。点账号名把该账号填入登录框；
 * 删除按钮删除保存的账号并清空登录框
 */
public class NdUserPopup extends PopupWindow {
	private final View mAnchor;
	private final IUserOper mOper;
	private final Context mContext;
	/**
	 * Replaced, not refilled, on every show, so the adapter always reflects the latest list from
	 * LoginPro.
	 */
	private ArrayList<UserInfo> mUsers = new ArrayList<UserInfo>();
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are rebuilt on every call and convertView is ignored, so each row's listeners
			// capture its own UserInfo.
			final UserInfo user = mUsers.get(position);
			LinearLayout row = new LinearLayout(mContext);
			TextView name = new TextView(mContext);
			name.setText(user.getUserName());
			name.setTextColor(Color.BLACK);
			name.setPadding(16, 16, 16, 16);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					mOper.onSelectUser(user);
				}
			});
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ImageButton delete = new ImageButton(mContext);
			delete.setImageResource(android.R.drawable.ic_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The account is deleted by its uap uid before the listener hears of it;
					// onSelectUser(null) then signals the host that no account is chosen.
					LoginPro.getInstance(mContext).deleteUser(user.getUapUid());
					NdMiscCallbackListener.onDeleteUser(user);
					dismiss();
					mOper.onSelectUser(null);
				}
			});
			row.addView(delete);
			return row;
		}
	};

	public NdUserPopup(View anchor, IUserOper oper) {
		super(anchor.getContext());
		mAnchor = anchor;
		mOper = oper;
		mContext = anchor.getContext();
		ListView list = new ListView(mContext);
		list.setAdapter(mAdapter);
		setContentView(list);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// A background drawable, focus and outside touches together let a tap outside the popup or
		// the back key close it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void show(int gravity) {
		mUsers = LoginPro.getInstance(mContext).getUserList();
		mAdapter.notifyDataSetChanged();
		// Before layout the anchor's width is 0, so the popup then sizes to its content instead of
		// collapsing to zero width.
		setWidth(mAnchor.getWidth() > 0 ? mAnchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		showAsDropDown(mAnchor, 0, 0, gravity);
	}

	public interface IUserOper {
		void onSelectUser(UserInfo user);
	}
}
