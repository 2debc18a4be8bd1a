/*
 * Parses a login or registration answer into a Message and the keys, config_ver, need_load_ad and
 * actions fields. As it does so, it copies the listed keys from the data object into the default
 * preferences and into the push_service_preference file. Each key group is read with its matching
 * typed getter, so a value that cannot be coerced throws and stops the constructor before the
 * later writes. Afterwards it hands any uiupdate array to UIUpdate and rewrites the serialized
 * actions file.
 */
package com.dravivex.biztechnews.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.util.Utility;

import java.io.File;

import org.json.JSONObject;

/**
 * 登录/注册的回答. It is the one reader of the account data, so it also stores what the app reads
 * later: the account preferences, the push settings, the UIUpdate badge flags and the actions
 * cache that HomeActivity replays. Keys absent from data leave the stored values alone.
 */
public class Account {
	/**
	 * These arrays drive the copy loops below. A preference key persists when it is added to the
	 * array of its type and the server sends it under that same name.
	 */
	private static final String[] STRING_KEYS = {Preferences.ACCOUNT_ID, Preferences.USER_NAME,
			Preferences.USER_AVATAR};
	private static final String[] INT_KEYS = {Preferences.ACCOUNT_TYPE, Preferences.CNT_AUTHOR,
			Preferences.CNT_TOPIC, Preferences.CNT_FAVORITES_ARTICLE,
			Preferences.CNT_FAVORITES_WEIBAO, Preferences.VER_CODE};
	private static final String[] LONG_KEYS = {Preferences.SESSICON_ID, Preferences.CONFIG_VER};
	private static final String[] BOOLEAN_KEYS = {Preferences.HAS_ACCOUNT,
			Preferences.ERROR_LOG_SUBMIT, Preferences.APP_UPDATE};
	private static final String[] PUSH_KEYS = {"push_topic", "push_public_topic", "push_domain"};

	private Message msg;
	private String keys;
	private long configVer;
	private Action action;
	private boolean needCallLoadAd;

	public Account(JSONObject obj) throws Exception {
		msg = new Message(obj);
		JSONObject data = msg.getData();
		// With no data, nothing is stored. The preferences, push settings and actions file keep
		// their previous contents, and the getters return null, 0 or false.
		if (data == null) {
			return;
		}
		keys = data.isNull("keys") ? null : data.getString("keys");
		// optLong and optBoolean give 0 and false when the key is absent.
		configVer = data.optLong("config_ver");
		needCallLoadAd = data.optBoolean("need_load_ad");
		if (!data.isNull("actions")) {
			action = new Action(data.getJSONArray("actions"));
		}

		SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
		for (String key : STRING_KEYS) {
			if (!data.isNull(key)) editor.putString(key, data.getString(key));
		}
		for (String key : INT_KEYS) {
			if (!data.isNull(key)) editor.putInt(key, data.getInt(key));
		}
		for (String key : LONG_KEYS) {
			if (!data.isNull(key)) editor.putLong(key, data.getLong(key));
		}
		for (String key : BOOLEAN_KEYS) {
			if (!data.isNull(key)) editor.putBoolean(key, data.getBoolean(key));
		}
		// commit writes synchronously, so the values are on disk before the push settings are
		// written.
		editor.commit();

		SharedPreferences.Editor push = WeibaoApplication.mContext.getSharedPreferences(
				"push_service_preference", Context.MODE_PRIVATE).edit();
		for (String key : PUSH_KEYS) {
			if (!data.isNull(key)) push.putString(key, data.getString(key));
		}
		push.commit();

		if (!data.isNull("uiupdate")) {
			// The new UIUpdate is not kept by this object.
			new UIUpdate(data.getJSONArray("uiupdate"));
		}

		// HomeActivity replays the cached actions on each start, so an answer without actions
		// clears them.
		File file = new File(DirUtil.getStoragePath(DirUtil.CACHE_PATH) + "actions");
		// delete just returns false when no file exists yet, for example on the first login.
		file.delete();
		if (action != null) {
			// Writes the container Action, whose getActions holds the parsed list, not a single
			// action.
			Utility.serializationOfObject(action, file);
		}
	}

	public Message getMsg() {
		return msg;
	}

	public String getKeys() {
		return keys;
	}

	public long getConfig_ver() {
		return configVer;
	}

	public Action getAction() {
		return action;
	}

	public boolean isNeedCallLoadAd() {
		return needCallLoadAd;
	}
}
