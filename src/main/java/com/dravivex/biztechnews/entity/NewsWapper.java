/*
 * Holds one page of News items with its page number, total page count, search id and since-time.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页News
 */
public class NewsWapper implements Serializable {
	private static final long serialVersionUID = 2432114745175927819L;

	private List<News> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String sinceTime;

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public NewsWapper(List<News> list, int page, int totalPage, int searchId, String sinceTime) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.sinceTime = sinceTime;
	}
}
