/*
 * Carries one page of Topic items with its page number, total page count and search id, plus a
 * title and type for the list, all set once in the constructor.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页Topic
 */
public class TopicWapper implements Serializable {
	private static final long serialVersionUID = 5753805012268770439L;

	private List<Topic> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String title;
	private String type;

	public TopicWapper(List<Topic> list, int page, int totalPage, int searchId, String title, String type) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.title = title;
		this.type = type;
	}

	public List<Topic> getTopics() {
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

	public String getTitle() {
		return title;
	}
}
