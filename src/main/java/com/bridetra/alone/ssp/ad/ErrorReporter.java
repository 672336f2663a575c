package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.util.Log;

/**
 * Logs an exception that a background job caught.
 */
public class ErrorReporter {

    public static void report(Context context, Exception e) {
        // Log.getStackTraceString gives an empty string when an UnknownHostException is in the
        // cause chain.
        AdLog.error("ErrorReporter", Log.getStackTraceString(e));
    }
}
