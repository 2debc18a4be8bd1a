/*
 * Wraps a Context to read identifiers, build properties and screen size, always returning ""
 * instead of null for strings.
 */
package com.dravivex.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息. Telephony ids need permissions; any failure gives "".
 */
public class DeviceUtil {

	private final Context mContext;

	public DeviceUtil(Context context) {
		mContext = context;
	}

	private TelephonyManager tm() {
		// Fetched anew on each call; a null service fails inside the callers' try blocks and
		// becomes "".
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public String getSubscriberId() {
		try {
			// A missing permission throws SecurityException, which is caught and returned as "".
			return orEmpty(tm().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getDeviceId() {
		try {
			return orEmpty(tm().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getNetworkOperatorName() {
		try {
			return orEmpty(tm().getNetworkOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	public String getAndroidId() {
		// Not wrapped in try, so an exception from the resolver reaches the caller; only null is
		// mapped to "".
		return orEmpty(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public String getLocalMacAddress() {
		try {
			// Uses the application context to obtain the Wi-Fi service.
			WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public String getModel() {
		return orEmpty(Build.MODEL);
	}

	public String getReleaseVersion() {
		return orEmpty(Build.VERSION.RELEASE);
	}

	public String getManufacturer() {
		return orEmpty(Build.MANUFACTURER);
	}

	public int getDisplayWidth() {
		// Pixels for the current configuration, so width and height swap when the screen rotates.
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDisplayHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}
}
