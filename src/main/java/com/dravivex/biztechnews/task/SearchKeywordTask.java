/*
 * Loads search keywords for the "type" param in the background and keeps them for getKeywords. The
 * type is stored in currentType before the request, and the server text is stored in message
 * before the result check. A false result or any exception gives FAILED and leaves the keyword
 * list as it was.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.SearchKeyword;
import com.dravivex.biztechnews.entity.SearchKeywordWapper;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordTask extends GenericTask {

	/**
	 * Stays an empty list until a successful run replaces it with the wrapper's list.
	 */
	private List<SearchKeyword> keywords;

	private Context mContext;
	String message;
	/**
	 * Recorded first, so it still holds the requested type if the request then fails.
	 */
	private String currentType;

	public SearchKeywordTask(Context context) {
		this.mContext = context;
		keywords = new ArrayList<SearchKeyword>();
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {

			currentType = params[0].getString("type");
			Message msg = helper.getSearchWordkeys(currentType);
			// Set before the result check, so it carries the server text on failure as well.
			message = msg.getMsg();
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			SearchKeywordWapper wapper = SearchKeyword
					.constructWapperKeyword(msg.getData());
			setKeywords(wapper.getKeywords());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public String getCurrentType() {
		return currentType;
	}

	public void setCurrentType(String currentType) {
		this.currentType = currentType;
	}

	public List<SearchKeyword> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<SearchKeyword> keywords) {
		this.keywords = keywords;
	}
}
