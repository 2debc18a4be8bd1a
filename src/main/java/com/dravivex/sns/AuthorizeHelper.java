/*
 * Runs an OAuth login through ShareSDK for the provider held by an Authorization.
 * requestAccessToken looks up the platform by name, registers a listener and starts authorize. On
 * completion the token, expiry, secret and user fields are copied into the shared Authorization
 * before the AuthorizeListener hears about it. Every listener call from the platform goes through
 * post so it lands on the main thread.
 */
package com.dravivex.sns;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 授权: authorises through the ShareSDK platform of the provider, fills the Authorization from
 * its PlatformDb and reports through the listener on the main thread.
 */
public class AuthorizeHelper {

	/** 新浪SSO的请求码; other request codes are ignored by parserSinaCallback. */
	public static final int SINA_SSO_REQUEST_CODE = 32973;

	private final Activity mActivity;
	private final Authorization mAuth;
	private final AuthorizeListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AuthorizeHelper(Activity activity, Authorization auth, AuthorizeListener listener) {
		mActivity = activity;
		mAuth = auth;
		mListener = listener;
	}

	public void requestAccessToken() {
		Platform platform = ShareSDK.getPlatform(mActivity, mAuth.getoAuthConfig().getPlatformName());
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				PlatformDb db = p.getDb();
				// Fields are written directly since Authorization keeps them package-private;
				// refreshToken is left as it was.
				mAuth.accessToken = db.getToken();
				mAuth.expiresIn = db.getExpiresIn();
				mAuth.accessSecret = db.getTokenSecret();
				mAuth.userId = db.getUserId();
				// openID receives the same user id as userId.
				mAuth.openID = db.getUserId();
				mAuth.userName = db.getUserName();
				post(new Runnable() {
					public void run() {
						mListener.onComplete(mAuth);
					}
				});
			}

			public void onError(Platform p, int action, final Throwable t) {
				post(new Runnable() {
					public void run() {
						// A null throwable reports "", and a null message reports "null" because
						// String.valueOf turns null into that text.
						mListener.onFailed(action, t == null ? "" : String.valueOf(t.getMessage()));
					}
				});
			}

			public void onCancel(Platform p, int action) {
				post(new Runnable() {
					public void run() {
						mListener.onCancel();
					}
				});
			}
		});
		platform.authorize();
	}

	private void post(Runnable r) {
		// On the main thread the runnable runs at once; otherwise it is queued on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	/** 新浪SSO回调: a cancelled SSO of our own request code reports onCancel; other codes are ignored. */
	public void parserSinaCallback(int requestCode, int resultCode, android.content.Intent data) {
		// Calls the listener directly on the caller's thread, without post.
		if (requestCode == SINA_SSO_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
			mListener.onCancel();
		}
	}
}
