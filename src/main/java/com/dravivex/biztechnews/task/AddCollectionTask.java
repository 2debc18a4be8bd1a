/*
 * Adds an article or a news item to the user's collection in the background and records whether
 * the server accepted it, with its message. The id key depends on collection_type: "news" reads
 * newsid, and any other value, null included, reads artid because the equals call is made on the
 * literal. The run stays OK whenever an answer was parsed, so callers check isAdd() for
 * acceptance.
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
 * 添加收藏 (collection_type "news" with newsid, else artid), the mirror of DelCollectionTask.
 */
public class AddCollectionTask extends GenericTask {
	private Context mContext;
	private boolean add;
	private String resultMsg;

	public AddCollectionTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			String type = params[0].getString("collection_type");
			String id = params[0].getString("news".equals(type) ? "newsid" : "artid");
			// The helper returns the raw answer text, so it is parsed into a Message here; text
			// that is not a JSON object ends the run as FAILED.
			Message msg = new Message(new JSONObject(helper.addCollection(id, type)));
			add = msg.isResult();
			resultMsg = msg.getMsg();
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public boolean isAdd() {
		return add;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
