// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.WeiboAPI (only its COMMENTS_TYPE enum is used).
package com.weibo.sdk.android.api;

public class WeiboAPI {
	public enum COMMENTS_TYPE {
		CUR_STATUSES
	}
}
