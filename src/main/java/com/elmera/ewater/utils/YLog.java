/*
 * Debug-gated logging that tags each line with the simple class name of the passed object and
 * wraps the message in "ewater" markers, plus a simple elapsed-time stopwatch.
 */
package com.elmera.ewater.utils;

import android.util.Log;

public class YLog {
	public static boolean deBug = true;

	public static void i(Object cla, String msg) {
		if (deBug) {
			// The tag comes from cla.getClass(), so passing a String such as
			// ContactsUtils.class.getSimpleName() produces the tag "String".
			Log.i(cla.getClass().getSimpleName(), "ewater-----" + msg
					+ "-----");
		}
	}

	public static void d(Object cla, String msg) {
		if (deBug) {
			Log.d(cla.getClass().getSimpleName(), "ewater----" + msg + "-----");
		}
	}

	/**
	 * log
	 */
	public static void i(Object cla, Object msg) {
		if (deBug) {
			Log.i(cla.getClass().getSimpleName(), "ewater----" + msg + "-----");
		}
	}

	/**
	 * logError
	 */
	public static void e(Object cla, Object msg) {
		if (deBug) {
			Log.e(cla.getClass().getSimpleName(), "ewater----" + msg + "-----");
		}
	}






	/**
	 * Starts at 0, so logTime called before any mark logs the full epoch milliseconds.
	 */
	private static long sTime = 0;

	public static void mark() {
		sTime = System.currentTimeMillis();
	}

	/**
	 * Logs the time since the last mark and then restarts it; for a mark followed 250 ms later by
	 * logTime("load"), the output is "load=250 ms".
	 */
	public static void logTime(Object cla, String msg) {
		msg += "=" + (System.currentTimeMillis() - sTime) + " ms";
		i(cla, msg);
		mark();
	}

}
