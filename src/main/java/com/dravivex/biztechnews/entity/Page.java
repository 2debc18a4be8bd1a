/*
 * Tracks the paging cursor of a list screen: the last loaded page number, the total page count, a
 * search id and a since-time, plus the items. getParams turns that cursor into the request for the
 * following page. isRefresh and hasMore tell the caller whether a result replaces the shown list
 * and whether more can be loaded.
 */
package com.dravivex.biztechnews.entity;

import com.dravivex.task.TaskParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表. A fresh page (initPage()) is page 0 of 1, so its params ask for page 1 with sid 0
 * and an empty st; after a load the params ask for the page after the one loaded.
 */
public class Page<T> implements Serializable {
	private static final long serialVersionUID = -3523406263452370349L;

	private int currentPage;
	private int totalPage;
	private int sid;
	private String sinceTime;
	private int totalSize;
	private List<T> list;

	public Page() {
		initPage();
	}

	public Page(int currentPage, int totalPage, int sid, String sinceTime, List<T> list) {
		this.currentPage = currentPage;
		this.totalPage = totalPage;
		this.sid = sid;
		this.sinceTime = sinceTime;
		this.list = list;
	}

	public void initPage() {
		currentPage = 0;
		totalPage = 1;
		sid = 0;
		sinceTime = "";
		totalSize = 0;
		list = new ArrayList<T>();
	}

	public void initPage(Page<T> page) {
		currentPage = page.currentPage;
		totalPage = page.totalPage;
		sid = page.sid;
		sinceTime = page.sinceTime;
		totalSize = page.totalSize;
		// Takes the other page's list reference as is, so both Page objects share one list
		// afterwards.
		list = page.list;
	}

	public TaskParams getParams() {
		TaskParams params = new TaskParams();
		// Asks for the page after the current one: currentPage 0 gives p=1, and currentPage 2
		// gives p=3.
		params.put("p", String.valueOf(currentPage + 1));
		params.put("sid", String.valueOf(sid));
		params.put("st", sinceTime);
		return params;
	}

	/** The page holds the first page (or none yet), so its list replaces what is shown. */
	public boolean isRefresh() {
		return currentPage <= 1;
	}

	public boolean hasMore() {
		// A fresh page is 0 of 1 and so reports more; this turns false only once currentPage
		// reaches totalPage, e.g. page 3 of 3.
		return currentPage < totalPage;
	}

	public List<T> getList() {
		return list;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getSid() {
		return sid;
	}

	public String getSinceTime() {
		return sinceTime;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
