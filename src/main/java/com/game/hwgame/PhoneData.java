/*
 * Reads facts about the running app and device through a Context: the app's display label, its
 * version name and code from the package manager, and the locale's country.
 */
package com.game.hwgame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PhoneData
{
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The country of the device's locale, e.g. "US". */
	public static String getCountryName(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Looks up this app's own package with no extra flags; a NameNotFoundException is printed and
	 * turned into null, which the version getters map to "" and 0.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
