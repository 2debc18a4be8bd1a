/*
 * Serves the markread table from a SQLite database named biztech.db, creating the table on first
 * open with _id as an integer primary key and isread as an integer. Every operation ignores the
 * Uri. Projection, selection, arguments and sort order go straight to SQLiteDatabase, so callers
 * choose rows with selection rather than with a path id.
 */
package com.dravivex.biztechnews.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dravivex.biztechnews.db.Biztech.Markread;

/**
 * 已读标记的 ContentProvider，所有 Uri 都指向 markread 表。
 */
public class BiztechProvider extends ContentProvider {

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The helper opens the database file only on the first query or write, so onCreate does no
		// disk work and always reports success.
		mHelper = new SQLiteOpenHelper(getContext(), "biztech.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + Markread.TABLE + " (_id INTEGER PRIMARY KEY, isread INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(Markread.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(Markread.TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which is mapped to a null Uri; otherwise
		// the row id is appended, so id 5 gives CONTENT_URI followed by /5.
		return id < 0 ? null : ContentUris.withAppendedId(Markread.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(Markread.TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(Markread.TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
