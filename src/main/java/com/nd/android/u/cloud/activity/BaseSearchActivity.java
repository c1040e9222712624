/*
 * Runs a paged people search: each change of the search bar's text starts a new search, and
 * scrolling to the last row fetches the next page while fewer results than the reported total are
 * shown. The subclass's doSearch fills a SearchUserTask in the background; the listener then
 * replaces or extends contractList, keeps pageNo and total, and shows the footer only while more
 * remain. Starting a search cancels one that is still running.
 */
package com.nd.android.u.cloud.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A search screen over people: the search bar's text runs doSearch (in the background) for the
 * first page of 20; scrolling to the end of the results loads the next page, while fewer than the
 * total are shown. lvRecommend is what the screen shows besides the results (the subclass decides).
 */
public abstract class BaseSearchActivity extends HeaderActivity implements SearchBarWidget.OnSearchListener,
		SearchFriendAdapter.ListStatusListener {
	protected static final int PAGESIZE = 20;

	protected BaseAdapter adapter;
	protected List<SearchContract> contractList = new ArrayList<SearchContract>();
	protected ListView listView;
	protected View lvRecommend;
	protected SearchBarWidget searchBar;
	protected LinearLayout getMoreView;
	/**
	 * Set by searchUser and read by the listener when the task ends: true appends a page, false
	 * replaces the results.
	 */
	protected boolean getMoreflag;
	/**
	 * Pages added after the first, counted from 0.
	 */
	protected int pageNo = 0;
	/**
	 * The number of hits the server reports; only a new search sets it.
	 */
	protected int total = 0;
	/**
	 * Set by onScroll before it fetches a page and cleared when a task ends, so one scroll doesn't
	 * start several fetches.
	 */
	protected boolean isloading = false;
	protected boolean canLoadHeader = true;
	protected GenericTask mSearchUserTask;
	/**
	 * The last key searched, which the next-page fetches reuse.
	 */
	private String key = "";

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_contact);
		initComponent();
		setTitle();
		initComponentValue();
		initEvent();
		return super._onCreate(savedInstanceState);
	}

	/** Sets the screen's title (titleText). */
	public abstract void setTitle();

	/** Fills the task with the results for its key: the first page, or with getMoreflag page pageNo + 1. */
	public abstract void doSearch(SearchUserTask task);

	@Override
	protected void initComponent() {
		super.initComponent();
		listView = (ListView) findViewById(R.id.search_contact_list);
		lvRecommend = findViewById(R.id.search_contact_recommend);
		searchBar = (SearchBarWidget) findViewById(R.id.search_bar);
		searchBar.setOnSearchListener(this);
		listView.setCacheColorHint(0);
		getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_more_list_foot, null);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pictures load only while the list is idle (canToLoadHeader); redrawing when
				// scrolling stops lets the visible rows load theirs.
				canLoadHeader = scrollState == SCROLL_STATE_IDLE;
				if (canLoadHeader && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, with total 45 and 20 rows shown, reaching the last row fetches page
				// 1; at 45 rows shown there are no more fetches.
				if (!isloading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& contractList.size() < total) {
					isloading = true;
					searchUser(true, key);
				}
			}
		});
	}

	@Override
	public boolean canToLoadHeader() {
		return canLoadHeader;
	}

	@Override
	public void onSearchChange(String searchstr) {
		// Spaces around the text are dropped, and null searches for the empty key.
		searchUser(false, searchstr == null ? "" : searchstr.trim());
	}

	/** Starts a search for key: a new one (the first page), or with more the next page. */
	public void searchUser(boolean more, String key) {
		this.key = key;
		getMoreflag = more;
		if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		mSearchUserTask = new SearchUserTask(key);
		mSearchUserTask.setListener(mSearchUserTaskListener);
		mSearchUserTask.execute(new TaskParams());
	}

	protected TaskListener mSearchUserTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Cleared even on failure, so a later scroll can try that page again.
			isloading = false;
			if (result != TaskResult.OK) {
				return;
			}
			SearchUserTask searchTask = (SearchUserTask) task;
			// Paging example: a first page of 20 sets total 45 and pageNo 0; the next 20 make 40
			// rows and pageNo 1; the last 5 reach 45.
			if (getMoreflag) {
				contractList.addAll(searchTask.getTempList());
				pageNo++;
			} else {
				contractList.clear();
				contractList.addAll(searchTask.getTempList());
				total = searchTask.getTempTotal();
				pageNo = 0;
			}
			// Removed first so the footer is never added twice; it is added back only while rows
			// are missing.
			listView.removeFooterView(getMoreView);
			if (contractList.size() < total) {
				listView.addFooterView(getMoreView);
			}
			adapter.notifyDataSetChanged();
		}
	};

	protected class SearchUserTask extends GenericTask {
		private final String key;
		private final List<SearchContract> tempList = new ArrayList<SearchContract>();
		private int tempTotal = 0;

		public SearchUserTask(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public List<SearchContract> getTempList() {
			return tempList;
		}

		public int getTempTotal() {
			return tempTotal;
		}

		public void clearList() {
			tempList.clear();
		}

		public void setTempTotal(int total) {
			tempTotal = total;
		}

		public void addAll(List<SearchContract> list) {
			tempList.addAll(list);
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// doSearch runs off the main thread and the task reports OK, so an empty fill shows as
			// no results.
			doSearch(this);
			return TaskResult.OK;
		}
	}

	@Override
	protected void onDestroy() {
		if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		super.onDestroy();
	}
}
