/*
 * Reports whether the device has an active, connected network, as ConnectivityManager sees it.
 */
package com.epson.mtgolflib.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク接続確認ユーティリティ。
 */
public final class ConnectUtil {

	private ConnectUtil() {
	}

	/**
	 * @return ネットワークに接続しているとき true
	 */
	public static boolean checkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
