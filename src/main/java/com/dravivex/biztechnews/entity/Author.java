/*
 * Parses one author JSON object, including subscription state and unread count.
 * constructWapperAuthor builds an AuthorWapper page that also carries an optional title. After
 * parsing, only subscribed can change.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作者. id is required; every other key is optional.
 */
public class Author implements Serializable {
	private static final long serialVersionUID = -2923616862468785032L;

	private int id;
	private String displayName;
	private String avatarUrl;
	private String intro;
	private String countDesc;
	private boolean subscribed;
	private int cntUnread;
	private String lastArticle;

	public Author(JSONObject obj) throws Exception {
		// getInt throws when id is missing, which aborts constructWapperAuthor for the whole page.
		this.id = obj.getInt("id");
		this.displayName = opt(obj, "display_name");
		this.avatarUrl = opt(obj, "avatar_url");
		this.intro = opt(obj, "intro");
		this.countDesc = opt(obj, "count_desc");
		// A missing is_subscribed reads as false, and a missing cnt_unread reads as 0.
		this.subscribed = obj.optBoolean("is_subscribed");
		this.cntUnread = obj.optInt("cnt_unread");
		this.lastArticle = opt(obj, "last_article");
	}

	private static String opt(JSONObject obj, String key) throws Exception {
		return obj.isNull(key) ? null : obj.getString(key);
	}

	/** list, p, totalpage and searchid are required; sincetime defaults to "", title to null. */
	public static AuthorWapper constructWapperAuthor(JSONObject obj) throws Exception {
		JSONArray arr = obj.getJSONArray("list");
		List<Author> authors = new ArrayList<Author>();
		// Items keep the server's order, and an empty list gives an empty page.
		for (int i = 0; i < arr.length(); i++) {
			authors.add(new Author(arr.getJSONObject(i)));
		}
		return new AuthorWapper(authors, obj.getInt("p"), obj.getInt("totalpage"),
				obj.getInt("searchid"), obj.isNull("sincetime") ? "" : obj.getString("sincetime"), opt(obj, "title"));
	}

	public int getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getIntro() {
		return intro;
	}

	public String getCountDesc() {
		return countDesc;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public int getCntUnread() {
		return cntUnread;
	}

	public String getLastArticle() {
		return lastArticle;
	}
}
