/*
 * Fetches a single news item by the int "newsid" param and builds a News from the reply data. A
 * false result stores the server text in message and returns FAILED. Exceptions, including any
 * thrown by the News constructor, also give FAILED.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

public class NewsInfoTask extends GenericTask {
	private News news;

	private Context mContext;
	/**
	 * Set only on a false server result; a successful run leaves it untouched.
	 */
	private String message;

	public NewsInfoTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg = helper.getNews(params[0].getInt("newsid"));
			if (!msg.isResult()) {
				message = msg.getMsg();
				return TaskResult.FAILED;
			}
			// Assigned only after a true result, so a failed run keeps any earlier value.
			news = new News(msg.getData());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
