/*
 * Declares the authority and content URIs for the markread table, which holds one isread value per
 * _id.
 */
package com.dravivex.biztechnews.db;

import android.net.Uri;

/**
 * 内容提供者的约定：已读标记表 markread(_id, isread)。
 */
public final class Biztech {

	public static final String AUTHORITY = "com.dravivex.biztechnews.provider";

	public static final class Markread {
		public static final String TABLE = "markread";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
		// 与 CONTENT_URI 指向同一张表，按 selection 查询
		public static final Uri CONTENT_ID_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE + "/id");
	}
}
