package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Reads the application's meta-data from the manifest, and checks that a server answer is a JSON
 * object before it is parsed.
 */
public class ManifestReader {

    /**
     * Returns null when the meta-data is missing.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A non-string value comes back as its String.valueOf text, e.g. true becomes "true".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isValid(String json) {
        // Only checks the first character after trimming. "[...]" fails, and "{" followed by bad
        // JSON still passes.
        return !TextUtils.isEmpty(json) && json.trim().startsWith("{");
    }
}
