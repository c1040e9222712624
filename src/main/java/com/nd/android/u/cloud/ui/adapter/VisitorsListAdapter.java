/*
 * Draws each VisitorInfo from a list held by reference. Each visitor is looked up in
 * UserCacheManager with a shared callback, which redraws the whole list when any user arrives.
 * Every row's time is formatted with the same SimpleDateFormat.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Recent visitors: face, name (the visitor's id until the user is fetched) and the time of the
 * visit (dateline, seconds).
 */
public class VisitorsListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VisitorInfo> list;
	/**
	 * Reused across all binds. It formats in the default time zone, so the time shown depends on
	 * the device's setting.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final ProfileUserCacheCallback callback = new ProfileUserCacheCallback() {
		@Override
		public void refresh(OapUser user) {
			notifyDataSetChanged();
		}
	};

	public VisitorsListAdapter(Context context, ArrayList<VisitorInfo> list) {
		this.mContext = context;
		this.list = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.visitorslist_item, parent, false);
		}
		VisitorInfo visitor = list.get(position);
		ImageView face = (ImageView) convertView.findViewById(com.nd.weibo.R.id.user_item_img_face);
		TextView name = (TextView) convertView.findViewById(com.nd.weibo.R.id.user_item_tx_name);
		TextView time = (TextView) convertView.findViewById(com.nd.weibo.R.id.user_item_tx_time);
		OapUser user = UserCacheManager.getInstance().get(visitor.getFid(), callback);
		// Until the cache has the user, the row shows the fid as the name.
		name.setText(user == null ? String.valueOf(visitor.getFid()) : user.getUserName());
		// dateline is in seconds and Date takes milliseconds, hence the multiplication by 1000.
		time.setText(format.format(new Date(visitor.getDateline() * 1000)));
		// The face is requested again on every bind, so a recycled row never keeps another
		// visitor's face request.
		SimpleHeadImageLoader.display(face, visitor.getFid());
		return convertView;
	}
}
