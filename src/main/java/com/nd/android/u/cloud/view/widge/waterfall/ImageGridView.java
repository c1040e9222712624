package com.nd.android.u.cloud.view.widge.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

/**
 * The photo wall as a grid: the users' head images in square cells, COLUMNS to a row, over the
 * given width. A tap opens the user's profile; scrolling to the end asks the listener for the
 * next page (off the UI thread); an empty list shows the prompt.
 */
@SuppressLint("ViewConstructor")
public class ImageGridView extends FrameLayout {
	private static final int COLUMNS = 4;

	/** Told when the wall scrolls, so a screen can hide or show its header. */
	public interface OnHeaderScrollListener {
		void showHeader();

		void hideHeader();

		void startScroll();
	}

	private final GridView mGridView;
	private final TextView mPromptText;
	private final GridAdapter mAdapter = new GridAdapter();
	private ArrayList<Long> mList;
	private ImageGridNextPageListener mListener;
	private GenericTask mNextPageTask;
	private final int mCellSize;

	public ImageGridView(Context context, int width, String promptStr) {
		super(context);
		mCellSize = width / COLUMNS;
		mGridView = new GridView(context);
		mGridView.setNumColumns(COLUMNS);
		mGridView.setColumnWidth(mCellSize);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PubFunction.toTweetProfileActivity(getContext(), mList.get(position));
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					nextPage(totalItemCount - 1);
				}
			}
		});
		addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPromptText = new TextView(context);
		mPromptText.setText(promptStr);
		mPromptText.setGravity(Gravity.CENTER);
		addView(mPromptText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setList(null);
	}

	public void setmListener(ImageGridNextPageListener listener) {
		mListener = listener;
	}

	/** Shows this list (kept, not copied: the next-page listener appends to it). */
	public void setList(ArrayList<Long> list) {
		mList = list;
		mPromptText.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/** Back to the first row. */
	public void setSelection() {
		mGridView.setSelection(0);
	}

	/** Draws the cells again (head images changed). */
	public void refresh() {
		mAdapter.notifyDataSetChanged();
	}

	private void nextPage(final int endIndex) {
		if (mListener == null || !mListener.isNextPage()
				|| (mNextPageTask != null && mNextPageTask.getStatus() != AsyncTask.Status.FINISHED)) {
			return;
		}
		mNextPageTask = new GenericTask() {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				mListener.getNextPageData(endIndex);
				return TaskResult.OK;
			}
		};
		mNextPageTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				setList(mList);
			}
		});
		mNextPageTask.execute(new TaskParams());
	}

	private class GridAdapter extends BaseAdapter {
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
			}
			SimpleHeadImageLoader.display(image, mList.get(position));
			return image;
		}
	}
}
