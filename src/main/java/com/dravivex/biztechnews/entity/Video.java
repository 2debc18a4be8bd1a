/*
 * Reads a video reference from JSON: url must be present, while url_image and title become null
 * and auto_play false when missing.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章中的视频. url is required; the rest is optional.
 */
public class Video implements Serializable {
	private static final long serialVersionUID = 7398651405384317521L;

	private String url;
	private String urlImage;
	private String title;
	private boolean autoPlay;

	public Video(JSONObject obj) throws Exception {
		this.url = obj.getString("url");
		this.urlImage = obj.isNull("url_image") ? null : obj.getString("url_image");
		this.title = obj.isNull("title") ? null : obj.getString("title");
		// optBoolean gives false when auto_play is absent, so autoplay is off by default.
		this.autoPlay = obj.optBoolean("auto_play");
	}

	public String getUrl() {
		return url;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public String getTitle() {
		return title;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}
}
