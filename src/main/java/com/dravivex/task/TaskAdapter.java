/*
 * Gives every TaskListener callback an empty body, so subclasses override only the ones they need
 * but must still name themselves.
 */
package com.dravivex.task;

public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public void onPreExecute(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}

	public void onCancelled(GenericTask task) {
	}
}
