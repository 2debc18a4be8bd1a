// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (Mob ShareSDK, not on any registry): one Platform per name, kept until the next initSDK.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		platforms.clear();
	}

	/**
	 * Any name gets a Platform here, whereas ShareSDK gives null for a platform it does not know.
	 */
	public static Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}
}
