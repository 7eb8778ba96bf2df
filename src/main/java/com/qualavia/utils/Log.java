/*
 * Passes debug messages straight to the Android log under the given tag.
 */
package com.qualavia.utils;

/**
 * Debug logging over android.util.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
