/*
 * Both print and log write the message to the Android debug log under the same fixed tag.
 */
package com.lorritor.sec.novalauncher;

import android.util.Log;

/**
 * Debug messages of the launcher, written to the Android log.
 */
public class DebugLog {

	private static final String TAG = "NovaLauncher";

	public static void print(String message) {
		Log.d(TAG, message);
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
