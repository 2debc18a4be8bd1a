/*
 * Builds a feed item from one JSON object: only id must be present, and every other key may be
 * missing or JSON null. A missing key leaves strings, user and date null and template 0, while
 * actions stays an empty list. constructWapper turns a response holding a list of such objects
 * into one MyDynamicWapper page, building each item through this constructor.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态. id is required; every other key is optional. template 1 shows content_icon with
 * content_text, template 2 content_text with content_image.
 */
public class Dynamic extends BaseEntity implements Serializable {
	private static final long serialVersionUID = -364307513541296468L;

	private long id;
	private EEBOUser user;
	private String action;
	private String content;
	private int template;
	private String contentIcon;
	private String contentText;
	private String contentImage;
	private Date date;
	/**
	 * Initialised here so getActions() never returns null, even when the JSON has no actions key.
	 */
	private List<DynamicAction> actions = new ArrayList<DynamicAction>();

	public Dynamic(JSONObject obj) throws Exception {
		// getLong throws when id is missing, so a feed item without an id fails the whole parse,
		// and so does the page built by constructWapper.
		this.id = obj.getLong("id");
		if (!obj.isNull("user")) {
			this.user = new EEBOUser(obj.getJSONObject("user"));
		}
		this.action = opt(obj, "action");
		this.content = opt(obj, "content");
		// optInt gives 0 when template is missing, so 0 means neither template layout.
		this.template = obj.optInt("template");
		this.contentIcon = opt(obj, "content_icon");
		this.contentText = opt(obj, "content_text");
		this.contentImage = opt(obj, "content_image");
		if (!obj.isNull("add_dt")) {
			// Parsed with the inherited parseCommentDate; a missing or JSON-null add_dt leaves
			// date null.
			this.date = parseCommentDate(obj.getString("add_dt"));
		}
		if (!obj.isNull("actions")) {
			JSONArray arr = obj.getJSONArray("actions");
			for (int i = 0; i < arr.length(); i++) {
				actions.add(new DynamicAction(arr.getJSONObject(i)));
			}
		}
	}

	/**
	 * Treats a missing key and a JSON null alike, returning null for both, so the constructor
	 * needs no separate check per field.
	 */
	private static String opt(JSONObject obj, String key) throws Exception {
		return obj.isNull(key) ? null : obj.getString(key);
	}

	/** Null when list is absent; else p, totalpage and searchid are required. */
	public static MyDynamicWapper constructWapper(JSONObject obj) throws Exception {
		// Example: {"list":[{"id":1},{"id":2}],"p":1,"totalpage":3,"searchid":7} gives a page of
		// two items, page 1 of 3, search id 7 and sinceTime "" because sincetime is absent.
		if (obj.isNull("list")) {
			return null;
		}
		JSONArray arr = obj.getJSONArray("list");
		List<Dynamic> dynamics = new ArrayList<Dynamic>();
		for (int i = 0; i < arr.length(); i++) {
			dynamics.add(new Dynamic(arr.getJSONObject(i)));
		}
		return new MyDynamicWapper(dynamics, obj.getInt("p"), obj.getInt("totalpage"),
				obj.getInt("searchid"), obj.isNull("sincetime") ? "" : obj.getString("sincetime"));
	}

	public long getId() {
		return id;
	}

	public EEBOUser getUser() {
		return user;
	}

	public String getAction() {
		return action;
	}

	public String getContent() {
		return content;
	}

	public int getTemplate() {
		return template;
	}

	public String getContentIcon() {
		return contentIcon;
	}

	public String getContentText() {
		return contentText;
	}

	public String getContentImage() {
		return contentImage;
	}

	public Date getDate() {
		return date;
	}

	public List<DynamicAction> getActions() {
		return actions;
	}
}
