/*
 * Loads one page of the user's collected news in the background into a Page of News. The "p" and
 * "sid" params are read as ints and turned back into strings for the request, so p=2 is sent as
 * "2". OK needs a true result and a non-null parsed page. Any other outcome, or any exception,
 * gives FAILED.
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
 * @类介绍 新闻收藏列表
 */

public class NewsCollectionListTask extends GenericTask {

	private Context mContext;
	private String message;
	/**
	 * Stays null until a run parses a page; a run whose parse yields null sets it back to null.
	 */
	private Page<News> page;

	public NewsCollectionListTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			int _page = params[0].getInt("p");
			int _searchid = params[0].getInt("sid");
			String _sincetime = params[0].getString("st");
			Message msg = helper.getCollectionNewsList("" + _page,
					"" + _searchid, _sincetime);
			// Stored before the result check, so getMessage gives the server text on failure too.
			setMessage(msg.getMsg());
			if (msg.isResult()) {
				page = News.getPage(msg.getData());
				if (page == null) {
					return TaskResult.FAILED;
				}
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
