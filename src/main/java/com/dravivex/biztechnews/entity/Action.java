/*
 * Holds one server action or, through the JSONArray constructor, a container of them. It is
 * Serializable so that Account can write the container to the cache file.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端下发的动作 {"action":int,"target":str}. The JSONArray form builds only the container
 * that holds the list (action stays 0).
 */
public class Action implements Serializable {
	private static final long serialVersionUID = -5013830373326930383L;

	private int action;
	private String target;
	/**
	 * Null for a single action built from a JSONObject; only the array constructor sets it.
	 */
	private List<Action> actions;

	public Action(JSONArray arr) throws Exception {
		actions = new ArrayList<Action>();
		for (int i = 0; i < arr.length(); i++) {
			actions.add(new Action(arr.getJSONObject(i)));
		}
	}

	public Action(JSONObject obj) throws Exception {
		// action is required, so getInt throws when it is missing; target is null when absent or
		// JSON null.
		this.action = obj.getInt("action");
		this.target = obj.isNull("target") ? null : obj.getString("target");
	}

	public int getAction() {
		return action;
	}

	public String getTarget() {
		return target;
	}

	public List<Action> getActions() {
		return actions;
	}
}
