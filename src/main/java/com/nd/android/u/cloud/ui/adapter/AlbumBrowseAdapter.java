/*
 * Shows album thumbnails in square cells whose side is derived from the screen width, with the
 * count capped at eight unless isGetAll is true. The cell side is computed once in the
 * constructor. That value sets both the mask processor's size and each inflated row's layout
 * params, so images and cells agree. Each row loads the 160 variant URL with the session id
 * appended.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownImageTask;
import com.nd.android.u.image.asyncimage.MaskImageProcessor;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

public class AlbumBrowseAdapter extends BaseAdapter {

	private static final String TAG = "AlbumAdapter";
	public ArrayList<Image> mAlbumList = null;
	private Context mContext;
	private AsyncImageView.ImageProcessor mImageProcessor;
	private boolean isGetAll;
	int mWidth = 0;
	   
	public AlbumBrowseAdapter(Context context) {
		mContext = context;
		
		mWidth = getWidth(mContext);
		
		// The processor gets the cell side for both width and height, so thumbnails are masked to
		// the same square as the cell.
		mImageProcessor = new MaskImageProcessor(mWidth, mWidth);
	}
	
	public AlbumBrowseAdapter(Context context, boolean isGetAll) {
		mContext = context;
		this.isGetAll = isGetAll;
		
		mWidth = getWidth(mContext);
		
		mImageProcessor = new MaskImageProcessor(mWidth, mWidth);
	}
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The method subtracts
	 * 44 pixels for each of three columns and splits the rest in three: on a 720-pixel-wide
	 * screen, (720 - 132) / 3 = 196.
	 */
	private int getWidth(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return (metric.widthPixels - 44 * 3) / 3;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(mAlbumList == null)
			count = 0;
		else if(isGetAll || mAlbumList.size() <= 8) {
			count = mAlbumList.size();
		} else {
			count = 8;
		}
		return count;
	}	
	
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(mAlbumList == null) {
			obj = null;
		} else {
			obj = mAlbumList.get(position);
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
			holder = new AlbumBrowseAdapter.Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_browse_item, null);
			holder.image = (AsyncImageView) convertView.findViewById(R.id.album_img);
			holder.image.setImageProcessor(mImageProcessor);
			holder.image.setDefaultImageResource(R.drawable.card_album_default);
			// Fixing the layout params at inflation keeps every recycled cell square at mWidth by
			// mWidth.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));
			convertView.setTag(holder);
		} else {
			holder = (AlbumBrowseAdapter.Holder) convertView.getTag();
		}
		
		Image image = mAlbumList.get(position);
		// The session id is looked up each time a cell is bound, so the URL carries the id current
		// at that moment.
		String url = DownImageTask.appendSid2Url(GlobalVariable.getInstance().getSysconfiguration().getSessionId(), image.getUrl_160());
		holder.image.setDefaultImage(url);
		
		return convertView;
	}
	
	static class Holder {
		/** 图片  */
		AsyncImageView image;
	}
	
	public void refresh() {
		this.notifyDataSetChanged();
	}

	public ArrayList<Image> getmAlbumList() {
		return mAlbumList;
	}

	public void setmAlbumList(ArrayList<Image> mAlbumList) {
		this.mAlbumList = mAlbumList;
	}
}
