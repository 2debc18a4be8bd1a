// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: authorize() completes at once through the listener with a token, expiry and user made locally.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	/** What share() was last given; the stand-in keeps it so callers can be checked. */
	public static class ShareParams {
		public String title, titleUrl, text, imageUrl, url, site;

		public void setTitle(String s) { title = s; }
		public void setTitleUrl(String s) { titleUrl = s; }
		public void setText(String s) { text = s; }
		public void setImageUrl(String s) { imageUrl = s; }
		public void setUrl(String s) { url = s; }
		public void setSite(String s) { site = s; }
	}

	public ShareParams lastShare;

	private final String name;
	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db = new PlatformDb();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Never calls onError or onCancel, unlike ShareSDK, where a failed or dismissed authorization
	 * is reported through those callbacks.
	 */
	public void authorize() {
		db.putToken("token-" + name + "-" + System.currentTimeMillis());
		db.putTokenSecret("secret-" + name);
		db.putExpiresIn(7 * 24 * 3600L);
		db.putUserId("uid-" + name);
		db.put("nickname", "user-" + name);
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	/** Shares at once: keeps the params and completes through the listener. */
	public void share(ShareParams sp) {
		lastShare = sp;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
