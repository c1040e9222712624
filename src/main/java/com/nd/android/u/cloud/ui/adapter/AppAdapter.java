/*
 * Backs a draggable grid of apps. An entry is either a menu-type group or a single app, and each
 * shows an icon, a name and an unread-count badge. A drag calls exchange, which swaps two entries
 * and remembers the slot being covered. getView hides that slot until showDropItem(true) is
 * called, so an image can stand in for it during the drag. Badge counts come from
 * AppCornerMarkCacheManager, which receives this adapter as its callback; its refresh call redraws
 * the grid.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ProfileAppMenuCacheCallback;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

import java.util.Vector;

/**
 * 应用列表
 */
public class AppAdapter extends BaseAdapter implements ProfileAppMenuCacheCallback{
	/**
	 * Icon variant key passed to the SynOapApp icon URL builders.
	 */
	public static final String F64 = "f64";
	
	private static final String TAG = "AppAdapter";
	private Context mContext;
	
	/** app应用列表  */
	public Vector<OapApp> mAppList = null;
	/** 托拽时被覆盖的item的position */
	private int holdPosition = -1;
	/** 是否被覆盖 */
	private boolean isChanged = false;
	/**  主要作用是当托拽按下时不显示该item，采用图片代替*/
	private boolean showItem = false;
	
	public AppAdapter(Context context) {
		this.mContext = context;
		mAppList = new Vector<OapApp>();
	}
	
	public Vector<OapApp> getAppList() {
		return mAppList;
	}



	public void setAppList(Vector<OapApp> appList) {
		this.mAppList = appList;
	}



	/**
	 * Passing false hides the row at holdPosition; passing true shows it again.
	 */
	public void showDropItem(boolean showItem) {
		this.showItem = showItem;
	}

	/**
	 * 交换两个item的位置
	 * @param startPosition
	 * @param endPosition
	 */
	public void exchange(int startPosition, int endPosition) {
		// The target position is saved before the pair is sorted, so the hidden slot is always the
		// drop target, even when start and end are swapped into ascending order.
		holdPosition = endPosition;
		int start = startPosition;
		int end = endPosition;
		if (startPosition > endPosition) {
			end = startPosition;
			start = endPosition;
		}
		
		// Both items are read before either write, so the swap loses nothing. Example: exchange(5,
		// 2) swaps the items at 2 and 5 and sets holdPosition to 2.
		Object endObject = getItem(end);
		Object startObject = getItem(start);
		
		mAppList.set(start, (OapApp) endObject);
		mAppList.set(end, (OapApp) startObject);
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(mAppList == null)
			count = 0;
		else 
			count = mAppList.size();
		return count;
	}	
	
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(mAppList == null) {
			obj = null;
		} else {
			obj = mAppList.get(position);
		}
		return obj;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.app_img);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.countText = (TextView) convertView.findViewById(R.id.app_msg_count);
			convertView.setTag(holder);
		}
		
		holder = (AppAdapter.Holder) convertView.getTag();
		OapApp app =null;
		try{
			app = mAppList.get(position);
		}catch(Exception e){
			// Vector.get throws ArrayIndexOutOfBoundsException for a position past the end; in
			// that case the method returns null without binding anything.
			if(e instanceof ArrayIndexOutOfBoundsException){
				convertView = null;
				return convertView;
			}
		}
		
		int markNum = 0;
		// A group entry is keyed by its menu type for icon, name and count, while a single app is
		// keyed by uid, app id and code.
		if(app.displayType) {
			SimpleHeadImageLoader.display(holder.image, app.menutype, SynOapApp.getMenuTypeIconUrl(app.menutype, F64));		
			holder.name.setText(app.getTypename());
			markNum = AppCornerMarkCacheManager.getInstance().getAppTypeCornerMarkByService(app.menutype, this);
		} else {
			SimpleHeadImageLoader.display(holder.image, app.getUid(), app.getAppid(), app.getCode(), SynOapApp.getMenuIconUrl(app.getAppid(), app.getCode(), F64));			
			holder.name.setText(app.getName());			
			AppCornerMarkCacheManager.getInstance().setRefresh(true);			
			markNum = AppCornerMarkCacheManager.getInstance().getCornerMarkByService(app.getAppid(), app.getCode(), this);
		}
		// Zero hides the badge. The text is updated in both branches, so the view's text always
		// matches markNum.
		if(markNum == 0) {
			holder.countText.setVisibility(View.GONE);
			holder.countText.setText((markNum + "").trim());
		} else {
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText((markNum + "").trim());
		}	
		// Visibility is set in both branches because a recycled view may still be INVISIBLE from
		// the position it showed before.
		if(position == holdPosition && !showItem) {	
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class Holder {
		/** 图片 */
		ImageView image;
		/** 名称 */
		TextView name;
		/** 消息数目 */
		TextView countText;
	}

	/**
	 * Called through ProfileAppMenuCacheCallback; redraws every visible row, which re-reads the
	 * counts from the cache.
	 */
	@Override
	public void refresh() {
		this.notifyDataSetChanged();
		
	}
}
