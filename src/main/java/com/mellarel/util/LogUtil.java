/*
 * Thin wrappers over Android debug logging; the one-argument form logs under the fixed tag "CRL".
 */
package com.mellarel.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "CRL";

	public static void d(String message) {
		Log.d(TAG, message);
	}
	
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
