/*
 * Lists the people the user follows from a list the caller owns; setList swaps the reference.
 * getView reuses rows and sets the uid tag, the name, the place and the face. In select mode it
 * also shows a check mark read from SelectedMemberQueue. Tapping the mark toggles the uid in the
 * queue. When the toggle returns true, the handler gets 52 and the adapter rebinds so the mark
 * follows the queue.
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

import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.weibo.buss.type.AttentionUserInfo;

import java.util.ArrayList;

/**
 * The people the user follows: face, nickname and place. Each row carries its uid (Long) as tag.
 * In select mode a row shows whether its person is in the SelectedMemberQueue; a tap on that mark
 * toggles it and tells the handler (52). Faces load only when the list says it may
 * (ListStatusListener.canToLoadHeader, false while it is flung).
 */
public class FriendAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AttentionUserInfo> list;
	private SearchFriendAdapter.ListStatusListener listener;
	private boolean selectModule = false;
	private Handler handler;

	public FriendAdapter(Context context, ArrayList<AttentionUserInfo> list, SearchFriendAdapter.ListStatusListener listener) {
		this.mContext = context;
		this.list = list;
		this.listener = listener;
	}

	public void setSelectModule(boolean selectModule) {
		this.selectModule = selectModule;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setList(ArrayList<AttentionUserInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts 0, so getItem and getView are not reached without a list.
		return list == null ? 0 : list.size();
	}

	@Override
	public AttentionUserInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friendlist_friend_item, parent, false);
		}
		final AttentionUserInfo info = list.get(position);
		// The uid is the row's only tag, boxed as Long, for whoever handles a tap on the row.
		convertView.setTag(Long.valueOf(info.uid));
		ImageView face = (ImageView) convertView.findViewById(com.nd.weibo.R.id.user_item_img_face);
		TextView name = (TextView) convertView.findViewById(com.nd.weibo.R.id.user_item_tx_name);
		TextView sign = (TextView) convertView.findViewById(R.id.user_item_tx_description);
		ImageView check = (ImageView) convertView.findViewById(R.id.user_item_img_myCursor);
		// A null or empty nickname falls back to the username.
		name.setText(info.nickname == null || info.nickname.length() == 0 ? info.username : info.nickname);
		sign.setText(info.province + " " + info.city);
		// With no listener, faces always load. With one, loading waits until canToLoadHeader is
		// true.
		if (listener == null || listener.canToLoadHeader()) {
			SimpleHeadImageLoader.display(face, info.uid);
		}
		if (selectModule) {
			check.setVisibility(View.VISIBLE);
			// The uid is boxed to Long for contains, so it matches only if the queue holds Long
			// values.
			check.setImageResource(SelectedMemberQueue.getInstance().getList().contains(info.uid)
					? R.drawable.btn_check_on : R.drawable.btn_check_off);
			// A new listener is set on each bind, so a recycled row toggles the person it now
			// shows.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a true toggle tells the handler and redraws; false leaves the screen as
					// it is.
					if (SelectedMemberQueue.getInstance().toggle(info.uid)) {
						if (handler != null) {
							// The handler is optional; without one the mark still updates.
							handler.sendEmptyMessage(52);
						}
						// Rebinds the visible rows so the check image shows the queue's new state.
						notifyDataSetChanged();
					}
				}
			});
		} else {
			// Hidden outside select mode, and set on each bind so a recycled row does not keep a
			// mark.
			check.setVisibility(View.GONE);
		}
		return convertView;
	}
}
