/*
 * Loads one page of the news list in the background. It sends the "p", "sid" and "st" params as
 * strings and fills a Page of News from the reply. The server text is kept on both outcomes, and a
 * false result or any exception gives FAILED.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Page;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

/**
 * @类介绍 新闻列表
 */

public class NewsTask extends GenericTask {

	private Context mContext;
	private String message;
	private Page<News> page ;

	public NewsTask(Context context) {
		this.mContext = context;
		// Created once here, and each run fills this same object through initPage instead of
		// replacing it. A reference taken from getPage therefore sees later results unless setPage
		// swaps the object.
		page = new Page<News>();
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg = helper.getNewsList(params[0].getString("p"),
					params[0].getString("sid"), params[0].getString("st"));
			// Set before the result check, so failures keep the server text too.
			setMessage(msg.getMsg());
			if (msg.isResult()) {
				page.initPage(News.getPage(msg.getData()));
			} else {
				return TaskResult.FAILED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Page<News> getPage() {
		return page;
	}

	public void setPage(Page<News> page) {
		this.page = page;
	}
}
