/*
 * Stand-in for the content providers of two other apps that the launcher reads: the dashboard
 * app (authority gemm.nova.dashboard.Provider, tables cte/NumberOfPagesandColumns, cte/WallPaper
 * and cte/StoreDetails) and the home-URL app (authority
 * com.superkiosk.ospolice.superlockpro.HomeURLProvider, table hurl). Not part of the launcher: rows
 * live in an in-memory SQLite database and come in only through insert.
 */
package com.lorritor.sec.novalauncher.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DashboardProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE NumberOfPagesandColumns (row_id TEXT, column_value INTEGER)");
		db.execSQL("CREATE TABLE WallPaper (image_path TEXT, page_number INTEGER)");
		db.execSQL("CREATE TABLE StoreDetails (item_details TEXT)");
		db.execSQL("CREATE TABLE hurl (homeurlname TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(uri.getLastPathSegment(), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
