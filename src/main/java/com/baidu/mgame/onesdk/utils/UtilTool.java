/*
 * Stateless static helpers, each reading a fact from the Android framework or java.net at the time
 * of the call; the two version getters share packageInfo and the two network checks share
 * activeNetwork. Many of them turn a missing value or a failure into "", "NONE" or false instead
 * of throwing, so callers can put the result straight into request parameters.
 */
package com.baidu.mgame.onesdk.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.baidu.mgame.onesdk.application.BaseApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Device and app facts that the SDK sends with its requests and reports.
 */
public class UtilTool {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null; it becomes "" so that callers always get a string.
        return id == null ? "" : id;
    }

    /** The device's id is its Android id. */
    public static String getDeviceId(Context context) {
        // So the "imei" that syncOrderNoNetWork sends holds the Android id.
        return getAndroidId(context);
    }

    /** The OAID that BaseApplication stored, or "" when there is none. */
    public static String getOAID() {
        // Without the application instance there is no context to open the preferences with, so ""
        // is returned.
        if (BaseApplication.getAppInstance() == null) {
            return "";
        }
        // Reads "oaid" from the SDK's "onesdk" preferences, or "" if it was never stored.
        return SharedPreferencesHelperUtil.getInstance(BaseApplication.getAppInstance()).getStringValue("oaid", "");
    }

    public static String getCurrentTime() {
        // SimpleDateFormat keeps mutable state, so a new one is made on each call; the time is in
        // the device's default zone, and Locale.US keeps the digits Western.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The first IPv4 address of this device that is not loopback, or "". */
    public static String getLocalHostIp() {
        try {
            // Interfaces and addresses are walked in the order the system gives them; IPv6 and
            // loopback addresses are skipped, and any exception ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The wifi interface's MAC address, or "" when it can't be read. */
    public static String getMACAddress(Context context) {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface or a null hardware address both give "".
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Two upper-case hex digits per byte, joined by colons; a Byte is formatted as
                // unsigned, so the bytes 0x0A and -1 give "0A:FF".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMD5Str(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            // The 16-byte digest of the UTF-8 bytes becomes 32 lower-case hex digits, each byte
            // padded to two, e.g. 0x0f as "0f" and -1 as "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The active network's type name ("WIFI", "MOBILE", ...), or "NONE". */
    public static String getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected also reports "NONE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected wifi network counts; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static String getVerCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The integer versionCode as decimal text, or "" when the package lookup fails.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVerName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the app may write the crash log to external storage. */
    public static boolean hasPermission(Context context) {
        // checkCallingOrSelfPermission also counts a grant held by a process calling in over IPC.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isQQInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Class names are compared in full and exactly, so a short name like ".MyService" never
        // matches; from Android 8.0 on, the list holds only this app's own services.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
