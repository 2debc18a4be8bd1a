/*
 * Unpacks the common response envelope, keeping the success flag, message, code and data object
 * for callers to inspect.
 */
package com.dravivex.biztechnews.entity;

import org.json.JSONObject;

/**
 * 接口返回的信封 {"result":bool, "msg":str, "code":str, "data":{...}}. result is required; a
 * missing msg, code or data is no error (msg becomes "", code and data stay null).
 */
public class Message {
	private boolean result;
	/**
	 * Defaults to "" so getMsg() stays non-null when msg is absent or the no-argument constructor
	 * is used.
	 */
	private String msg = "";
	private String code;
	private JSONObject data;

	public Message() {
	}

	public Message(JSONObject obj) throws Exception {
		this.result = obj.getBoolean("result");
		if (!obj.isNull("msg")) {
			this.msg = obj.getString("msg");
		}
		if (!obj.isNull("code")) {
			this.code = obj.getString("code");
		}
		// optJSONObject yields null both when data is missing and when it is not a JSON object.
		this.data = obj.optJSONObject("data");
	}

	public boolean isResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}

	public JSONObject getData() {
		return data;
	}
}
