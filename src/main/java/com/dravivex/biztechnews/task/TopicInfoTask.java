/*
 * Fetches one topic's details by topic_id and builds a Topic from the answer's data. getTopic() is
 * null until a run ends OK, because both a refused answer and any exception return before the
 * assignment.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.Topic;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

/**
 * 话题信息
 */
public class TopicInfoTask extends GenericTask {
	private Context mContext;
	private Topic topic;

	public TopicInfoTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg = helper.getTopicInfo(params[0].getInt("topic_id"));
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			// If the Topic constructor throws on the data, the catch turns that into FAILED and
			// topic stays null.
			topic = new Topic(msg.getData());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public Topic getTopic() {
		return topic;
	}
}
