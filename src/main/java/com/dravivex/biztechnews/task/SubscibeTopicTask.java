/*
 * Follows or unfollows a topic in the background through one helper call chosen by the flag, and
 * keeps the returned Message. Unlike the author task, a refused answer ends as FAILED, but msg is
 * already set by then, so getMsg() still carries the server's answer.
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
 * 关注/取消关注话题. is_subscibe is the wanted state, so true follows.
 */
public class SubscibeTopicTask extends GenericTask {
	private Context mContext;
	/**
	 * Null only when the run ended before an answer, on no network or an exception.
	 */
	private Message msg;

	public SubscibeTopicTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			int id = params[0].getInt("id");
			msg = params[0].getBoolean("is_subscibe") ? helper.followTopic(id)
					: helper.unFollowTopic(id);
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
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
