// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboException.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
}
