package com.nd.teamfile.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.FileType;
import com.nd.teamfile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rows of a group's shared files. A downloaded file's row offers share (message what 0) and open
 * (what 1), both sent to the handler with the local path as obj; a file being downloaded or
 * uploaded shows a progress bar.
 */
public class FileListAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	private FileInfoList mData = new FileInfoList();
	/** Downloads under way: file id to percent. */
	private HashMap<String, Integer> mProgress = new HashMap<String, Integer>();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public FileListAdapter(Context context) {
		mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setData(FileInfoList data) {
		mData = data == null ? new FileInfoList() : data;
		mProgress.clear();
	}

	/** Puts a new row on top. */
	public void addItem(FileInfo fileInfo) {
		mData.add(0, fileInfo);
	}

	public void deleteItem(int keyId) {
		Iterator<FileInfo> ite = mData.iterator();
		while (ite.hasNext()) {
			if (ite.next().getKeyId() == keyId) {
				ite.remove();
			}
		}
	}

	/**
	 * Shows a download's progress on its row; -1 ends it unfinished. True when a row shows the
	 * change.
	 */
	public boolean setDonwloadProgress(String fid, int progress) {
		FileInfo fileInfo = find(fid);
		if (fileInfo == null) {
			return false;
		}
		fileInfo.setDownloading(progress >= 0);
		Integer old = progress >= 0 ? mProgress.put(fid, progress) : mProgress.remove(fid);
		return old == null || old != progress;
	}

	public void setDownloadFinish(String fid, String path) {
		FileInfo fileInfo = find(fid);
		mProgress.remove(fid);
		if (fileInfo != null) {
			fileInfo.setDownloading(false);
			fileInfo.setLocalCachePath(path);
		}
	}

	private FileInfo find(String fid) {
		for (FileInfo fileInfo : mData) {
			if (fid.equals(fileInfo.getId())) {
				return fileInfo;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).getKeyId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_shared_file_list_item, parent, false);
		}
		final FileInfo fileInfo = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon_type)).setImageResource(new FileType(fileInfo.getName()).getLargeSourceId());
		((TextView) convertView.findViewById(R.id.file_name)).setText(fileInfo.getName());
		((TextView) convertView.findViewById(R.id.file_size)).setText(Util.getSize(fileInfo.getSize()));
		((TextView) convertView.findViewById(R.id.create_name)).setText(fileInfo.getCreaterName());
		boolean uploading = fileInfo.getState() == FileInfo.STATE_UPLOADING;
		((TextView) convertView.findViewById(R.id.create_time)).setText(uploading ? "" : mDateFormat.format(new Date(fileInfo.getCreateTime())));

		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.upload_download_progress_bar);
		bar.setVisibility(uploading || fileInfo.isDownloading() ? View.VISIBLE : View.GONE);
		bar.setIndeterminate(uploading);
		Integer progress = mProgress.get(fileInfo.getId());
		bar.setProgress(progress == null ? 0 : progress);

		final boolean downloaded = !uploading && fileInfo.isDownloaded();
		View share = convertView.findViewById(R.id.share);
		share.setVisibility(downloaded ? View.VISIBLE : View.GONE);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.obtainMessage(0, fileInfo.getLocalCachePath()).sendToTarget();
			}
		});
		View download = convertView.findViewById(R.id.download);
		download.setVisibility(uploading || fileInfo.isDownloading() ? View.GONE : View.VISIBLE);
		download.setOnClickListener(downloaded ? new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.obtainMessage(1, fileInfo.getLocalCachePath()).sendToTarget();
			}
		} : null);
		download.setClickable(downloaded);
		return convertView;
	}
}
