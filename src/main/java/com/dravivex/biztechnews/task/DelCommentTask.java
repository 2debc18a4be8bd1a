/*
 * Sends a comment deletion request for the given "type" and "id" and records the server's verdict.
 * The helper's raw response is parsed as JSON into a Message, and its result flag and text become
 * del and resultMsg.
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

public class DelCommentTask extends GenericTask {

	public DelCommentTask(Context context) {
		this.mContext = context;
	}

	private Context mContext;
	private String resultMsg;
	private boolean del;

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext))
			return TaskResult.NETWORK_ERROR;

		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			String type = params[0].getString("type");
			String id = params[0].getString("id");

			Message msg = new Message(new JSONObject(helper.delComment(type, id)));
			// Run status OK only means the response parsed. A server refusal shows up as isDel()
			// false, while unparseable text or a missing key yields FAILED.
			setDel(msg.isResult());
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

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

}
