package com.baidu.mgame.onesdk.utils;

import android.util.Log;

import com.baidu.mgame.onesdk.net.NConstants;

/**
 * The SDK's log: silent unless the server's log config (isOpen, set by OneSDKAbstract.isOpenLogCos)
 * or the local debug setting (NConstants.DEBUG) turns it on.
 */
public class LogUtils {
    private static final String TAG = "onesdk";

    /**
     * Set by isOpenLogCos from the server's reply, and false until then.
     */
    public static boolean isOpen = false;

    private static boolean on() {
        return isOpen || NConstants.DEBUG;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (on()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (on()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (on()) {
            Log.e(tag, msg);
        }
    }

    /** The request bodies sent to the server. */
    public static void log_release(String tag, String msg) {
        // Logged at info level, and only when logging is on, like every other method here.
        i(tag, msg);
    }
}
