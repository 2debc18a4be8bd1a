/*
 * Sends a private message whose body arrives as ready-made JSON text in param_json, and records
 * whether the server accepted it. A refused answer still ends OK with isAdd() false; only a
 * missing network or an exception changes the result.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import org.json.JSONObject;

/**
 * 发送私信 (param_json is the body built by SystemMessageActivity).
 */
public class AddSystemCommentTask extends GenericTask {
	private Context mContext;
	/**
	 * Stays false until an answer is parsed, so it also reads false after NETWORK_ERROR or FAILED.
	 */
	private boolean add;

	public AddSystemCommentTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			String result = helper.addSystemComment(params[0].getString("param_json"));
			add = new Message(new JSONObject(result)).isResult();
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public boolean isAdd() {
		return add;
	}
}
