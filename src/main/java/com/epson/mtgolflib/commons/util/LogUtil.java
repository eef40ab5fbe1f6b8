/*
 * Thin wrappers over android.util.Log that still log when the message is null.
 */
package com.epson.mtgolflib.commons.util;

import android.util.Log;

/**
 * ログ出力ユーティリティ。android.util.Log に渡す。メッセージが null でも出力する。
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text null.
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
