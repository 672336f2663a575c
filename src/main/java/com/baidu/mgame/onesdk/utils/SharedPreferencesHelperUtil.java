package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in SharedPreferences: getInstance for the SDK's own (the OAID, the history),
 * getAppInstance for the game's payment records.
 */
public class SharedPreferencesHelperUtil {
    private final SharedPreferences mPreferences;

    private SharedPreferencesHelperUtil(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call, always over the same "onesdk" file.
     */
    public static SharedPreferencesHelperUtil getInstance(Context context) {
        return new SharedPreferencesHelperUtil(context, "onesdk");
    }

    public static SharedPreferencesHelperUtil getAppInstance(Context context) {
        // A file named after the package, such as "com.example.game.onesdk".
        return new SharedPreferencesHelperUtil(context, context.getPackageName() + ".onesdk");
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        // apply writes to disk in the background, while the new value is visible at once.
        mPreferences.edit().putString(key, value).apply();
    }
}
