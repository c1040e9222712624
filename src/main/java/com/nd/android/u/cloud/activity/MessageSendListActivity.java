/*
 * Shows the counts handed in as extras at once, then loads the per-recipient list for smsid with
 * LoadTask in the background. LoadTask stores the result in details. The listener passes that list
 * to the adapter only when the task reports OK. An HTTP or JSON error ends in a toast instead.
 * onDestroy cancels the load.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.MessageSendListAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

import org.json.JSONException;

/**
 * The recipients of one notice SMS with their delivery state (extras smsid, and the report's
 * total, success, fail counts shown above the list), read from the server.
 */
public class MessageSendListActivity extends HeaderActivity {
	private MessageSendListAdapter adapter;
	/**
	 * Written by LoadTask in the background and read by the listener once it finishes. It stays
	 * null until a load succeeds.
	 */
	private List<SmsQueryDetailBean> details;
	private GenericTask loadTask;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.message_sendlist_layout);
			initComponent();
			initComponentValue();
			return true;
		}
		return false;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.message_sendlist_title));
		rightBtn.setVisibility(android.view.View.GONE);
		// The list starts with no data until the load finishes.
		adapter = new MessageSendListAdapter(this, null);
		((ListView) findViewById(R.id.message_sendlist_listview)).setAdapter(adapter);
	}

	@Override
	protected void initComponentValue() {
		((TextView) findViewById(R.id.message_sendlist_total)).setText(String.valueOf(getIntent().getIntExtra("total", 0)));
		((TextView) findViewById(R.id.message_sendlist_success)).setText(String.valueOf(getIntent().getIntExtra("success", 0)));
		((TextView) findViewById(R.id.message_sendlist_fail)).setText(String.valueOf(getIntent().getIntExtra("fail", 0)));
		// The counts above come from the intent, and a missing extra shows 0. The listener is
		// attached before execute, so it is in place when the task ends.
		loadTask = new LoadTask();
		loadTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// Only OK fills the list. FAILED, from an HTTP or JSON error, shows the toast and
				// leaves the list as it was.
				if (result == TaskResult.OK) {
					adapter.setGroupList(details);
					adapter.refresh();
				} else {
					ToastUtils.display(MessageSendListActivity.this, getString(R.string.message_sendlist_failed));
				}
			}
		});
		loadTask.execute(new TaskParams());
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// Stops a load still running when the screen goes away.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	private class LoadTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// A missing smsid extra is passed on as null.
				details = OapRequestProcessImpl.getInstance().getQuerysmsDetail(getIntent().getStringExtra("smsid"));
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
