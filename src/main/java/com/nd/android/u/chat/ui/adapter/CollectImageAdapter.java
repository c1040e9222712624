/*
 * Shows collected images as tiles. A CollectImage flagged as the add entry gets a fixed add
 * drawable, and every other entry gets a bitmap looked up by file name in the shared profile image
 * cache. The list is set from outside and handed back by getCollectImageList, so callers and the
 * adapter share one instance.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.weibo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The collected images of the smiley panel, then the "add" tile.
 */
public class CollectImageAdapter extends BaseAdapter {
	private final Context mContext;
	private List<CollectImage> collectImageList = new ArrayList<CollectImage>();

	public CollectImageAdapter(Context context) {
		mContext = context;
	}

	public List<CollectImage> getCollectImageList() {
		return collectImageList;
	}

	/**
	 * Null becomes an empty list; a non-null list is kept by reference, not copied.
	 */
	public void setCollectImageList(List<CollectImage> list) {
		collectImageList = list == null ? new ArrayList<CollectImage>() : list;
	}

	@Override
	public int getCount() {
		return collectImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collectimage_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.collectimage_item_img);
		CollectImage image = collectImageList.get(position);
		// Both branches set the image, so a recycled tile never keeps the picture of the entry it
		// showed before.
		if (image.IsAdd()) {
			img.setImageResource(R.drawable.bt_collect_add_bg);
		} else {
			img.setImageBitmap(ChatConfiguration.getmProfileImageCacheManager().get(image.getFileName(), null));
		}
		return convertView;
	}
}
