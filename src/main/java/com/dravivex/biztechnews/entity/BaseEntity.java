/*
 * Gives entity subclasses date parsing for two fixed patterns.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实体基类: 日期解析. A date that does not parse gives null rather than failing the item.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 4211977405123146519L;

	// 新浪时间格式, 如 "Tue May 31 17:46:55 +0800 2011"
	protected Date parseSinaDate(String str) {
		return parse("EEE MMM dd HH:mm:ss Z yyyy", str);
	}

	protected Date parseCommentDate(String str) {
		return parse("yyyy-MM-dd HH:mm:ss", str);
	}

	protected Date parseDate(String str) {
		return parse("yyyy-MM-dd HH:mm:ss", str);
	}

	/**
	 * A new SimpleDateFormat is made on every call because that class is not thread-safe.
	 * Locale.US lets English day and month names parse on any device locale, and a null or
	 * malformed str ends in the catch.
	 */
	private static Date parse(String format, String str) {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(str);
		} catch (Exception e) {
			return null;
		}
	}
}
