/*
 * Test helpers that write rows into DashboardProvider through LauncherHost.insert: page and column
 * settings, store items as JSON text, and wallpapers by page. The provider notifies observers on
 * every insert, so rows added after launch reach a running launcher.
 */
package com.lorritor.sec.novalauncher;

import android.content.ContentValues;

import com.lorritor.sec.novalauncher.host.LauncherHost;

/** Rows for the dashboard stand-in, for the tests. */
final class Dashboard {

	static void setting(String rowId, int value) {
		ContentValues values = new ContentValues();
		values.put("row_id", rowId);
		values.put("column_value", value);
		LauncherHost.insert(LauncherHost.DASHBOARD + "cte/NumberOfPagesandColumns", values);
	}

	static void settings(int pages, int portraitColumns, int landscapeColumns) {
		setting("number_of_pages", pages);
		setting("number_of_columns_portrait", portraitColumns);
		setting("number_of_columns_landscape", landscapeColumns);
	}

	static void item(String json) {
		ContentValues values = new ContentValues();
		values.put("item_details", json);
		LauncherHost.insert(LauncherHost.DASHBOARD + "cte/StoreDetails", values);
	}

	/** A store row of the given type, page, row and column ("0" for unplaced). */
	static void item(int type, String urlPath, int page, int row, int column) {
		item("{type:" + type + ", urlPath:'" + urlPath + "', pageNumber:" + page + ", rowNumber:'" + row
				+ "', columnNumber:'" + column + "'}");
	}

	static void wallpaper(int page, String path) {
		ContentValues values = new ContentValues();
		values.put("page_number", page);
		values.put("image_path", path);
		LauncherHost.insert(LauncherHost.DASHBOARD + "cte/WallPaper", values);
	}
}
