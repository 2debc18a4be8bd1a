/*
 * Sends a reply to the comment given by the "comment_id" param, with the "param_json" body and
 * "type". It then parses the raw response string into a Message. OK only means the call and the
 * parsing worked. Whether the server accepted the reply is held in isAdd, and its text in
 * getResultMsg.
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

public class ReplyCommentTask extends GenericTask {

	private Context mContext;
	private String resultMsg;
	/**
	 * Holds the server's result flag and is false before any run.
	 */
	private boolean add;

	public ReplyCommentTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			String type = params[0].getString("type");
			String json = params[0].getString("param_json");
			String id = params[0].getString("comment_id");
			String resultStr = helper.replyComment(id, json, type);
			// A response that is not a JSON object throws here, and the task returns FAILED.
			Message msg = new Message(new JSONObject(resultStr));
			setAdd(msg.isResult());
			setResultMsg(msg.getMsg());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
