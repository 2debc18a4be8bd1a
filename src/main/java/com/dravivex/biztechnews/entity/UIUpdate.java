/*
 * Reads per-target update indicators from JSON and records each target's updated flag in the app's
 * shared preferences. The array constructor builds a container whose only content is the list of
 * per-item UIUpdate objects. The object constructor parses one item and writes its flag at once,
 * so parsing also persists state.
 */
package com.dravivex.biztechnews.entity;

import android.content.SharedPreferences;

import com.dravivex.biztechnews.WeibaoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述中心数等json解析业务类
 */
public class UIUpdate implements Serializable {
	private static final long serialVersionUID = -7787192026316463718L;
	
	private String target;
	private int value;
	private boolean updated;
	
	private List<UIUpdate> uiUpdates;
	
	public UIUpdate(JSONArray jsonArray) throws JSONException {
		int length = jsonArray.length();
		// In the container instance, target stays null, value stays 0 and updated stays false;
		// only uiUpdates is set.
		uiUpdates = new ArrayList<UIUpdate>(length);
		for(int i=0;i<length;i++){
			uiUpdates.add(new UIUpdate(jsonArray.getJSONObject(i)));
		}
	}
	
	public UIUpdate(JSONObject obj) throws JSONException {
		this.target = obj.getString("target");
		this.value = obj.getInt("value");
		this.updated = obj.getBoolean("updated");

		// 记录该目标的更新状态
		SharedPreferences.Editor editor = WeibaoApplication.mCheckUpdatePref.edit();
		// The key is the target string, so two items with the same target overwrite each other and
		// the later one wins. commit writes synchronously before the constructor returns.
		editor.putBoolean(this.target, this.updated);
		editor.commit();
	}

	public String getTarget() {
		return target;
	}

	public int getValue() {
		return value;
	}

	public boolean isUpdated() {
		return updated;
	}
	
	public List<UIUpdate> getUiUpdates() {
		return uiUpdates;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
	
	public void setUiUpdates(List<UIUpdate> uiUpdates) {
		this.uiUpdates = uiUpdates;
	}
}
