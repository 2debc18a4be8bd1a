/*
 * Holds one page of authors, as built by Author.constructWapperAuthor, with page number, total
 * pages, search id, since-time and an optional title. The list is stored as given, so
 * setSubscribed calls on its authors are seen through getAuthors.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页Author
 */
public class AuthorWapper implements Serializable {
	private static final long serialVersionUID = 6312485226133817570L;

	private List<Author> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String sinceTime;
	private String title;

	public AuthorWapper(List<Author> list, int page, int totalPage, int searchId, String sinceTime, String title) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.sinceTime = sinceTime;
		this.title = title;
	}

	public List<Author> getAuthors() {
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

	public String getTitle() {
		return title;
	}
}
