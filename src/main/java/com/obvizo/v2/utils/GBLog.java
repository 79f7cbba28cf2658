package com.obvizo.v2.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Null messages are logged as "null" instead of making Log
 * throw.
 */
public final class GBLog {

	/**
	 * logcat truncates longer entries, so bigString splits its text into pieces of this size.
	 */
	private static final int MAX_LOG_LENGTH = 4000;

	private GBLog() {
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, String.valueOf(msg), tr);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * Milestones (start-up steps, login, failures worth reading in a release log), logged at
	 * info level with a marker so they stand out.
	 */
	public static void important(String tag, String msg) {
		// msg is concatenated here, so a null message reads "[!] null".
		Log.i(tag, "[!] " + msg);
	}

	/**
	 * Logs a long text (an HTML page for example) at debug level in consecutive pieces, so
	 * logcat does not cut it.
	 */
	public static void bigString(String tag, StringBuilder sb) {
		// A null builder logs "null" through d.
		if (sb == null) {
			d(tag, null);
			return;
		}
		int length = sb.length();
		// An empty text still logs one empty line, so the call leaves a trace.
		if (length == 0) {
			d(tag, "");
			return;
		}
		// Example: 9000 characters log as pieces 0-3999, 4000-7999 and 8000-8999.
		for (int start = 0; start < length; start += MAX_LOG_LENGTH) {
			d(tag, sb.substring(start, Math.min(length, start + MAX_LOG_LENGTH)));
		}
	}
}
