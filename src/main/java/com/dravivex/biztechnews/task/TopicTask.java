/*
 * Loads one page of topics from either the followed list or the recommended list, and copies the
 * topics, paging and a title out of the parsed wrapper. The server message is saved before the
 * result check, so getMessage() can explain a refusal even when the run ends FAILED. Unlike the
 * other list tasks it keeps no since time and reads a title instead.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.Topic;
import com.dravivex.biztechnews.entity.TopicWapper;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表: type 1 the followed topics, else the recommended ones. Callers send no st.
 */
public class TopicTask extends GenericTask {
	private Context mContext;
	private List<Topic> topics = new ArrayList<Topic>();
	private int page;
	private int totalpage;
	private int searchid;
	private String title;
	/**
	 * Set from every answer that arrives, refused or not, and null only when the device is offline
	 * or the request itself throws.
	 */
	private String message;

	public TopicTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			String p = params[0].getString("p");
			String sid = params[0].getString("sid");
			// A missing st becomes an empty string, so the absent key is never read.
			String st = params[0].has("st") ? params[0].getString("st") : "";
			// Only type 1 selects the followed list; 0, 2 or any other value loads the recommended
			// topics.
			Message msg = params[0].getInt("type") == 1 ? helper.getMySubTopicList(p, sid, st)
					: helper.getTopicList(p, sid, st);
			message = msg.getMsg();
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			TopicWapper wapper = Topic.constructWapperTopic(msg.getData());
			topics = wapper.getTopics();
			page = wapper.getPage();
			totalpage = wapper.getTotalPage();
			searchid = wapper.getSearchId();
			title = wapper.getTitle();
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public int getPage() {
		return page;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public int getSearchid() {
		return searchid;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
