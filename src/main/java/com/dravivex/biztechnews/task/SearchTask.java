/*
 * Runs a keyword search against one of four helper endpoints chosen by search_type and parses the
 * answer into articles, authors or a page of news. The same type test that picks the endpoint also
 * picks the parser, so only the matching result fields change and the others keep their initial
 * empty lists or zero values. Paging is copied into the shared page, totalpage, searchid and
 * sincetime fields for every type, so callers read paging the same way whatever was searched.
 * Article and interest searches also read the best-match fields.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.ArticleWapper;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.entity.AuthorWapper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Page;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索: search_type 100 articles (trinity: the answer also names the best match by type, id,
 * status and tip), 101/104 authors, 102 interest articles, 103 news.
 */
public class SearchTask extends GenericTask {
	private Context mContext;
	private List<Article> articles = new ArrayList<Article>();
	private List<Author> authors = new ArrayList<Author>();
	private Page<News> newsPage = new Page<News>();
	private int page;
	private int totalpage;
	private int searchid;
	private String sincetime;
	private int totalsize;
	/**
	 * The best-match fields below are set only by article and interest searches; every other
	 * search leaves them at null, 0 and false.
	 */
	private String type;
	private int id;
	private boolean status;
	private String searchTipMessage;

	public SearchTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			int searchType = params[0].getInt("search_type");
			String key = params[0].getString("keyword");
			String p = params[0].getString("p");
			String sid = params[0].getString("sid");
			String st = params[0].getString("st");
			Message msg;
			if (searchType == Constants.SEARCH_POPULAR_ARTICLE) {
				msg = helper.getSearchArticle(key, p, sid, st);
			} else if (searchType == Constants.SEARCH_INTEREST) {
				msg = helper.getSearchInterest(key, p, sid, st);
			} else if (searchType == Constants.SEARCH_NEWS) {
				msg = helper.getSearchNews(key, p, sid, st);
			} else {
				msg = helper.getSearchAuthor(key, p, sid, st);
			}
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			JSONObject data = msg.getData();
			// optInt yields 0 when totalcount is missing or not a number, so a missing count gives
			// totalsize 0 instead of failing the run.
			totalsize = data.optInt("totalcount");
			if (searchType == Constants.SEARCH_NEWS) {
				// News results are kept whole as a Page, and its current page, total, sid and
				// since time are copied into the shared paging fields.
				newsPage = News.getPage(data);
				page = newsPage.getCurrentPage();
				totalpage = newsPage.getTotalPage();
				searchid = newsPage.getSid();
				sincetime = newsPage.getSinceTime();
			} else if (searchType == Constants.SEARCH_POPULAR_ARTICLE || searchType == Constants.SEARCH_INTEREST) {
				ArticleWapper wapper = Article.constructWapperArticle(data);
				articles = wapper.getArticles();
				page = wapper.getPage();
				totalpage = wapper.getTotalPage();
				searchid = wapper.getSearchId();
				sincetime = wapper.getSinceTime();
				// isNull is true for both a missing key and a JSON null, so type and tip become
				// null in either case and getString is reached only when a value is present.
				type = data.isNull("type") ? null : data.getString("type");
				// optInt and optBoolean fall back to 0 and false when id or status is absent.
				id = data.optInt("id");
				status = data.optBoolean("status");
				searchTipMessage = data.isNull("tip") ? null : data.getString("tip");
			} else {
				AuthorWapper wapper = Author.constructWapperAuthor(data);
				authors = wapper.getAuthors();
				page = wapper.getPage();
				totalpage = wapper.getTotalPage();
				searchid = wapper.getSearchId();
				sincetime = wapper.getSinceTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public List<Author> getAuthors() {
		return authors;
	}

	public Page<News> getNewsPage() {
		return newsPage;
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

	public int getTotalsize() {
		return totalsize;
	}

	public String getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public boolean isStatus() {
		return status;
	}

	public String getSearchTipMessage() {
		return searchTipMessage;
	}
}
