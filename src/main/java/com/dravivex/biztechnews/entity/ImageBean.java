/*
 * Pairs an image URL with an optional description read from JSON; the constructor throws when url
 * is missing, while a missing desc leaves it null.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章中的图片. url is required, desc optional.
 */
public class ImageBean implements Serializable {
	private static final long serialVersionUID = -4519320465108867105L;

	private String url;
	private String desc;

	public ImageBean(JSONObject obj) throws Exception {
		this.url = obj.getString("url");
		this.desc = obj.isNull("desc") ? null : obj.getString("desc");
	}

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}
}
