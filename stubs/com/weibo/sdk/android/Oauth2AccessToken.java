// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.Oauth2AccessToken: expiresIn is seconds from now, as in the SDK.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			long secs = Long.parseLong(expiresIn);
			expiresTime = secs > 0 ? System.currentTimeMillis() + secs * 1000 : 0;
		} catch (Exception e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}
}
