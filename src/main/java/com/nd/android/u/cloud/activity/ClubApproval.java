/*
 * Shows one club application and lets the user decide it. A background LoadTask fetches the
 * application into info and the applicant's name; a DecideTask sends agreement (1) or refusal (2)
 * and then marks info with that state. Both report to one listener, which redraws on success or
 * shows the task's message on failure, and only one task runs at a time.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.ApplySocietyInfo;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

/**
 * One club application (extra APPLYID, the bussid of a club app message): who applies and why,
 * and, while it waits, the buttons that agree (state 1) or refuse (state 2).
 */
public class ClubApproval extends HeaderActivity implements View.OnClickListener {
	/**
	 * Parsed from APPLYID; LoadTask checks the loaded application against this id.
	 */
	private long applyid;
	private final ApplySocietyInfo info = new ApplySocietyInfo();
	private String applicant;
	/**
	 * The task last started; run replaces it only when it isn't running.
	 */
	private GenericTask task;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.club_approval);
			try {
				// A missing or non-numeric extra makes parseLong throw, and the screen reports
				// that it can't be set up.
				applyid = Long.parseLong(getIntent().getStringExtra("APPLYID"));
			} catch (NumberFormatException e) {
				return false;
			}
			initComponent();
			initEvent();
			run(new LoadTask());
			return true;
		}
		return false;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.club_approval));
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.club_approval_btn_pass).setOnClickListener(this);
		findViewById(R.id.club_approval_btn_fail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click but the agree button's is a refusal.
		run(new DecideTask(v.getId() == R.id.club_approval_btn_pass ? 1 : 2));
	}

	private void run(GenericTask newTask) {
		// A request made while another task runs is dropped, so a tap during loading or sending
		// does nothing.
		if (task == null || task.getStatus() != android.os.AsyncTask.Status.RUNNING) {
			task = newTask;
			task.setListener(listener);
			task.execute(new TaskParams());
		}
	}

	/** Shows the application as loaded; the buttons only while it waits for a decision. */
	private void showInfo() {
		((TextView) findViewById(R.id.club_approval_applicant)).setText(applicant);
		((TextView) findViewById(R.id.club_approval_msg)).setText(info.getMsg());
		// 1 reads as agreed, 2 as refused, any other value as waiting; the buttons appear only for
		// 0.
		int state = info.getState();
		((TextView) findViewById(R.id.club_approval_state)).setText(state == 1 ? R.string.club_approval_pass
				: state == 2 ? R.string.fail_pass : R.string.club_approval_waiting);
		findViewById(R.id.club_approval_layout_buttons).setVisibility(info.getState() == 0 ? View.VISIBLE : View.GONE);
	}

	private final TaskAdapter listener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				showInfo();
			} else {
				ToastUtils.display(ClubApproval.this, task.getMessage());
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels whichever task was last started, finished or not.
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	private class LoadTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			OapComFactory.getInstance().getOapGroupCom().queryApplyGroupInfoEx(applyid, info);
			// the call answers false even when it loaded the application: its id tells
			if (info.getApplyid() != applyid) {
				message = getString(R.string.club_approval_load_failed);
				return TaskResult.FAILED;
			}
			OapUser user = UserCacheManager.getInstance().synGetUser(info.getUid());
			// If the user can't be found, the uid stands as the name.
			applicant = user == null ? String.valueOf(info.getUid()) : user.getUserName();
			return TaskResult.OK;
		}
	}

	private class DecideTask extends GenericTask {
		private final int state;

		DecideTask(int state) {
			this.state = state;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// The decision is sent with an empty text.
			if (!OapComFactory.getInstance().getOapGroupCom().applyDoGroupEx(applyid, state, "")) {
				message = getString(R.string.club_approval_failed);
				return TaskResult.FAILED;
			}
			// Recording the new state hides the buttons when showInfo runs afterwards.
			info.setState(state);
			return TaskResult.OK;
		}
	}
}
