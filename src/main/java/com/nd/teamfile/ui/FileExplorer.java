package com.nd.teamfile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Picks a file on the SD card: folders open on a tap, ".." goes up; a tapped file is returned
 * with RESULT_OK and its absolute path in the extra "path".
 */
public class FileExplorer extends Activity implements AdapterView.OnItemClickListener {
	private File mRoot;
	private File mDir;
	private File[] mFiles = new File[0];
	private FileAdapter mAdapter = new FileAdapter();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer_list);
		ListView list = (ListView) findViewById(R.id.file_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mRoot = Environment.getExternalStorageDirectory();
		show(mRoot);
	}

	private void show(File dir) {
		mDir = dir;
		File[] files = dir.listFiles();
		mFiles = files == null ? new File[0] : files;
		// folders first, then by name
		Arrays.sort(mFiles, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText(dir.equals(mRoot) ? getString(R.string.action_bar_title_file_pick) : dir.getName());
		mAdapter.notifyDataSetChanged();
	}

	private boolean atRoot() {
		return mDir.equals(mRoot);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) mAdapter.getItem(position);
		if (file == null) {
			show(mDir.getParentFile());
		} else if (file.isDirectory()) {
			show(file);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (atRoot()) {
			super.onBackPressed();
		} else {
			show(mDir.getParentFile());
		}
	}

	/** The folder's files; below the root the first row is ".." (item null). */
	private class FileAdapter extends BaseAdapter {
		private int offset() {
			return mDir == null || atRoot() ? 0 : 1;
		}

		public int getCount() {
			return mFiles.length + offset();
		}

		public Object getItem(int position) {
			return position < offset() ? null : mFiles[position - offset()];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FileExplorer.this).inflate(R.layout.file_explorer_list_item, parent, false);
			}
			File file = (File) getItem(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon_type);
			TextView name = (TextView) convertView.findViewById(R.id.file_name);
			TextView time = (TextView) convertView.findViewById(R.id.file_modify_time);
			if (file == null) {
				icon.setImageResource(R.drawable.folder);
				name.setText("..");
				time.setText("");
			} else {
				icon.setImageResource(file.isDirectory() ? R.drawable.folder : new FileType(file.getName()).getLargeSourceId());
				name.setText(file.getName());
				time.setText(mDateFormat.format(new Date(file.lastModified())));
			}
			return convertView;
		}
	}
}
