// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.model.AccountModel: expiresIn is seconds from now; with none given, only the token counts.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	private String accessToken;
	private long expiresTime = Long.MAX_VALUE;
	private String openID;

	public AccountModel() {
	}

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresTime = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}

	/** The service refuses a call whose token is empty or expired. */
	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
