/*
 * Loads one page of an article list and exposes the articles plus the paging state the server
 * returns. The work method reads type, page, search id and since-time from the first TaskParams
 * and picks the matching HttpRequestHelper list request. It then unpacks the response through
 * Article.constructWapperArticle into the fields below. The page, search id and since-time it
 * stores come from the response, not from the request.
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

public class ArticleTask extends GenericTask {

	/**
	 * Values expected in the "type" parameter; any value not listed here is served as the hot
	 * list.
	 */
	public static final int TYPE_HOT_ARTICLE = 11;
	public static final int TYPE_AUTHOR_ARTICLE = 1001;
	public static final int TYPE_TOPIC_ARTICLE = 1002;
	public static final int TYPE_VIDEO_ARTICLE = 13;
	public static final int TYPE_INTEREST_ARTICLE = 20;
	public static final int TYPE_SUBSCRIBED_ARTICLE = 30;

	public ArticleTask(Context context) {
		this.mContext = context;
		// Starts non-null so getArticles can be read before a run; a successful run replaces it
		// with the wrapper's list.
		articles = new ArrayList<Article>();
	}

	private Context mContext;
	private List<Article> articles;

	private int page;
	private int totalpage;
	private int searchid;
	private String message;
	private String sincetime;
	private ArticleWapper wapper;

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext))
			return TaskResult.NETWORK_ERROR;

		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);

		try {
			// These locals shadow the page, searchid and sincetime fields; the fields are set only
			// from the response further down.
			int type = params[0].getInt("type");
			int page = params[0].getInt("p");
			int searchid = params[0].getInt("sid");
			String sincetime = params[0].getString("st");
			boolean isOffline = false;
			// "isoffline" is optional and defaults to false; only the hot, interest and subscribed
			// requests pass it on.
			if (params[0].has("isoffline")) {
				isOffline = params[0].getBoolean("isoffline");
			}
			Message msg;
			if (type == TYPE_HOT_ARTICLE) {
				msg = helper.getArticleList(String.valueOf(page),
						String.valueOf(searchid), sincetime, isOffline);
			} else if (type == TYPE_AUTHOR_ARTICLE) {
				// Author and topic lists need an extra id, so "autid" (long) or "topic_id" (int)
				// must be present for those types, or the lookup throws and the run fails.
				long autid = params[0].getLong("autid");
				msg = helper.getAuthorArticleList(autid, String.valueOf(page),
						String.valueOf(searchid), sincetime);
			} else if (type == TYPE_VIDEO_ARTICLE) {
				msg = helper.getVideoArticleList(String.valueOf(page),
						String.valueOf(searchid), sincetime);
			} else if (type == TYPE_INTEREST_ARTICLE) {
				msg = helper.getInterestArticleList(String.valueOf(page),
						String.valueOf(searchid), sincetime, isOffline);
			} else if (type == TYPE_SUBSCRIBED_ARTICLE) {
				msg = helper.getSubscribedArticleList(String.valueOf(page),
						String.valueOf(searchid), sincetime, isOffline);
			} else if (type == TYPE_TOPIC_ARTICLE) {
				int topicId = params[0].getInt("topic_id");
				msg = helper.getTopicArticleList(topicId,
						String.valueOf(page), String.valueOf(searchid),
						sincetime);
			} else {
				msg = helper.getArticleList(String.valueOf(page),
						String.valueOf(searchid), sincetime, isOffline);
			}
			// On a refused request message holds the server's text and no list or paging field is
			// changed.
			if (!msg.isResult()) {
				setMessage(msg.getMsg());
				return TaskResult.FAILED;
			}
			wapper = Article.constructWapperArticle(msg.getData());
			// A null wrapper ends the run as FAILED with message left unchanged.
			if (null == wapper) {
				return TaskResult.FAILED;
			}

			setArticles(wapper.getArticles());
			setPage(wapper.getPage());
			setSearchid(wapper.getSearchId());
			setTotalpage(wapper.getTotalPage());
			setSincetime(wapper.getSinceTime());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}

		return TaskResult.OK;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSearchid() {
		return searchid;
	}

	public void setSearchid(int searchid) {
		this.searchid = searchid;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSincetime() {
		return sincetime;
	}

	public void setSincetime(String sincetime) {
		this.sincetime = sincetime;
	}

	public ArticleWapper getWapper() {
		return wapper;
	}

	public void setWapper(ArticleWapper wapper) {
		this.wapper = wapper;
	}

}
