// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.StatusesAPI: posting and reposting report success with the text given.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		listener.onComplete(status);
	}

	public void repost(long id, String status, WeiboAPI.COMMENTS_TYPE commentsType, RequestListener listener) {
		listener.onComplete(status);
	}
}
