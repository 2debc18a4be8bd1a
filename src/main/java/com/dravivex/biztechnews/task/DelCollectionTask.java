/*
 * Asks the server to delete a collection entry for a news item or an article. The helper returns
 * raw JSON text, which is parsed into a Message whose result flag and text are stored for the
 * caller.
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

public class DelCollectionTask extends GenericTask {

	public DelCollectionTask(Context context) {
		this.mContext = context;
	}

	private Context mContext;
	private boolean delete;
	private String resultMsg;

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext))
			return TaskResult.NETWORK_ERROR;

		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			String id;
			String type = params[0].getString("collection_type");
			// A "collection_type" of "news" takes the id from "newsid"; any other value takes it
			// from "artid", and the type is sent along.
			if ("news".equals(type)) {
				id = params[0].getString("newsid");
			} else {
				id = params[0].getString("artid");
			}
			String result = helper.delCollection(id, type);

			Message msg = new Message(new JSONObject(result));
			// A refusal still ends the run as OK, so callers must check isDelete and getResultMsg
			// to know whether the deletion happened.
			setDelete(msg.isResult());
			setResultMsg(msg.getMsg());

		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}

		return TaskResult.OK;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

}
