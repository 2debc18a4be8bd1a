// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.model.AccountModel.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	private String accessToken;
	private long expiresIn;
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
		this.expiresIn = expiresIn;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}
}
