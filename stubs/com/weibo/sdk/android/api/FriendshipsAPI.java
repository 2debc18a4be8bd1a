// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.FriendshipsAPI: following reports success with the name given, or an error when the token is empty or expired, as the service does.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI {

	private final Oauth2AccessToken token;

	public FriendshipsAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Calls back synchronously and never through onIOException, whereas the SDK answers from a
	 * background thread.
	 */
	public void create(String screenName, RequestListener listener) {
		if (token.isSessionValid()) {
			listener.onComplete(screenName);
		} else {
			listener.onError(new WeiboException());
		}
	}
}
