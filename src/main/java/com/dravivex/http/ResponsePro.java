/*
 * Holds a response body as text; asJSONObject parses it anew on each call and throws if it is not
 * a JSON object.
 */
package com.dravivex.http;

import org.json.JSONObject;

/**
 * HTTP响应. Holds the body whatever the status code.
 */
public class ResponsePro {

	private final String body;

	public ResponsePro(String body) {
		this.body = body;
	}

	public String asString() throws Exception {
		return body;
	}

	public JSONObject asJSONObject() throws Exception {
		return new JSONObject(body);
	}
}
