// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.FriendshipsAPI: following reports success with the name given.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI {

	public FriendshipsAPI(Oauth2AccessToken token) {
	}

	public void create(String screenName, RequestListener listener) {
		listener.onComplete(screenName);
	}
}
