/*
 * Keyed bag of task arguments; a repeated put overwrites the earlier value, and the typed getters
 * convert what is stored or throw.
 */
package com.dravivex.task;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 任务参数. Values put as Integer, Long, Boolean or String are converted to the type read.
 */
public class TaskParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public TaskParams() {
	}

	public TaskParams(String key, Object value) {
		put(key, value);
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	public String getString(String key) {
		Object o = params.get(key);
		// Any stored value is turned into text; an absent key or null value gives null.
		return o == null ? null : o.toString();
	}

	public long getLong(String key) throws Exception {
		Object o = params.get(key);
		if (o instanceof Number) {
			// Fractions are truncated: a Double 3.9 gives 3.
			return ((Number) o).longValue();
		}
		if (o instanceof String) {
			// Surrounding spaces are allowed, so " 42 " gives 42, while "4.2" throws
			// NumberFormatException; an absent key reaches the final throw.
			return Long.parseLong(((String) o).trim());
		}
		throw new Exception(key + " is not a number: " + o);
	}

	public int getInt(String key) throws Exception {
		// Narrowing keeps the low 32 bits: 4294967297 becomes 1.
		return (int) getLong(key);
	}

	public boolean getBoolean(String key) throws Exception {
		Object o = params.get(key);
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		// Case is ignored, so "TRUE" gives true.
		if ("true".equalsIgnoreCase(String.valueOf(o)) || "false".equalsIgnoreCase(String.valueOf(o))) {
			return Boolean.parseBoolean((String) o);
		}
		throw new Exception(key + " is not a boolean: " + o);
	}
}
