/*
 * Parses one comment JSON object, reading the avatar from the avtar key as sent, and builds a
 * CommentWapper page from a list answer.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论 {"id","username","avtar","content","add_dt","account_id"}. id is required. username is
 * kept URL-encoded as sent (CommentActivity decodes it).
 */
public class Comment extends BaseEntity implements Serializable {
	private static final long serialVersionUID = -6880151093245950618L;

	private long id;
	private String userName;
	private String avatar;
	private String content;
	private Date date;
	private String accountId;

	public Comment(JSONObject obj) throws Exception {
		// getLong throws when id is missing, which fails constructWapperComment for the whole
		// page; every other field is null when its key is missing or JSON null.
		this.id = obj.getLong("id");
		this.userName = obj.isNull("username") ? null : obj.getString("username");
		this.avatar = obj.isNull("avtar") ? null : obj.getString("avtar");
		this.content = obj.isNull("content") ? null : obj.getString("content");
		// A string that does not match the yyyy-MM-dd HH:mm:ss pattern gives a null date rather
		// than an exception.
		this.date = obj.isNull("add_dt") ? null : parseCommentDate(obj.getString("add_dt"));
		this.accountId = obj.isNull("account_id") ? null : obj.getString("account_id");
	}

	/** list, p, totalpage and searchid are required; sincetime defaults to "". Never null. */
	public static CommentWapper constructWapperComment(JSONObject obj) throws Exception {
		JSONArray arr = obj.getJSONArray("list");
		List<Comment> comments = new ArrayList<Comment>();
		// Items keep the server's order, and an empty list gives an empty page.
		for (int i = 0; i < arr.length(); i++) {
			comments.add(new Comment(arr.getJSONObject(i)));
		}
		return new CommentWapper(comments, obj.getInt("p"), obj.getInt("totalpage"),
				obj.getInt("searchid"), obj.isNull("sincetime") ? "" : obj.getString("sincetime"));
	}

	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	public String getAccountId() {
		return accountId;
	}
}
