/*
 * Holds one page of comments, as built by Comment.constructWapperComment, with page number, total
 * pages, search id and since-time. The list is stored as given rather than copied.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页Comment
 */
public class CommentWapper implements Serializable {
	private static final long serialVersionUID = 309566338962143513L;

	private List<Comment> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String sinceTime;

	public CommentWapper(List<Comment> list, int page, int totalPage, int searchId, String sinceTime) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.sinceTime = sinceTime;
	}

	public List<Comment> getComments() {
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
