/*
 * Holds the OAuth result for one provider. Its OAuthConfig is built from that provider once. The
 * token fields are package-private, so AuthorizeHelper fills them in place and callers read them
 * through getters.
 */
package com.dravivex.sns;

/**
 * 授权结果, filled by AuthorizeHelper from the platform store. expiresIn is in seconds.
 */
public class Authorization {

	private final OAuthConfig oAuthConfig;
	String accessToken;
	long expiresIn;
	String userName;
	String userId;
	String accessSecret;
	String openID;
	String refreshToken;

	public Authorization(SNSProvider provider) {
		oAuthConfig = new OAuthConfig(provider);
	}

	public OAuthConfig getoAuthConfig() {
		return oAuthConfig;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public String getOpenID() {
		return openID;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
