// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: keeps what is put in it (expiresIn in seconds).
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Keeps values only in this in-memory map, unlike ShareSDK, whose PlatformDb persists them across
 * app runs.
 */
public class PlatformDb {

	private final HashMap<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String getToken() {
		return values.get("token");
	}

	public void putToken(String token) {
		values.put("token", token);
	}

	public String getTokenSecret() {
		return values.get("secret");
	}

	public void putTokenSecret(String secret) {
		values.put("secret", secret);
	}

	public long getExpiresIn() {
		String s = values.get("expiresIn");
		return s == null ? 0 : Long.parseLong(s);
	}

	public void putExpiresIn(long expiresIn) {
		values.put("expiresIn", String.valueOf(expiresIn));
	}

	public String getUserId() {
		return values.get("userID");
	}

	public void putUserId(String userId) {
		values.put("userID", userId);
	}

	public String getUserName() {
		return values.get("nickname");
	}
}
