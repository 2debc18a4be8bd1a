// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.FriendAPI: following answers the name given, or no result (null) when the token is empty or expired, as the service refuses it.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class FriendAPI {

	private final AccountModel account;

	public FriendAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Calls back at once on the caller's thread, unlike the SDK, which answers after an HTTP
	 * request.
	 */
	public void addFriend(Context context, String format, String name, String fopenids, HttpCallback callback,
			Class<?> cls, int resultType) {
		callback.onResult(account.isSessionValid() ? name : null);
	}
}
