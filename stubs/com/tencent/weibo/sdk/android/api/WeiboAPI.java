// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.WeiboAPI: posting answers the text given, or no result (null) when the token is empty or expired, as the service refuses it.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Calls back at once and ignores location and flags, whereas the SDK answers after an HTTP
	 * request.
	 */
	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		callback.onResult(account.isSessionValid() ? content : null);
	}
}
