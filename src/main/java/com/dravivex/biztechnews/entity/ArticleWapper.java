/*
 * Holds one page of articles, as built by Article.constructWapperArticle, with its page number,
 * total page count, search id and since-time string. The list is stored as given, not copied.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页Article
 */
public class ArticleWapper implements Serializable {
	private static final long serialVersionUID = 6312485226133817570L;

	private List<Article> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String sinceTime;

	public ArticleWapper(List<Article> list, int page, int totalPage, int searchId, String sinceTime) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.sinceTime = sinceTime;
	}

	public List<Article> getArticles() {
		return list;
	}

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getSearchId() {
		return searchId;
	}

	public String getSinceTime() {
		return sinceTime;
	}
}
