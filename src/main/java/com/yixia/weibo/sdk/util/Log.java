/*
 * Logs errors under the VideoSDK tag through android.util.Log.
 */
package com.yixia.weibo.sdk.util;

public class Log {

	private static final String TAG = "VideoSDK";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
