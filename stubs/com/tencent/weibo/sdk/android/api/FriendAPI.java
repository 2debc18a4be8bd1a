// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.FriendAPI: following reports success with the name given.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class FriendAPI {

	public FriendAPI(AccountModel account) {
	}

	public void addFriend(Context context, String format, String name, String fopenids, HttpCallback callback,
			Class<?> cls, int resultType) {
		callback.onResult(name);
	}
}
