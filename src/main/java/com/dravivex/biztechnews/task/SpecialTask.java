/*
 * Loads one page of a special's articles, identified by a long artid, and keeps the whole parsed
 * wrapper instead of copying fields out of it. Callers read the articles and paging through
 * getWapper(), which stays null after NETWORK_ERROR or FAILED.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.ArticleWapper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

/**
 * 专题文章列表 (artid is the special's article id)
 */
public class SpecialTask extends GenericTask {
	private Context mContext;
	private ArticleWapper wapper;

	public SpecialTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			// artid is read as a long, while the paging values p, sid and st are passed on as
			// strings.
			Message msg = helper.getSpecialArticleList(params[0].getLong("artid"),
					params[0].getString("p"), params[0].getString("sid"), params[0].getString("st"));
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			wapper = Article.constructWapperArticle(msg.getData());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public ArticleWapper getWapper() {
		return wapper;
	}
}
