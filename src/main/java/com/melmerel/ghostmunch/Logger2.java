/*
 * Each method forwards its tag and message unchanged, so callers pick the log level by which
 * method they call.
 */
package com.melmerel.ghostmunch;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log.
 */
public class Logger2 {

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
