/*
 * Loads one page of the user's collected articles and copies the list and paging state out of the
 * parsed wrapper. The p, sid and st parameters go to the helper as strings unchanged. After an OK
 * run the getters expose the articles with the page number, total page count, search id and since
 * time taken from the same answer.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 文章收藏列表
 */
public class ArticleCollectionListTask extends GenericTask {
	private Context mContext;
	/**
	 * Stays an empty list unless a successful run replaces it with the wrapper's list, so after
	 * NETWORK_ERROR or FAILED callers read an empty list rather than null.
	 */
	private List<Article> articles = new ArrayList<Article>();
	private int page;
	private int totalpage;
	private int searchid;
	private String sincetime;

	public ArticleCollectionListTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg = helper.getCollectionArticleList(params[0].getString("p"),
					params[0].getString("sid"), params[0].getString("st"));
			// A refused answer returns before any field is set, so the paging fields keep their
			// defaults of 0 and null.
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			ArticleWapper wapper = Article.constructWapperArticle(msg.getData());
			articles = wapper.getArticles();
			page = wapper.getPage();
			totalpage = wapper.getTotalPage();
			searchid = wapper.getSearchId();
			sincetime = wapper.getSinceTime();
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public List<Article> getArticles() {
		return articles;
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

	public String getSincetime() {
		return sincetime;
	}
}
