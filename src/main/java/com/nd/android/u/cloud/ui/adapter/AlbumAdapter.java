/*
 * Shows album thumbnails, at most eight unless the adapter is built with isGetAll true. The image
 * list is set from outside through setmAlbumList, and refresh redraws. Each row's AsyncImageView
 * loads the 160 variant URL with the current session id appended and shows a default album image
 * until the image arrives.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownImageTask;
import com.nd.android.u.image.asyncimage.MaskImageProcessor;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	private static final String TAG = "AlbumAdapter";
	public ArrayList<Image> mAlbumList = null;
	private Context mContext;
	private AsyncImageView.ImageProcessor mImageProcessor;
	private boolean isGetAll;
	   
	public AlbumAdapter(Context context) {
		this.mContext = context;
		mImageProcessor = new MaskImageProcessor();
	}
	
	/**
	 * isGetAll true lifts the eight-item cap; the one-argument constructor leaves it false, so
	 * that adapter is always capped.
	 */
	public AlbumAdapter(Context context, boolean isGetAll) {
		this.mContext = context;
		this.isGetAll = isGetAll;
		mImageProcessor = new MaskImageProcessor();
	}
	
	@Override
	public int getCount() {
		int count = 0;
		// Example: twelve images give 8 rows when isGetAll is false and 12 when it is true.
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
		// The mask processor and default image are set once per inflated row and kept when the
		// view is recycled. The holder stored in the tag avoids repeating findViewById.
		if (convertView == null) {
			holder = new AlbumAdapter.Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item, null);
			holder.image = (AsyncImageView) convertView.findViewById(R.id.album_img);
			holder.image.setImageProcessor(mImageProcessor);
			holder.image.setDefaultImageResource(R.drawable.card_album_default);
			convertView.setTag(holder);
		} else {
			holder = (AlbumAdapter.Holder) convertView.getTag();
		}
		
		Image image = mAlbumList.get(position);
		// The session id is read from the global configuration each time a row is bound, not
		// cached in the adapter.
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

	/**
	 * As with the public field, assigning a list redraws nothing until refresh is called.
	 */
	public void setmAlbumList(ArrayList<Image> mAlbumList) {
		this.mAlbumList = mAlbumList;
	}
}
