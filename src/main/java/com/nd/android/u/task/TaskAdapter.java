package com.nd.android.u.task;

/** A TaskListener that ignores every event; owners override the ones they need. */
public abstract class TaskAdapter implements TaskListener {
	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onPreExecute(GenericTask task) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}
}
