/*
 * Receives a GenericTask's lifecycle events, each with the task that raised them.
 */
package com.dravivex.task;

public interface TaskListener {
	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, TaskResult result);

	void onProgressUpdate(GenericTask task, Object param);

	void onCancelled(GenericTask task);
}
