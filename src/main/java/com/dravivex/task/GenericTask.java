/*
 * Base for background tasks: subclasses supply _doInBackground, which runs on the worker thread.
 * Each AsyncTask hook on the main thread is forwarded to an optional TaskListener. With no
 * listener the hooks do nothing, so setListener must be called before execute for onPreExecute to
 * be seen.
 */
package com.dravivex.task;

import android.os.AsyncTask;

/**
 * 异步任务基类. The listener is called from AsyncTask's own hooks, so during
 * onPostExecute getStatus() is still RUNNING.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener mListener;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null) {
			// Only the first published value reaches the listener; publishing none passes null.
			mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
