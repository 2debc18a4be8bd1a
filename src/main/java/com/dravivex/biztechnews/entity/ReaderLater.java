/*
 * Holds a read-later entry with title, description, target URL, source and share link, all fixed
 * at construction.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

/**
 * 微报中的稍后阅读
 */
public class ReaderLater implements Serializable {
	private static final long serialVersionUID = -1832561146452213096L;

	private String title;
	private String desc;
	private String url;
	private String source;
	private String shareLink;

	public ReaderLater(String title, String text, String url, String source, String shareLink) {
		this.title = title;
		// The constructor's text argument becomes the description returned by getDesc.
		this.desc = text;
		this.url = url;
		this.source = source;
		this.shareLink = shareLink;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	public String getSource() {
		return source;
	}

	public String getShareLink() {
		return shareLink;
	}
}
