/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and what
 * kind it is. getConnectionMode checks Wi-Fi first, then sorts mobile subtypes into generations.
 */
package com.dravivex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态. getConnectionMode returns the literal MODE_WIFI on Wi-Fi (callers compare with ==).
 */
public class Connectivity {

	public static final String MODE_WIFI = "WiFi";

	private static NetworkInfo getInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give null, which the callers treat as
		// disconnected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getInfo(context);
		return info != null && info.isConnected();
	}

	/** "WiFi", "2G", "3G", "4G", "mobile" 或 "none". */
	public static String getConnectionMode(Context context) {
		NetworkInfo info = getInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Wi-Fi is decided by network type, so its subtype is never consulted.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return MODE_WIFI;
		}
		// Every other network type falls into this switch on its subtype.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			// Subtypes not listed above, including unknown ones, give "mobile"; so does a
			// non-Wi-Fi network of another type whose subtype matches none of them.
			return "mobile";
		}
	}
}
