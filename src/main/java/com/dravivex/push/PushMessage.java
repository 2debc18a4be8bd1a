/*
 * Serializable holder for one push notification's text, ids, link and app-check flag, with getters
 * and setters for each field except checkApp, which can only be set.
 */
package com.dravivex.push;

import java.io.Serializable;

/**
 * 推送消息, filled by PushService.parser from the keys message, uxid, ref, url and appupdate.
 */
public class PushMessage implements Serializable {
	/**
	 * A fixed value keeps stored instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5086340923745309124L;

	private String message;
	private int uxid;
	private long ref;
	private String url;
	private boolean checkApp;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getUxid() {
		return uxid;
	}

	public void setUxid(int uxid) {
		this.uxid = uxid;
	}

	public long getRef() {
		return ref;
	}

	public void setRef(long ref) {
		this.ref = ref;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCheckApp(boolean checkApp) {
		this.checkApp = checkApp;
	}
}
