/*
 * Wraps android.util.Log so that each level's message is written only while one shared static flag
 * is on. The flag starts off, and setEnableLog switches it for every caller in the process.
 */
package com.draritia.bildwoerterbuch.async;

import android.util.Log;

class AsyncLog {

	/**
	 * set to <code>true</code> to enable logging
	 */
	private static boolean log = false;

	/**
	 * AsyncManager.enableDebug calls this, so one manager switches logging for the whole library.
	 */
	public static void setEnableLog(boolean enabled){
		log = enabled;
	}

	public static void d(String TAG, String msg) {
		if (log) Log.d(TAG, msg);
	}
	public static void v(String TAG, String msg) {
		if (log) Log.v(TAG, msg);
	}

	public static void i(String TAG, String msg) {
		if (log) Log.i(TAG, msg);
	}

	public static void i(String TAG, String msg, Throwable tr) {
		if (log) Log.i(TAG, msg,tr);
	}

	public static void w(String TAG, String msg) {
		if (log) Log.w(TAG, msg);
	}

	public static void w(String TAG, String msg, Throwable tr) {
		if (log) Log.w(TAG, msg,tr);
	}

	public static void e(String TAG, String msg) {
		if (log) Log.e(TAG, msg);
	}
	public static void e(String TAG, String msg, Throwable tr) {
		if (log) Log.e(TAG, msg,tr);
	}
}
