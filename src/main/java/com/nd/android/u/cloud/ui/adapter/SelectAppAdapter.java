/*
 * Shows each OapApp as a grid cell with its icon and name. getView inflates the layout given at
 * construction and finds the child views through getChildView's tag cache. SimpleHeadImageLoader
 * then shows the icon from a URL that SynOapApp builds from the app id, the app code and F64.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.List;

public class SelectAppAdapter extends ArrayAdapter<OapApp>
{
	/**
	 * Passed as the third argument to SynOapApp.getMenuIconUrl for every icon.
	 */
	private static final String F64 ="f64";

	private Context context;
	
	private int layoutId;

	public SelectAppAdapter(Context context, int layoutId,
			List<OapApp> list)
	{
		super(context, layoutId, list);
		
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = LayoutInflater.from(this.context).inflate(this.layoutId, null);
		}
		
		final OapApp oapApp = getItem(position);
		
		ImageView ivAppIcon = (ImageView) getChildView(convertView, R.id.listitem_iv_appicon);
		SimpleHeadImageLoader.display(ivAppIcon, oapApp.getUid(), oapApp.getAppid(), oapApp.getCode(),
				SynOapApp.getMenuIconUrl(oapApp.getAppid(), oapApp.getCode(), F64));
				
		TextView tvAppName = (TextView) getChildView(convertView, R.id.listitem_tv_appname);
		tvAppName.setText(oapApp.getName());
		
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		// Example: a list of 20 apps reports 12, so items from index 12 onward are never drawn; a
		// list of 5 apps reports 5.
		int iCount = super.getCount();
		// Never reports more than APP_MAX_COUNT rows, however long the list is.
		if (iCount > SelectAppChannelAdapter.APP_MAX_COUNT)
		{
			iCount = SelectAppChannelAdapter.APP_MAX_COUNT;
		}
		return iCount;
	}
	

	/**
	 * Caches each child in the row's keyed tag under its own id, so findViewById runs once per id
	 * per row view. It returns null when the view is null or the id is 0.
	 */
	private View getChildView(View convertView, int id)
	{
		View childView = null;
		if ((null != convertView) && (0 != id))
		{
			Object viewObj = convertView.getTag(id);
			if (null == viewObj)
			{
				viewObj = convertView.findViewById(id);
				convertView.setTag(id, viewObj);
			}

			childView = (View) viewObj;
		}

		return childView;
	}
}
