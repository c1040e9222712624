/*
 * Lists apps on a settings screen in a grouped-preference style, choosing each row's background by
 * its place in the list. An entry whose app id is -1 is drawn as a clear-message row with no
 * status icon. Other entries load their icon and show either an installed or an uninstalled
 * indicator. The list is set from outside through setAppList and shown after refresh.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

/**
 * <p>
 * App列表显示
 * </p>
 */
public class AppSettingAdapter extends BaseAdapter {
	
	private static final String TAG = "AppSettingAdapter";
	
	private Activity context = null;
	private ArrayList<OapApp> appList = null;

	public AppSettingAdapter(Activity context) {
		this.context = context;
	}

	public ArrayList<OapApp> getList() {
		return appList;
	}

	@Override
	public int getCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public Object getItem(int position) {
		// getView dereferences this result, so it must only run while a list is set; getCount
		// returning 0 for a null list ensures that.
		return appList == null ? null : appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OapApp oapapp = (OapApp) getItem(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.appsetting_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.appplug_app_txt);
			holder.unann = (TextView) convertView.findViewById(R.id.appplug_app_unann);
			holder.logo = (ImageView) convertView.findViewById(R.id.appplug_img_logo);
			holder.nextto = (ImageView) convertView.findViewById(R.id.appplug_app_ann);
			holder.apply = (RelativeLayout) convertView.findViewById(R.id.appplug_layout);

			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();

		holder.name.setText(oapapp.getName());
		
		// A single row gets the one-item background and the clear-message icon whatever its app
		// id, and both indicators are hidden.
		if(getCount() == 1) {
			holder.logo.setImageResource(R.drawable.clear_msg);
			holder.apply.setBackgroundResource(R.drawable.preference_one_item);
			holder.nextto.setVisibility(View.GONE);
			holder.unann.setVisibility(View.GONE);
		} else {
			// Example with three entries, the last with app id -1: row 0 gets the first-item
			// background and its icon, row 1 the middle background, and row 2 the clear-message
			// icon with the last-item background.
			if(position == 0) {
				holder.apply.setBackgroundResource(R.drawable.preference_first_item);
				SimpleHeadImageLoader.display(holder.logo, GlobalVariable.getInstance().getUid(), oapapp.getAppid(), oapapp.getCode(), SynOapApp.getMenuIconUrl(oapapp.getAppid(), oapapp.getCode(), "f64"));
			} else if(oapapp.getAppid() == -1) {
				holder.logo.setImageResource(R.drawable.clear_msg);
				holder.apply.setBackgroundResource(R.drawable.preference_last_item);
			} else {
				holder.apply.setBackgroundResource(R.drawable.preference_item);
				SimpleHeadImageLoader.display(holder.logo, GlobalVariable.getInstance().getUid(), oapapp.getAppid(), oapapp.getCode(), SynOapApp.getMenuIconUrl(oapapp.getAppid(), oapapp.getCode(), "f64"));
			}
			// Visibility is set in every branch so a recycled row never keeps an indicator from an
			// earlier app.
			if(oapapp.getAppid() == -1) {
				holder.nextto.setVisibility(View.GONE);
				holder.unann.setVisibility(View.GONE);
			} else {
				// nextto marks installed apps and unann marks uninstalled ones, and exactly one of
				// the two is shown.
				if (SynOapApp.isInstallApp(oapapp)) {
					holder.nextto.setVisibility(View.VISIBLE);
					holder.unann.setVisibility(View.GONE);
				} else {
					holder.nextto.setVisibility(View.GONE);
					holder.unann.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * The list is kept by reference; call refresh afterwards for the change to show.
	 */
	public void setAppList(ArrayList<OapApp> groupList) {
		appList = groupList;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView logo;
		RelativeLayout apply;
		TextView name;
		TextView unann;
		ImageView nextto;
	}
}
