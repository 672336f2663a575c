/*
 * Reads and writes one private SharedPreferences file for the ad code. It holds location strings,
 * an SDK URL, and an app key plus three placement ids for each supported dsp. It also keeps a
 * load-time limit and an init flag for each dsp, stored under keys built from the dsp name.
 * saveDspKeys stores the ids from one ViewData, picking the key set by dsp name and show type.
 * saveDspConfig stores every id from a DspKeyConfig at once. Both write through putString, which
 * skips empty values so stored ids are never cleared by blank input.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.bridetra.alone.ssp.data.ViewData;

public class AdPrefs {

    /**
     * Every method opens this file with mode 0, Context.MODE_PRIVATE. Every write uses commit,
     * which stores the value before returning and so blocks the calling thread.
     */
    private final static String PREF_NAME = "bridetra_ad_pref";

    private final static String KEY_LON = "lon";

    private final static String KEY_LAT = "lat";

    private final static String KEY_SDK_URL = "SDK_URL";

    /**
     * Each dsp has four key names: an app key, and placement ids for show types 0 (banner), 1
     * (block) and 4 (video). saveDspKeys and saveDspConfig fill them, and getStringValue reads
     * them.
     */
    public final static String googleAppKey = "google_app_key";
    public final static String googleBannerKey = "google_banner_key";
    public final static String googleBlockKey = "google_block_key";
    public final static String googleVideoKey = "google_video_key";

    public final static String fbAppKey = "fb_app_key";
    public final static String fbBannerKey = "fb_banner_key";
    public final static String fbBlockKey = "fb_block_key";
    public final static String fbVideoKey = "fb_video_key";

    public final static String tradplusAppKey = "tradplus_app_key";
    public final static String tradplusBannerKey = "tradplus_banner_key";
    public final static String tradplusBlockKey = "tradplus_block_key";
    public final static String tradplusVideoKey = "tradplus_video_key";

    public final static String ironsourceAppKey = "ironsource_app_key";
    public final static String ironsourceBannerKey = "ironsource_banner_key";
    public final static String ironsourceBlockKey = "ironsource_block_key";
    public final static String ironsourceVideoKey = "ironsource_video_key";

    public final static String upltvAppKey = "upltv_app_key";
    public final static String upltvBannerKey = "upltv_banner_key";
    public final static String upltvBlockKey = "upltv_block_key";
    public final static String upltvVideoKey = "upltv_video_key";

    public final static String applovinAppKey = "applovin_app_key";
    public final static String applovinBannerKey = "applovin_banner_key";
    public final static String applovinBlockKey = "applovin_block_key";
    public final static String applovinVideoKey = "applovin_video_key";

    /**
     * Used only as a suffix after the dsp name and an underscore, giving one stored value per dsp.
     */
    public final static String loadLimitTimeKey = "load_limit_time_key";

    public final static String shouldInitKey = "should_init";

    /**
     * Returns an empty string when no longitude has been stored; getLat below behaves the same
     * way.
     */
    public static String getLon(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        return pref.getString(KEY_LON, "");
    }

    public static void setLon(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        Editor editor = pref.edit();
        editor.putString(KEY_LON, value);
        editor.commit();
    }

    public static String getLat(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        return pref.getString(KEY_LAT, "");
    }

    public static void setLat(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        Editor editor = pref.edit();
        editor.putString(KEY_LAT, value);
        editor.commit();
    }

    /**
     * Returns "1" when nothing has been stored.
     */
    public static String getSdkUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        return pref.getString(KEY_SDK_URL, "1");
    }

    public static void setSdkUrl(Context context, String SDK_URL) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        Editor editor = pref.edit();
        editor.putString(KEY_SDK_URL, SDK_URL);
        editor.commit();
    }

    /**
     * TextUtils.isEmpty is true for null and for length zero, so such values are skipped. An empty
     * value from a config never overwrites a stored id, and no key can be cleared through this
     * method.
     */
    private static void putString(Context context, String key, String value) {

        if (TextUtils.isEmpty(value)) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "0" for a missing key, so callers cannot tell an unset key from a stored "0".
     */
    public static String getStringValue(Context context, String key) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        return pref.getString(key, "0");
    }

    /**
     * Zero is ignored, so the stored value or the 5000 default stays in place. Negative values are
     * stored as given.
     */
    public static void putLoadLimitTime(Context context, String dsp, int loadLimitTime) {

        if (loadLimitTime == 0) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        Editor editor = pref.edit();
        editor.putInt(dsp + "_" + loadLimitTimeKey, loadLimitTime);
        editor.commit();
    }

    /**
     * When nothing is stored for this dsp, the default is 5 × 1000 = 5000.
     */
    public static int getLoadLimitTime(Context context, String dsp) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        return pref.getInt(dsp + "_" + loadLimitTimeKey, 5 * 1000);
    }

    /**
     * Stored under the dsp name followed by _should_init, and logged to logcat before the commit.
     */
    public static void putShouldInit(Context context, String dsp, boolean shouldInit) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        Editor editor = pref.edit();
        editor.putBoolean(dsp + "_" + shouldInitKey, shouldInit);
        Log.i("ad_", "初始化dsp信息 : " + dsp + " 是否初始化 ： " + shouldInit);
        editor.commit();
    }

    /**
     * Defaults to true, so a dsp with no recorded flag is treated as needing initialization.
     */
    public static boolean getShouldInit(Context context, String dsp) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        return pref.getBoolean(dsp + "_" + shouldInitKey, true);
    }

    /**
     * Matches the dsp name exactly and case-sensitively; an unmatched or null name stores nothing.
     * The app key is saved for any show type, but the placement id only for show types 0, 1 or 4.
     * For example, a matched dsp with show type 4 stores getDspKey under its app key and getDspId
     * under its video key. With show type 2 it stores the app key alone.
     */
    public static void saveDspKeys(Context context, ViewData mViewData, int showtype){

        if ("google".equals(mViewData.getDsp())){

            putString(context, googleAppKey, mViewData.getDspKey());

            if (0 == showtype) {

                putString(context, googleBannerKey, mViewData.getDspId());

            } else if (1 == showtype) {

                putString(context, googleBlockKey, mViewData.getDspId());

            } else if (4 == showtype) {

                putString(context, googleVideoKey, mViewData.getDspId());
            }

        }else if ("facebook".equals(mViewData.getDsp())){

            putString(context, fbAppKey, mViewData.getDspKey());

            if (0 == showtype) {

                putString(context, fbBannerKey, mViewData.getDspId());

            } else if (1 == showtype) {

                putString(context, fbBlockKey, mViewData.getDspId());

            } else if (4 == showtype) {

                putString(context, fbVideoKey, mViewData.getDspId());
            }

        }else if ("tradplus".equals(mViewData.getDsp())){

            putString(context, tradplusAppKey, mViewData.getDspKey());

            if (0 == showtype) {

                putString(context, tradplusBannerKey, mViewData.getDspId());

            } else if (1 == showtype) {

                putString(context, tradplusBlockKey, mViewData.getDspId());

            } else if (4 == showtype) {

                putString(context, tradplusVideoKey, mViewData.getDspId());
            }

        }else if ("ironsource".equals(mViewData.getDsp())){

            putString(context, ironsourceAppKey, mViewData.getDspKey());

            if (0 == showtype) {

                putString(context, ironsourceBannerKey, mViewData.getDspId());

            } else if (1 == showtype) {

                putString(context, ironsourceBlockKey, mViewData.getDspId());

            } else if (4 == showtype) {

                putString(context, ironsourceVideoKey, mViewData.getDspId());
            }

        }else if ("applovin".equals(mViewData.getDsp())){

            putString(context, applovinAppKey, mViewData.getDspKey());

            if (0 == showtype) {

                putString(context, applovinBannerKey, mViewData.getDspId());

            } else if (1 == showtype) {

                putString(context, applovinBlockKey, mViewData.getDspId());

            } else if (4 == showtype) {

                putString(context, applovinVideoKey, mViewData.getDspId());
            }

        }else if ("upltv".equals(mViewData.getDsp())){

            putString(context, upltvAppKey, mViewData.getDspKey());

            if (0 == showtype) {

                putString(context, upltvBannerKey, mViewData.getDspId());

            } else if (1 == showtype) {

                putString(context, upltvBlockKey, mViewData.getDspId());

            } else if (4 == showtype) {

                putString(context, upltvVideoKey, mViewData.getDspId());
            }
        }
    }

    /**
     * Writes all 24 keys: six dsps with four keys each. A getter that returns null or an empty
     * string leaves that key's earlier value in place.
     */
    public static void saveDspConfig(Context context, DspKeyConfig config) {
        putString(context, googleAppKey, config.getGoogleAppKey());
        putString(context, googleBannerKey, config.getGoogleBannerKey());
        putString(context, googleBlockKey, config.getGoogleBlockKey());
        putString(context, googleVideoKey, config.getGoogleVideoKey());

        putString(context, fbAppKey, config.getFbAppKey());
        putString(context, fbBannerKey, config.getFbBannerKey());
        putString(context, fbBlockKey, config.getFbBlockKey());
        putString(context, fbVideoKey, config.getFbVideoKey());

        putString(context, tradplusAppKey, config.getTradplusAppKey());
        putString(context, tradplusBannerKey, config.getTradplusBannerKey());
        putString(context, tradplusBlockKey, config.getTradplusBlockKey());
        putString(context, tradplusVideoKey, config.getTradplusVideoKey());

        putString(context, ironsourceAppKey, config.getIronsourceAppKey());
        putString(context, ironsourceBannerKey, config.getIronsourceBannerKey());
        putString(context, ironsourceBlockKey, config.getIronsourceBlockKey());
        putString(context, ironsourceVideoKey, config.getIronsourceVideoKey());

        putString(context, upltvAppKey, config.getUpltvAppKey());
        putString(context, upltvBannerKey, config.getUpltvBannerKey());
        putString(context, upltvBlockKey, config.getUpltvBlockKey());
        putString(context, upltvVideoKey, config.getUpltvVideoKey());

        putString(context, applovinAppKey, config.getApplovinAppKey());
        putString(context, applovinBannerKey, config.getApplovinBannerKey());
        putString(context, applovinBlockKey, config.getApplovinBlockKey());
        putString(context, applovinVideoKey, config.getApplovinVideoKey());
    }
}
