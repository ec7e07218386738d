/*
 * Thin wrappers over android.util.Log, plus the tag naming BaseActivity uses.
 */
package com.nordatec.kssmk.util;

import android.util.Log;

public class LogUtil {
	/**
	 * The simple name, e.g. "DfjfActivity" for that screen.
	 */
	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
