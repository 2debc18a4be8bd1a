/*
 * Carries one page of feed items together with the paging values it came with: page number, total
 * pages, search id and since-time. Dynamic.constructWapper fills it from the p, totalpage,
 * searchid and sincetime keys, passing an empty string when sincetime is absent.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一页Dynamic
 */
public class MyDynamicWapper implements Serializable {
	private static final long serialVersionUID = 8929504311499747796L;

	private List<Dynamic> list;
	private int page;
	private int totalPage;
	private int searchId;
	private String sinceTime;

	public MyDynamicWapper(List<Dynamic> list, int page, int totalPage, int searchId, String sinceTime) {
		this.list = list;
		this.page = page;
		this.totalPage = totalPage;
		this.searchId = searchId;
		this.sinceTime = sinceTime;
	}

	public List<Dynamic> getDynamics() {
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
