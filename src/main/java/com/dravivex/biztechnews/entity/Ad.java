/*
 * Holds one ad parsed from a JSON object with optional id, type, img, url and title keys.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告. Every key is optional: an answer without an ad gives id 0 and a null img, which callers
 * treat as "no ad".
 */
public class Ad implements Serializable {
	private static final long serialVersionUID = -2206406519547125322L;

	private int id;
	private int type;
	private String img;
	private String url;
	private String title;

	public Ad(JSONObject obj) throws Exception {
		// optInt gives 0 for a missing key, and isNull treats both a missing key and JSON null as
		// absent for the string fields.
		this.id = obj.optInt("id");
		this.type = obj.optInt("type");
		this.img = obj.isNull("img") ? null : obj.getString("img");
		this.url = obj.isNull("url") ? null : obj.getString("url");
		this.title = obj.isNull("title") ? null : obj.getString("title");
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
