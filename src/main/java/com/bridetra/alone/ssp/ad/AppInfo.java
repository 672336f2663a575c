/*
 * Gathers the JSON fragments that the ad requests and reports carry: the app's package, version
 * and product key; the device's OS, brand, model, language and size; the stored longitude and
 * latitude; and request properties with time and retry count. A lazily built singleton keeps the
 * application context. Only the first call to getInstance uses its context argument; later calls
 * ignore it.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The app, device and location that the SDK's requests and reports carry.
 */
public class AppInfo {
    private static AppInfo instance;
    // 广告平台分配给应用的 key
    private static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY";
    private Context context;

    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo();
            instance.init(context);
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's activity, so the singleton does
        // not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public String getProductKey() {
        return PRODUCT_KEY;
    }

    public String getAppId(Context context) {
        return context.getPackageName();
    }

    public JSONObject getAppInfo() throws Exception {
        return getAppInfo(PRODUCT_KEY);
    }

    public JSONObject getAppInfo(String productKey) throws Exception {
        // getPackageInfo can throw NameNotFoundException, which passes out through the declared
        // Exception.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        JSONObject app = new JSONObject();
        app.put("packageName", context.getPackageName());
        app.put("versionName", info.versionName);
        app.put("versionCode", info.versionCode);
        app.put("productKey", productKey);
        return app;
    }

    /**
     * A width or height of 0 stands for the screen's.
     */
    public JSONObject getDeviceInfo(int width, int height) throws Exception {
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("osVersion", Build.VERSION.RELEASE);
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        device.put("language", Locale.getDefault().getLanguage());
        // For example, getDeviceInfo(0, 720) stores the screen width from DisplayUtil and a height
        // of 720. Negative values also fall back to the screen's size.
        device.put("width", width > 0 ? width : DisplayUtil.getScreenWidth(context));
        device.put("height", height > 0 ? height : DisplayUtil.getScreenHeight(context));
        return device;
    }

    public JSONObject getGeo() throws Exception {
        JSONObject geo = new JSONObject();
        geo.put("lon", AdPrefs.getLon(context));
        geo.put("lat", AdPrefs.getLat(context));
        return geo;
    }

    // 测试请求
    public int getTest() {
        // With AdConfig.debug on, requests carry 1 and so are marked as tests; otherwise they
        // carry 0.
        return AdConfig.debug ? 1 : 0;
    }

    public JSONObject buildProperties(long requestTime, int retryTaskCount) throws Exception {
        JSONObject properties = new JSONObject();
        properties.put("request_time", requestTime);
        // The retry count comes from the caller, for instance 0 for a first attempt and 1 for the
        // retry that BrideTraAdSDK.cacheVideo makes.
        properties.put("retry_count", retryTaskCount);
        properties.put("package_name", context.getPackageName());
        properties.put("os_version", Build.VERSION.RELEASE);
        properties.put("model", Build.MODEL);
        return properties;
    }
}
