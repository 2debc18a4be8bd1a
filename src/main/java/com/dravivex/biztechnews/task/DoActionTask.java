/*
 * Performs a server action addressed by a URL, either a delete or a reply with content, and keeps
 * the resulting Message and action name. The outcome reaches the caller both as the TaskResult and
 * through getMessage and getActionType.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

public class DoActionTask extends GenericTask {
	private Context context;
	private Message message;
	private String actionType;

	public DoActionTask(Context context) {
		this.context = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		TaskResult taskResult = TaskResult.FAILED;
		if (Connectivity.isConnected(context)) {
			HttpRequestHelper helper = HttpRequestHelper.getInstance(context);
			try {
				final String url = params[0].getString("url");
				final String action = params[0].getString("action_type");
				Message msg = null;

				if (action.equals("delete")) {
					msg = helper.doDynamicAction(url);

				} else if (action.equals("reply")) {
					// A reply needs a "content" parameter; a delete sends only the URL.
					String content = params[0].getString("content");
					msg = helper.doDynamicAction(url, content);
				}
				// Message and action are stored before the result check, so after a refused action
				// the caller can still read the server's text and which action it was.
				setMessage(msg);
				setAction(action);
				if (!msg.isResult()) {
					return TaskResult.FAILED;
				}
				taskResult = TaskResult.OK;
			} catch (Exception e) {
				e.printStackTrace();
				taskResult = TaskResult.FAILED;
			}

		} else {
			taskResult = TaskResult.NETWORK_ERROR;
		}

		return taskResult;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public String getActionType() {
		return actionType;
	}

	public void setAction(String action) {
		this.actionType = action;
	}
}
