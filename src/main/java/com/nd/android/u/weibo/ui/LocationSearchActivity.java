/*
 * Finds the device's position, then offers a list of nearby places or keyword search results for
 * the user to attach as a location. onCreate starts LocManager, which reports back through the
 * handler by message code: a location fix, a nearby POI list, search results, or a failure. Text
 * changes call doSearch, which does nothing until a fix has arrived. Either result list is rebuilt
 * into mListGeo with the current location first. Picking a row or deleting the location ends the
 * screen with RESULT_OK and an "action" code.
 */
package com.nd.android.u.weibo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.LocManager;
import com.nd.weibo.buss.type.GeoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置搜索
 */
public class LocationSearchActivity extends Activity implements  View.OnClickListener, TextWatcher,AdapterView.OnItemClickListener{
	
	public static final String TitleKey = "title";
	
	/**
	 * Sent in the result's "action" extra so the caller can tell a removed location from a chosen
	 * one, which also carries a "geo" JSON string.
	 */
	public static final int ACTION_DELETELOC= 1;
	
	public static final int ACTION_SELECTLOC = 2;
	
	private ProgressBar mProgress;
	private ListView mLvLocation;
	private LocationAdapter mAdapter;
	private TextView mTvTip;
	
	private EditText mEditSearch;
	private LocManager mLocationMgr;
	private GeoInfo mCurrLocation;//当前坐标
	private GeoPoint mCurrPoint;
	private List<GeoInfo> mPoiListGeo;//Poi点
	private List<GeoInfo> mSearchResultListGeo ;//搜索到的列表
	/**
	 * Rebuilt on each result: index 0 is always mCurrLocation, followed by either the POI list or
	 * the search results.
	 */
	private List<GeoInfo> mListGeo = new ArrayList<GeoInfo>();//真正的Listview的Data
	/**
	 * Message codes: 0 carries the location fix, 2 the nearby POI list, and 5 keyword search
	 * results; 1, 3 and 6 all mean failure.
	 */
	private Handler mhandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//定位成功
				mCurrLocation = (GeoInfo)msg.obj;
				if(mCurrLocation == null){
					searchFail();
				} else {
					mLocationMgr.requestPoi();
					// Coordinates are converted to integer microdegrees for GeoPoint; a latitude
					// of 39.9 becomes 39900000.
					mCurrPoint = new GeoPoint((int)(mCurrLocation.getLatitude() * 1E6), (int)(mCurrLocation.getLongitude() * 1E6));
				}
				break;
			case 1:
			case 3:
			case 6:
				//失败
				searchFail();
				break;
			case 2:
				//周围Poi点列表
				mPoiListGeo = (ArrayList<GeoInfo>)msg.obj;
				// Re-runs the search with whatever is already typed: an empty box shows the POI
				// list, while non-empty text starts a keyword search.
				doSearch(mEditSearch.getText().toString()); //当在获取周围poi点列表的时候，搜索还没有动作，就会实现对于的操作
				break;
			case 5:
				//搜索到的列表
				mSearchResultListGeo = (ArrayList<GeoInfo>)msg.obj;
				showWithKey();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search);
		
		((TextView)findViewById(com.nd.weibo.R.id.title)).setText(R.string.my_location);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		
		mEditSearch = (EditText)findViewById(R.id.search_text);
		mEditSearch.addTextChangedListener(this);
		mLvLocation =  (ListView)findViewById(R.id.lvlocation);
		mLvLocation.setOnItemClickListener(this);
		mTvTip =(TextView)findViewById(R.id.tvtip);
		
		mProgress = (ProgressBar)findViewById(com.nd.weibo.R.id.progressbar);
		
		mAdapter = new LocationAdapter();
		mLvLocation.setAdapter(mAdapter);
		
		mLocationMgr = new LocManager(this, mhandler);
		mLocationMgr.initLocation();
		mLocationMgr.initSearch();
		mLocationMgr.startLocate();
		changeView(true);
	}
	
	/**
	 * 搜索
	 * @param key
	 */
	private void doSearch(String key) {
		// Before the first fix nothing happens. An empty key shows the current location and POIs
		// without starting a search, and any other key searches around mCurrPoint, with the list
		// refreshed when message 5 arrives.
		if (mCurrLocation != null) {
			changeView(true);
			if (TextUtils.isEmpty(key)) {
				showWithoutKey();
			} else {
				mLocationMgr.startSearch(key, mCurrPoint);
			}
		}
	}
	
	/**
	 * 设置视图
	 * @param isSearching true 正在搜索，显示progress
	 */
	public void changeView(boolean isSearching){
		if(isSearching){
			mProgress.setVisibility(View.VISIBLE);
			mTvTip.setText(R.string.searching);
			mTvTip.setVisibility(View.VISIBLE);
			mLvLocation.setVisibility(View.GONE);
		} else {
			mTvTip.setVisibility(View.GONE);
			mProgress.setVisibility(View.GONE);
			mLvLocation.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.delete:
				doDelete();
				break;
		}
	}
	
	/**
	 * 删除位置并返回
	 */
	private void doDelete(){
		// Saves the preference that no location is needed before reporting the deletion.
		LocManager.saveneedLocation(this, false);
		Intent data = new Intent();
		data.putExtra("action", ACTION_DELETELOC);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		doSearch(s.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent data = new Intent();
		data.putExtra("action",ACTION_SELECTLOC);
		// The clicked position indexes mListGeo directly, so position 0 returns the current
		// location itself.
		data.putExtra("geo", mListGeo.get(position).toJsonString());
		setResult(RESULT_OK,  data);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocate();
	}
	/**
	 * 停止定位
	 */
	public void stopLocate(){
		if(mLocationMgr != null){
			mLocationMgr.stopLocate();
		}
	}
	
	/**
	 * 显示无结果的视图
	 */
	public void searchFail(){
		// Only swaps the tip text. Its visibility stays as changeView last set it.
		mProgress.setVisibility(View.GONE);
		mTvTip.setText(R.string.noresult);
		mLvLocation.setVisibility(View.GONE);
	}
	
	/**
	 * 当关键字为空的时候的展示
	 */
	private void showWithoutKey(){
		// Adding mCurrLocation first keeps it at position 0, which the adapter labels as the
		// current position.
		mListGeo.clear();
		mListGeo.add(mCurrLocation);//当前的位置点
		if(mPoiListGeo != null)
			mListGeo.addAll(mPoiListGeo);
		mAdapter.notifyDataSetChanged();
		changeView(false);
	}
	
	/**
	 * 当关键字不为空的时候的展示
	 */
	private void showWithKey(){
		mListGeo.clear();
		mListGeo.add(mCurrLocation);//当前的位置点
		if(mSearchResultListGeo != null)
			mListGeo.addAll(mSearchResultListGeo);
		mAdapter.notifyDataSetChanged();
		changeView(false);
	}
	
	private class LocationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListGeo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; clicks read mListGeo directly instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.location_item, null);
				holder = new Holder();
				holder.tvLocation = (TextView)convertView.findViewById(R.id.tvlocation);
				holder.tvDetail = (TextView)convertView.findViewById(R.id.tvdetail);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			GeoInfo geo = mListGeo.get(position);
			holder.tvDetail.setText(geo.getAddress());
			//第一项特殊显示
			if(position == 0){
				// Row 0 is always the device's own location, so it gets a fixed label instead of
				// geo.getMore().
				holder.tvLocation.setText("当前位置");
			} else {
				holder.tvLocation.setText(geo.getMore());
			}
			return convertView;
		}
		
		private class Holder{
			public TextView tvLocation;
			public TextView tvDetail;
		}
	}
}
