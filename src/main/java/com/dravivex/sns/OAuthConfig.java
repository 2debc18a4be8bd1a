/*
 * Binds an SNSProvider to the platform name used to look up its login.
 */
package com.dravivex.sns;

/**
 * 授权配置: the provider and its ShareSDK platform name.
 */
public class OAuthConfig {

	private final SNSProvider snsProvider;

	public OAuthConfig(SNSProvider snsProvider) {
		this.snsProvider = snsProvider;
	}

	public SNSProvider getSnsProvider() {
		return snsProvider;
	}

	public String getPlatformName() {
		// Any provider other than Sina, null included, maps to "TencentWeibo".
		return snsProvider == SNSProvider.Sina ? "SinaWeibo" : "TencentWeibo";
	}
}
