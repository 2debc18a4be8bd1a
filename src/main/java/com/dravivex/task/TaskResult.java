/*
 * Outcomes a task can report to its listener's onPostExecute.
 */
package com.dravivex.task;

public enum TaskResult {
	OK, FAILED, NETWORK_ERROR, IO_ERROR, NO_DATA, OVERTOP
}
