/*
 * Loads an optional onesdk_config.json from the app's external files directory and overrides
 * network settings in NConstants. The debug flag, server host and H5 certification URL are each
 * replaced only when their key is present; absent keys keep their current values.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.mgame.onesdk.net.NConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class ConfigUtils {
    /** Reads the config from the app's own folder on external storage, where other apps can't write it. */
    public static void initConfigFromLocalFile(Context context) {
        File file = new File(context.getExternalFilesDir(null), "onesdk_config.json");

        if (file.exists()) {
            try {
                BufferedReader bf = new BufferedReader(new FileReader(file));
                // Lines are joined with no separator, which is harmless for JSON because the line
                // breaks only stood for whitespace between tokens.
                String content = "";
                String line;
                while ((line = bf.readLine()) != null) {
                    content += line;
                }
                bf.close();
                Log.e("onesdk", content);
                // A parse failure happens before any setting changes, so malformed JSON leaves
                // every NConstants value as it was.
                JSONObject obj = new JSONObject(content);
                if (obj.has("is_debug")) {
                    Log.i("onesdk", "isdebug changed");
                    // getBoolean throws if the value can't be read as a boolean; the catch then
                    // skips the later server_path and h5 keys as well.
                    NConstants.DEBUG = obj.getBoolean("is_debug");
                }

                if (obj.has("server_path")) {
                    NConstants.refreshHost(obj.getString("server_path"));
                }
                if (obj.has("h5")) {
                    NConstants.certificationWebH5Url = obj.getString("h5");
                }
            } catch (Exception e) {
                Log.e("onesdk", "读取失败");
                e.printStackTrace();
            }
        } else {
            // When no file exists, the path it was expected at is logged instead.
            Log.e("onesdk", file.getAbsolutePath());
        }
    }
}
