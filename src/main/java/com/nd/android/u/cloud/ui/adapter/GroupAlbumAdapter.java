/*
 * Turns a flat list of GroupImageList rows into three view types, chosen only from each row's
 * fields. A non-null image list makes a day row; otherwise year 0 makes a separator, and any other
 * year makes a header. Each day row owns a nested grid whose AlbumBrowseAdapter is created once
 * per inflated view and refilled on every bind. A thumbnail tap walks the whole list again to
 * build one flat picture list and the tapped index, then starts PictureFragmentActivity with
 * extras chosen by the IsGroup flag.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.PictureFragmentActivity;
import com.nd.android.u.cloud.bean.GroupImageList;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

/**
 * An album grouped by date: rows are year headers (no images, a year), separators (no images,
 * year 0) and day groups (a label and a grid of thumbnails). A thumbnail opens the picture
 * browser over the whole album at that picture.
 */
public class GroupAlbumAdapter extends BaseAdapter {
	private static final int TYPE_YEAR = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_DAY = 2;

	private final Context mContext;
	private ArrayList<GroupImageList> mGImageItems;
	private boolean isGroup = true;
	private Long oap_id = 0L;
	/**
	 * Stays -1 until setCategory is called. It is sent only for a group's album.
	 */
	private int mCategory = -1;
	private long mQid;

	public GroupAlbumAdapter(Context context) {
		mContext = context;
	}

	/** A group's album (the browser gets category and qid) or a user's (it gets oap_id). */
	public void IsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public void setOap_id(Long oap_id) {
		this.oap_id = oap_id;
	}

	public void setCategory(int category) {
		mCategory = category;
	}

	public void setQid(long qid) {
		mQid = qid;
	}

	public void setGImageItems(ArrayList<GroupImageList> items) {
		mGImageItems = items;
	}

	@Override
	public int getCount() {
		return mGImageItems == null ? 0 : mGImageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mGImageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		GroupImageList item = mGImageItems.get(position);
		if (item.imageList != null) {
			return TYPE_DAY;
		}
		return item.year == 0 ? TYPE_SEPARATOR : TYPE_YEAR;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupImageList item = mGImageItems.get(position);
		int type = getItemViewType(position);
		// Year and separator rows share one layout, so a recycled view of either kind fits both.
		// The separator only hides the label, which still gets its text.
		if (type != TYPE_DAY) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.group_album_year_item, null);
			}
			TextView yearText = (TextView) convertView.findViewById(R.id.album_grid_label);
			yearText.setVisibility(type == TYPE_YEAR ? View.VISIBLE : View.GONE);
			yearText.setText(item.year + "年");
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_album_item, null);
			GridView grid = (GridView) convertView.findViewById(R.id.album_grid_view);
			// The nested adapter and click listener are attached only when the view is first
			// inflated. Recycled day views keep them and only receive new images below.
			grid.setAdapter(new AlbumBrowseAdapter(mContext, true));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openPicture((Image) parent.getItemAtPosition(position));
				}
			});
		}
		((TextView) convertView.findViewById(R.id.album_grid_label)).setText(item.isToday ? "今天" : item.time);
		GridView grid = (GridView) convertView.findViewById(R.id.album_grid_view);
		AlbumBrowseAdapter adapter = (AlbumBrowseAdapter) grid.getAdapter();
		adapter.setmAlbumList(item.imageList);
		adapter.refresh();
		return convertView;
	}

	/** Opens the browser over all the album's pictures, at this one. */
	private void openPicture(Image image) {
		ArrayList<Image> all = new ArrayList<Image>();
		// Stays 0 when the tapped image is not found, so the browser then opens at the first
		// picture.
		int position = 0;
		for (GroupImageList item : mGImageItems) {
			for (int i = 0; item.imageList != null && i < item.imageList.size(); i++) {
				// by identity: Image.equals needs a file_dna, which group photos lack
				if (item.imageList.get(i) == image) {
					// For example, if the first day holds 3 images and the second holds 2, tapping
					// the second day's second image sets position to 4, because 4 images were
					// added before it.
					position = all.size();
				}
				all.add(item.imageList.get(i));
			}
		}
		Intent intent = new Intent(mContext, PictureFragmentActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("albumlist", all);
		// A group's album sends category and qid, and a user's album sends oap_id; the two are
		// never sent together.
		if (isGroup) {
			intent.putExtra("category", mCategory);
			intent.putExtra("qid", mQid);
		} else {
			intent.putExtra("oap_id", oap_id.longValue());
		}
		mContext.startActivity(intent);
	}
}
