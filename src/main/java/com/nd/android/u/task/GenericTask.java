package com.nd.android.u.task;

import android.os.AsyncTask;

/**
 * A background task that reports to a TaskListener. Subclasses do their work in _doInBackground and
 * may leave a text (usually a status code) in {@link #message} for the listener to read; it is empty
 * until they do.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener;
	protected String message = "";

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onPreExecute(this);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null)
			mListener.onPostExecute(this, result);
	}
}
