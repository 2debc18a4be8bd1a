/*
 * Holds share settings read from a JSON config, plus per-share values that are set afterwards. The
 * JSON constructor fills enable, configVersion, source, target, body, subject and shareLink.
 * commentId, includePic and imageUrl are never read from JSON and are only set through their
 * setters. The empty constructor leaves every field at its default.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h2>分享</h2>
 */

public class Share implements Serializable {

	private static final long	serialVersionUID	= 920806459164627565L;
	boolean					enable;
	int						configVersion;
	long						commentId;
	boolean					includePic;
	String					source;
	String					target;
	String					shareLink;
	String					subject;
	String					body;
	String					imageUrl;

	public Share() {

	}

	/**
	 * The keys config_ver and sharelink map to configVersion and shareLink. A JSONException is
	 * printed and swallowed: fields read before the failing key keep their values, the rest stay
	 * at their defaults, and the object is still returned.
	 */
	public Share(JSONObject json) {
		try {
			if (!json.isNull("enable")) {
				this.enable = json.getBoolean("enable");
			}
			if (!json.isNull("config_ver")) {
				this.configVersion = json.getInt("config_ver");
			}

			if (!json.isNull("source")) {
				this.source = json.getString("source");
			}
			if (!json.isNull("target")) {
				this.target = json.getString("target");
			}
			if (!json.isNull("body")) {
				this.body = json.getString("body");
			}
			if (!json.isNull("subject")) {
				this.subject = json.getString("subject");
			}
			if (!json.isNull("sharelink")) {
				this.shareLink = json.getString("sharelink");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isIncludePic() {
		return includePic;
	}

	public void setIncludePic(boolean includePic) {
		this.includePic = includePic;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

}
