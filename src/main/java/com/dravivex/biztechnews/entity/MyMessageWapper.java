/*
 * Carries one page of MyMessage items with the page number, total page count, search id and
 * since-time of that page; all values come from the constructor and have no setters.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页MyMessage
 */
public class MyMessageWapper implements Serializable {
	private static final long serialVersionUID = 4746214179909581037L;

	private List<MyMessage> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String sinceTime;

	/**
	 * Stores the list reference as given, without copying it.
	 */
	public MyMessageWapper(List<MyMessage> list, int page, int totalPage, int searchId, String sinceTime) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.sinceTime = sinceTime;
	}

	public List<MyMessage> getMessages() {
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
