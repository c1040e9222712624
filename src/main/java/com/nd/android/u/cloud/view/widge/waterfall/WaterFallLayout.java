package com.nd.android.u.cloud.view.widge.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

/**
 * CommonWaterFallLayout in the form the photo-wall screens use: the source of uids is set after
 * construction (setConditionUserList) and the first load is the screen's (initWaterFall). Before
 * each further page the source may fetch more into its list (onNextPageExecute); a source that
 * knows its total (setTotal) is asked again (initData, which appends) when the list runs out.
 */
@SuppressLint("ViewConstructor")
public class WaterFallLayout extends CommonWaterFallLayout {
	private final Source mSource;
	private int mTotal;
	private GenericTask mNextPageTask;

	/** Hands the layout's requests on to the condition set later. */
	private static class Source implements ConditionUserList {
		ConditionUserList condition;

		public ArrayList<Long> initData() {
			return condition == null ? null : condition.initData();
		}

		public void onNextPageExecute(int currentCount) {
			if (condition != null) {
				condition.onNextPageExecute(currentCount);
			}
		}
	}

	public WaterFallLayout(Context context, int width, int columnCount, String promptStr) {
		this(context, width, columnCount, promptStr, new Source());
	}

	private WaterFallLayout(Context context, int width, int columnCount, String promptStr, Source source) {
		super(context, width, columnCount, promptStr, source);
		mSource = source;
		// the member wall's back bar belongs to that screen, not to a wall inside another one
		((View) findViewById(R.id.ivBack).getParent()).setVisibility(GONE);
		final TaskListener pageListener = myRefreshTaskListener;
		myRefreshTaskListener = new TaskAdapter() {
			@Override
			public void onPreExecute(GenericTask task) {
				pageListener.onPreExecute(task);
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				pageListener.onPostExecute(task, result);
				ArrayList<Long> list = getUserList();
				if (list != null && list.size() < mTotal) {
					setHasNext(true);
				}
			}
		};
	}

	public void setConditionUserList(ConditionUserList condition) {
		mSource.condition = condition;
	}

	/** Loads the wall anew from the source; nothing before the source is set. */
	@Override
	public void initWaterFall(boolean flag) {
		// the parent's constructor asks for the first load before the source is set
		if (mSource != null && mSource.condition != null) {
			super.initWaterFall(flag);
		}
	}

	/** Shows this list from its first page. */
	public void setList(ArrayList<Long> list) {
		setmMemberInfoList(list);
	}

	public ArrayList<Long> getUserList() {
		return getmMemberInfoList();
	}

	/** How many users the source holds in all (the list may hold fewer so far). */
	public void setTotal(int total) {
		mTotal = total;
	}

	@Override
	public void refreshWaterFlow() {
		if (getCurrentPage() < 0 || mSource.condition == null) {
			super.refreshWaterFlow();
			return;
		}
		if (mNextPageTask != null && mNextPageTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		mNextPageTask = new GenericTask() {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				int shown = (getCurrentPage() + 1) * getPageCount();
				mSource.onNextPageExecute(shown);
				ArrayList<Long> list = getUserList();
				if (list != null && shown >= list.size() && list.size() < mTotal) {
					mSource.initData();
				}
				return TaskResult.OK;
			}
		};
		mNextPageTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				WaterFallLayout.super.refreshWaterFlow();
			}
		});
		mNextPageTask.execute(new TaskParams());
	}

	@Override
	public void onDestroy() {
		if (mNextPageTask != null && mNextPageTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNextPageTask.cancel(true);
		}
		super.onDestroy();
	}
}
