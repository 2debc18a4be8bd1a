/*
 * Carries one page of SystemMessage items with the page number, total page count, search id and
 * since-time of that page, all set once in the constructor.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页SystemMessage
 */
public class SystemMessageWapper implements Serializable {
	private static final long serialVersionUID = 2777886304425943927L;

	private List<SystemMessage> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String sinceTime;

	/**
	 * The list is kept by reference, so later changes to the caller's list show through
	 * getMessages().
	 */
	public SystemMessageWapper(List<SystemMessage> list, int page, int totalPage, int searchId, String sinceTime) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.sinceTime = sinceTime;
	}

	public List<SystemMessage> getMessages() {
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
