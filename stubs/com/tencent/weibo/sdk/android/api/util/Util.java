// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.util.Util: saves into its own SharedPreferences file.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences("ANDROID_SDK", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
