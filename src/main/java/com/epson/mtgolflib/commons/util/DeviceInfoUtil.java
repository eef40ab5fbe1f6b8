/*
 * Collects the device model, OS type and version, app label and app version name into a
 * DeviceInfo, reading the platform values from Build and the app values from PackageManager.
 */
package com.epson.mtgolflib.commons.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epson.mtgolflib.dto.DeviceInfo;

public final class DeviceInfoUtil {

	private DeviceInfoUtil() {
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// Flag 0 asks for no extra package data. A NameNotFoundException is logged and makes
			// the method return null before any field is set, so callers must handle a null
			// result.
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);
			return null;
		}

		// デバイス名(型番)
		info.setDeviceModel(Build.DEVICE);
		// OS種別
		info.setOsType("Android");
		// OSバージョン
		info.setOSVersion(Build.VERSION.RELEASE);
		// アプリ種別
		info.setAppType(pm.getApplicationLabel(packageInfo.applicationInfo).toString());
		// Appバージョン
		info.setAppVersion(packageInfo.versionName);

		return info;
	}
}
