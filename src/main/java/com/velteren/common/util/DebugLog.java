/*
 * Logs at info level under one tag; null is logged as "null".
 */
package com.velteren.common.util;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {
	private static final String TAG = "DebugLog";

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
