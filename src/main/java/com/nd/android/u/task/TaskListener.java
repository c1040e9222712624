package com.nd.android.u.task;

/** What a GenericTask tells its owner, on the main thread. */
public interface TaskListener {
	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, TaskResult result);
}
