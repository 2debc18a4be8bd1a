// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.WeiboAPI: posting reports success with the text given.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	public WeiboAPI(AccountModel account) {
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		callback.onResult(content);
	}
}
