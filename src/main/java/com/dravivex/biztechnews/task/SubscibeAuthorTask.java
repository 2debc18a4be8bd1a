/*
 * Toggles an author subscription in the background through one helper call chosen by the flag, and
 * holds the returned Message for the caller.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

/**
 * 订阅/取消订阅作者. is_subscibe is the current state, so true unsubscribes. The result is OK
 * whenever an answer came, refused or not: callers read getMsg().isResult().
 */
public class SubscibeAuthorTask extends GenericTask {
	private Context mContext;
	/**
	 * Null until an answer arrives, so after NETWORK_ERROR or FAILED getMsg() returns null and the
	 * result must be checked before reading it.
	 */
	private Message msg;

	public SubscibeAuthorTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			// The author id is read as a long, unlike the int id of the topic task.
			long id = params[0].getLong("id");
			msg = params[0].getBoolean("is_subscibe") ? helper.unSubscribeAuthor(id)
					: helper.subscribeAuthor(id);
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public Message getMsg() {
		return msg;
	}
}
