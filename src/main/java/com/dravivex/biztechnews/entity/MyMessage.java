/*
 * Turns one JSON message record into a MyMessage, and a paged JSON response into a
 * MyMessageWapper. The JSON constructor reads each key only when it is present and non-null.
 * Absent keys leave Java defaults of 0 or null, except addDt, which falls back to the current
 * time. Nested user, article and weibao objects fill the user and target fields.
 * constructWapperComment runs that constructor for every element of list before it collects the
 * paging values.
 */
package com.dravivex.biztechnews.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessage extends BaseEntity implements Serializable {

	private static final long	serialVersionUID	= 6386294293141901862L;

	/**
	 * Filled from the JSON key source_id, not from an id key.
	 */
	int					id;
	String				keys;
	int					userId;
	String				userName;
	String				userAvtar;
	long					weibaoId;
	long					articleId;
	String				articleTitle;
	String				weibaoText;
	int					sinaCommentId;
	String				accountId;
	String				accountType;
	int					status;
	String				content;
	Date					addDt;
	String				from;
	String				clientIp;

	/**
	 * Sets only the listed fields; ids, titles, status and the other fields keep their defaults of
	 * 0 or null.
	 */
	public MyMessage(int id, String keys, int userId, String userName, String avtar, String content, Date addDt) {
		this.id = id;
		this.keys = keys;
		this.userId = userId;
		this.userName = userName;
		this.userAvtar = avtar;
		this.content = content;
		this.addDt = addDt;
	}

	public MyMessage(JSONObject obj) throws Exception {
		if (!obj.isNull("source_id")) {
			this.id = obj.getInt("source_id");
		}
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the field at its default.
		if (!obj.isNull("weibao_id")) {
			this.weibaoId = obj.getLong("weibao_id");
		}
		if (!obj.isNull("article_id")) {
			this.articleId = obj.getLong("article_id");
		}
		if (!obj.isNull("sinacomment_id")) {
			this.sinaCommentId = obj.getInt("sinacomment_id");
		}
		// Name, avatar and account id come from the nested user object, while userId is read
		// separately from the top-level user_id key.
		if (!obj.isNull("user")) {
			JSONObject user = obj.getJSONObject("user");
			if (!user.isNull("account_id")) {
				accountId = user.getString("account_id");
			}
			if (!user.isNull("username")) {
				userName = user.getString("username");
			}
			if (!user.isNull("avtar")) {
				userAvtar = user.getString("avtar");
			}
		}
		// These nested ids are read after the top-level article_id and weibao_id, so they win when
		// both are present: weibao_id 5 with weibao.id 9 leaves weibaoId at 9.
		if (!obj.isNull("article")) {
			JSONObject article = obj.getJSONObject("article");
			if (!article.isNull("id")) {
				this.articleId = article.getLong("id");
			}
			if (!article.isNull("title")) {
				this.articleTitle = article.getString("title");
			}
		}
		if (!obj.isNull("weibao")) {
			JSONObject weibao = obj.getJSONObject("weibao");
			if (!weibao.isNull("id")) {
				this.weibaoId = weibao.getLong("id");
			}
			if (!weibao.isNull("sina_text")) {
				this.weibaoText = weibao.getString("sina_text");
			}
		}
		if (!obj.isNull("account_type")) {
			accountType = obj.getString("account_type");
		}
		if (!obj.isNull("keys")) {
			keys = obj.getString("keys");
		}
		if (!obj.isNull("user_id")) {
			userId = obj.getInt("user_id");
		}
		if (!obj.isNull("status")) {
			status = obj.getInt("status");
		}
		if (!obj.isNull("content")) {
			content = obj.getString("content");
		}
		// Time
		if (!obj.isNull("add_dt")) {
			// A missing or null add_dt and an empty string both fall back to new Date(), so addDt
			// is never null after this constructor; only non-empty text goes to parseCommentDate.
			String timeStr = obj.getString("add_dt");
			if (!TextUtils.isEmpty(timeStr)) {
				addDt = parseCommentDate(timeStr);
			} else {
				this.addDt = new Date();
			}
		} else {
			this.addDt = new Date();
		}

		if (!obj.isNull("from")) {
			from = obj.getString("from");
		}

		if (!obj.isNull("client_ip")) {
			clientIp = obj.getString("client_ip");
		}
	}

	/**
	 * Returns null, not an empty wrapper, when list is missing or null. Otherwise p, totalpage and
	 * searchid are required and getInt throws without them, while sincetime defaults to an empty
	 * string. One malformed element in list aborts the whole page.
	 */
	public static MyMessageWapper constructWapperComment(JSONObject obj) throws Exception {
		MyMessageWapper wrapper = null;
		try {
			if (!obj.isNull("list")) {
				JSONArray arr = obj.getJSONArray("list");
				int length = arr.length();
				List<MyMessage> messages = new ArrayList<MyMessage>();
				for (int i = 0; i < length; i++) {
					messages.add(new MyMessage(arr.getJSONObject(i)));
				}
				int currentPage = obj.getInt("p");
				int totalPage = obj.getInt("totalpage");
				int searchId = obj.getInt("searchid");
				String sincetime = "";
				if (!obj.isNull("sincetime")) {
					sincetime = obj.getString("sincetime");
				}
				wrapper = new MyMessageWapper(messages, currentPage, totalPage, searchId, sincetime);
			}
		} catch (Exception ex) {
			// Any failure, including a JSONException from an item constructor, is rethrown as a
			// plain Exception with the original as its cause.
			throw new Exception(ex);
		}
		return wrapper;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserAvtar() {
		return userAvtar;
	}

	public void setUserAvtar(String userAvtar) {
		this.userAvtar = userAvtar;
	}

	public long getWeibaoId() {
		return weibaoId;
	}

	public void setWeibaoId(long weibaoId) {
		this.weibaoId = weibaoId;
	}

	public long getArticleId() {
		return articleId;
	}

	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}

	public int getSinaCommentId() {
		return sinaCommentId;
	}

	public void setSinaCommentId(int sinaCommentId) {
		this.sinaCommentId = sinaCommentId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getAddDt() {
		return addDt;
	}

	public void setAddDt(Date addDt) {
		this.addDt = addDt;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getWeibaoText() {
		return weibaoText;
	}

	public void setWeibaoText(String weibaoText) {
		this.weibaoText = weibaoText;
	}

}
