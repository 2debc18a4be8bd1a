/*
 * Holds one action offered on a feed item, read from a JSON object; name and body are null when
 * missing.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 动态上的操作 {"type":"reply"|"delete","name","url","body"}; type and url are required.
 */
public class DynamicAction implements Serializable {
	private static final long serialVersionUID = 2741052939108227760L;

	private String type;
	private String name;
	private String url;
	private String body;

	public DynamicAction(JSONObject obj) throws Exception {
		// getString throws on a missing type or url, and the exception propagates out of the
		// Dynamic constructor, so one bad action fails the whole item.
		this.type = obj.getString("type");
		this.url = obj.getString("url");
		this.name = obj.isNull("name") ? null : obj.getString("name");
		this.body = obj.isNull("body") ? null : obj.getString("body");
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getBody() {
		return body;
	}
}
