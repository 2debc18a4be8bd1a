/*
 * Loads a single article by id and holds it for the caller. After a connectivity check the shared
 * HttpRequestHelper fetches the article. A successful response is turned into an Article; a
 * refused one leaves only its text in message.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

public class ArticleInfoTask extends GenericTask {
	public ArticleInfoTask(Context context) {
		this.mContext = context;
	}

	private String message;
	private Context mContext;
	private Article article;

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext))
			return TaskResult.NETWORK_ERROR;

		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);

		try {
			// A missing or non-long "artid" throws, and the catch below turns that into FAILED
			// without setting message.
			long artid = params[0].getLong("artid");
			Message msg = helper.getArticle(artid);
			if (!msg.isResult()) {
				setMessage(msg.getMsg());
				return TaskResult.FAILED;
			}

			// article is set only on success, so after FAILED or NETWORK_ERROR getArticle still
			// returns the earlier value, or null on a fresh task.
			article = new Article(msg.getData());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}

		return TaskResult.OK;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
