/*
 * Immutable name/value pair consumed by HttpClientPro's form post, where a null value is sent as
 * empty.
 */
package com.dravivex.http;

public class RequestParameters {

	private final String name;
	private final String value;

	public RequestParameters(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
