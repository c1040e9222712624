/*
 * Shows one row per OapAppChannel: a title, a more button that opens AppChannelActivity for that
 * channel, and a one-row GridView of the channel's apps. refresh must run after the channel list
 * is set or changed. It builds one SelectAppAdapter per channel in lstAdapter, and getView looks
 * that adapter up by the same position. Tapping an app may hand it to the supplied Handler as
 * message 1, then launches it through SynOapApp. A guide image appears only in the adapter that
 * found the stored isguide flag still true.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.AppChannelActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppChannel;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.helper.utils.PackUtils;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAppChannelAdapter extends ArrayAdapter<OapAppChannel>
{
	/**
	 * Caps the number of apps shown per channel grid. SelectAppAdapter.getCount also reads it.
	 */
	public static final int APP_MAX_COUNT = 12;
	
	private Context context;

	private int layoutId;

	private Handler handler;
	
	private List<SelectAppAdapter> lstAdapter = new ArrayList<SelectAppAdapter>();
	
	private int columnWidth;
	
	/**
	 * Set to true only when the isguide preference, read with a default of true, is true. The
	 * constructor then stores false, so adapters created later start with false.
	 */
	private boolean isGuide;

	public SelectAppChannelAdapter(Context context, int layoutId,
			List<OapAppChannel> list, int columnWidth, Handler handler)
	{
		super(context, layoutId, list);

		this.context = context;
		this.layoutId = layoutId;
		this.columnWidth = columnWidth;
		this.handler = handler;
		Boolean guide = SharedPreferenceHelper.getInstance(context).loadBooleanKey("isguide", true);
		if (guide)
		{
			isGuide = true;
			SharedPreferenceHelper.getInstance(context).saveBooleanKey("isguide", false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = LayoutInflater.from(this.context).inflate(
					this.layoutId, null);
		}

		final OapAppChannel oapAppChannel = getItem(position);

		TextView tvName = (TextView)getChildView(convertView, R.id.appchannel_tv_name);
		tvName.setText(oapAppChannel.getName());
		
		ImageButton ibtnMore = (ImageButton)getChildView(convertView, R.id.appchannel_ibtn_more);
		
		// One listener serves both the name and the more button. It is rebuilt on each bind so
		// that it captures the channel at this position.
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, AppChannelActivity.class);
				intent.putExtra("channel_name", oapAppChannel.getName());
				intent.putExtra("channel_code", oapAppChannel.getCode());
				context.startActivity(intent);
			}
		};
		
		tvName.setOnClickListener(listener);
		ibtnMore.setOnClickListener(listener);

		GridView gridView = (GridView)getChildView(convertView, R.id.appchannel_gv_app);
		
		// refresh must have run since the channel list last changed, or this lookup can go out of
		// range or return another channel's apps.
		SelectAppAdapter adpter = lstAdapter.get(position);
		
		int iCount = adpter.getCount();
		
		if (iCount > APP_MAX_COUNT)
		{
			iCount = APP_MAX_COUNT;
		}
		
		// Example: with columnWidth 80 and 5 apps, the grid is 400 wide and 80 high with 5
		// columns, so all apps sit in one row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				columnWidth * iCount, columnWidth);
		gridView.setLayoutParams(params);
		
		gridView.setColumnWidth(columnWidth);
		gridView.setStretchMode(GridView.STRETCH_SPACING);
		gridView.setNumColumns(iCount);

		gridView.setAdapter(adpter);
		
		// The app is read from the tapped grid's own adapter. It is queued to the handler, with
		// syncflag set to 1, only when it has no package name or its package is found by
		// PackUtils, and MyAppDao has no entry for the current uid. The jump to the app happens in
		// every case where the item is not null.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				OapApp app = (OapApp)((Adapter)parent.getAdapter()).getItem(position);
				if (null != app)
				{
					String pkgName = app.getPackageName();
					if ((pkgName == null) || PackUtils.hasPackageName(pkgName))
					{
						if (!DaoFactory.getInstance().getMyAppDao().isExists(GlobalVariable.getInstance().getUid(), app.appid, app.code))
						{
							app.setSyncflag(1);
							handler.sendMessage(handler.obtainMessage(1, app));
							
						}
					}
					SynOapApp.jumpActivity(app.appid, app.code, null, context, true);
				}
				
			}
		});
		
		ImageView ivGuide = (ImageView)getChildView(convertView, R.id.appchannel_iv_guide);
		// The guide shows only while isGuide is true and the grid holds more than 12 / 3 = 4 apps.
		// Tapping it clears isGuide and redraws every row, which hides all the guides.
		if (iCount > (APP_MAX_COUNT / 3) && isGuide)
		{
			ivGuide.setVisibility(View.VISIBLE);
			ivGuide.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isGuide = false;
					notifyDataSetChanged();
				}
			});
		}
		else
		{
			ivGuide.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Rebuilds the per-channel adapters in item order from each channel's getAppList, then redraws
	 * so that getView picks them up.
	 */
	public void refresh()
	{
		lstAdapter.clear();
		
		int iCount = getCount();
		for (int i = 0; i < iCount; i++)
		{
			lstAdapter.add(new SelectAppAdapter(context, R.layout.item_selectapp
					, getItem(i).getAppList()));
		}

		this.notifyDataSetChanged();	
	}

	/**
	 * The same tag-cached child lookup as in SelectAppAdapter.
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
