// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.StatusesAPI: posting and reposting report success with the text given, or an error when the token is empty or expired, as the service does.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Runs synchronously and never calls onIOException, unlike the SDK, whose requests run on a
	 * background thread.
	 */
	public void update(String status, String lat, String lon, RequestListener listener) {
		if (token.isSessionValid()) {
			listener.onComplete(status);
		} else {
			listener.onError(new WeiboException());
		}
	}

	public void repost(long id, String status, WeiboAPI.COMMENTS_TYPE commentsType, RequestListener listener) {
		if (token.isSessionValid()) {
			listener.onComplete(status);
		} else {
			listener.onError(new WeiboException());
		}
	}
}
