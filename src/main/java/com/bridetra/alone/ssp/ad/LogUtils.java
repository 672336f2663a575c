package com.bridetra.alone.ssp.ad;

import android.util.Log;

/**
 * Logcat lines, written only when AdConfig.logEnabled is on.
 */
public class LogUtils {

    /**
     * The flag is read on each call. The message string is built by the caller whether or not it
     * is logged.
     */
    public static void log(String tag, String msg) {
        if (AdConfig.logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (AdConfig.logEnabled) {
            Log.d(tag, msg);
        }
    }
}
