// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.network.HttpCallback.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}
