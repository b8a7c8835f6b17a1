/*
 * Static wrappers over android.util.Log that use the VCamera tag unless a tag is given; the
 * Throwable form logs the message together with the stack trace.
 */
package com.yixia.camera.demo.log;

import android.util.Log;

public class Logger {

	private static final String TAG = "VCamera";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Throwable e) {
		Log.e(TAG, e.getMessage(), e);
	}
}
