/*
 * Turns server JSON text into the ad models ViewData, AdResponse, InitConfig and GameInfo. Each of
 * the six parsers first passes its input to ManifestReader.isValid. Each returns null when that
 * check rejects the input or when any exception is thrown inside, so callers must handle null.
 * parseResponse hands the data object to parseConfig, which fills an InitConfig and also writes
 * per-network init flags and load limit times into AdPrefs, so parsing a config reply has lasting
 * side effects. parseResponseFromString hands the data object to parseViewData instead. Absent
 * keys take the org.json opt defaults: 0, an empty string, or null for arrays and objects.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.alone.ssp.data.ViewData;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdJsonParser {

    /**
     * Builds a ViewData from one ad object. Whether videoUrl is empty decides where the image,
     * jump url, jump type, deep link and title come from: the top level for an image ad, or the
     * landingPage object for a video ad. Every other field is read from the top level or set to a
     * constant.
     */
    public static ViewData parseViewData(String json) {
        try {
            if (ManifestReader.isValid(json)) {
                JSONObject jsonObject = new JSONObject(json);
                /*广告数据*/
                ViewData viewData = new ViewData();
                viewData.setShowType(jsonObject.optInt("showType"));
                // btype is always 1 here, whatever the JSON holds.
                viewData.setBtype(1);
                viewData.setSubTitle(jsonObject.optString("subTitle"));
                viewData.setIncentiveVideoUrl(jsonObject.optString("videoUrl"));

                // This is null when landingPage is absent; it is only dereferenced in the video
                // branch.
                JSONObject landingPage = jsonObject.optJSONObject("landingPage");

                // Stays empty when neither url of the chosen branch is present.
                String landJumpUrl = "";
                // Example: {"videoUrl":"","imageUrl":"a.png","downloadUrl":"d.apk"} takes this
                // branch, so resUrl is a.png and, because jumpUrl is empty, the jump action
                // becomes d.apk.
                if (TextUtils.isEmpty(jsonObject.optString("videoUrl"))) {
                    viewData.setResUrl(jsonObject.optString("imageUrl"));

                    if (!TextUtils.isEmpty(jsonObject.optString("jumpUrl"))) {
                        landJumpUrl = jsonObject.optString("jumpUrl");
                    } else if (!TextUtils.isEmpty(jsonObject.optString("downloadUrl"))) {
                        landJumpUrl = jsonObject.optString("downloadUrl");
                    }

                    viewData.setClickThrut(jsonObject.optInt("jumpType"));
                    viewData.setDeepLink(jsonObject.optString("deepLink"));
                    viewData.setTitle(jsonObject.optString("title"));
                } else {
                    // Video branch: without a landingPage object this line throws a
                    // NullPointerException, which the catch below turns into a null result.
                    viewData.setResUrl(landingPage.optString("landingImageUrl"));
                    viewData.setVideoPageType(landingPage.optInt("pageType"));
                    if (!TextUtils.isEmpty(landingPage.optString("landingJumpUrl"))) {
                        landJumpUrl = landingPage.optString("landingJumpUrl");
                    } else if (!TextUtils.isEmpty(landingPage.optString("landingDownloadUrl"))) {
                        landJumpUrl = landingPage.optString("landingDownloadUrl");
                    }

                    viewData.setClickThrut(landingPage.optInt("landingJumpType"));
                    viewData.setDeepLink(landingPage.optString("landingDeepLink"));
                    // The title comes from the top-level landingTitle key, not from landingPage.
                    viewData.setTitle(jsonObject.optString("landingTitle"));
                }

                viewData.setJumpAction(landJumpUrl);
                // These three values and the show time below are constants; they are not read from
                // the JSON.
                viewData.setClose_postion(2);
                viewData.setShowTime(5);
                viewData.setClose(2);
                viewData.setPicWidth(jsonObject.optInt("picWidth"));
                viewData.setPicHeight(jsonObject.optInt("picHeight"));
                viewData.setDes(jsonObject.optString("des"));

                viewData.setBidId(jsonObject.optString("bidId"));
                // Tracking arrays are null when their key is absent, not empty arrays.
                viewData.setNurls(jsonObject.optJSONArray("nurls"));
                viewData.setCurls(jsonObject.optJSONArray("curls"));
                viewData.setImpTrack(jsonObject.optString("impTrack"));
                viewData.setClkTrack(jsonObject.optString("clkTrack"));
                viewData.setAppStatus(jsonObject.optInt("appStatus"));
                viewData.setUserStatus(jsonObject.optInt("userStatus"));
                viewData.setCid(jsonObject.optString("cid"));
                viewData.setHtmlCode(jsonObject.optString("htmlCode"));
                viewData.setExt(jsonObject.optString("ext"));
                viewData.setStartPlayTrack(jsonObject.optJSONArray("startPlayTrack"));
                viewData.setFinishPlayTrack(jsonObject.optJSONArray("finishPlayTrack"));

                viewData.setDsp(jsonObject.optString("dsp"));
                // The key names differ here: appId fills dspId and appKey fills dspKey.
                viewData.setDspId(jsonObject.optString("appId"));
                viewData.setDspKey(jsonObject.optString("appKey"));

                return viewData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when isValid rejects the text or when parsing throws.
        return null;
    }


    /**
     * Parses the reply envelope and reads its data object as an InitConfig. It needs a Context
     * because parseConfig also writes to AdPrefs.
     */
    public static AdResponse parseResponse(Context context, String response) {
        try {
            if (ManifestReader.isValid(response)) {
                JSONObject jsonObject = new JSONObject(response);
                AdResponse adResponse = new AdResponse();
                adResponse.setCode(jsonObject.optInt("code"));
                adResponse.setMsg(jsonObject.optString("msg"));
                // If the data object is missing, parseConfig throws on null and returns null
                // itself, so the response is still returned with its code and msg but with no
                // config.
                adResponse.setConfig(parseConfig(context, jsonObject.optJSONObject("data")));
                return adResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same envelope as parseResponse, but the data object is parsed as a ViewData and
     * nothing is written to AdPrefs.
     */
    public static AdResponse parseResponseFromString(String response) {
        try {
            if (ManifestReader.isValid(response)) {
                JSONObject jsonObject = new JSONObject(response);
                AdResponse adResponse = new AdResponse();
                adResponse.setCode(jsonObject.optInt("code"));
                adResponse.setMsg(jsonObject.optString("msg"));

                // Here a missing data object throws inside this method, so the whole result is
                // null rather than a response without view data. The object is serialized and
                // re-parsed by parseViewData, which checks it with isValid again.
                adResponse.setViewData(parseViewData(jsonObject.optJSONObject("data").toString()));
                return adResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty string when the reply has no msg key, and null when the text is rejected or
     * is not a JSON object.
     */
    public static String parseMsg(String response) {
        try {
            if (ManifestReader.isValid(response)) {
                JSONObject jsonObject = new JSONObject(response);
                return jsonObject.optString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the status fields, keep times and one-key token. Then, for each ad network array under
     * dsp, it maps each item's show_type to a placement id: 0 to banner, 1 to block, 4 to video.
     * Block and video items also store dsp_limit_time in AdPrefs, and each network present gets a
     * should-init flag.
     */
    public static InitConfig parseConfig(Context context, JSONObject object) {
        try {
            // A null object throws here, so nothing is written to AdPrefs and null is returned.
            if (ManifestReader.isValid(object.toString())) {
                // Parses a fresh copy from the text, so all reads go through a JSONObject separate
                // from the caller's.
                JSONObject jsonObject = new JSONObject(object.toString());
                /*广告配置*/
                InitConfig config = new InitConfig();
                config.setAppStatus(jsonObject.optInt("appStatus"));
                config.setUserStatus(jsonObject.optInt("userStatus"));
                config.setKeepTimes(jsonObject.optJSONArray("keepTimes"));
                config.setOneKeyToken(jsonObject.optString("oneKeyToken"));
                // Without a dsp object no network is handled and no AdPrefs entry is touched, so
                // values stored by an earlier parse remain.
                JSONObject dsp = jsonObject.optJSONObject("dsp");
                if (null != dsp) {
                    JSONArray google = dsp.optJSONArray("google");
                    if (google != null && google.length() > 0) {
                        // Items that are not JSON objects are skipped and the loop goes on.
                        for (int i = 0; i < google.length(); i++) {
                            JSONObject item = google.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            if(!TextUtils.isEmpty(config.getGoogleAppKey())) {
                                config.setGoogleAppKey(item.optString("dsp_app_key"));
                            }
                            // show_type is compared as text and defaults to -1, so a missing value
                            // matches no branch. org.json turns a numeric 1 into "1", so both
                            // forms match.
                            String mShowType = item.optString("show_type", "-1");
                            if ("0".equals(mShowType)) {
                                // When several items share a show_type, the setter runs for each
                                // one and the last item's id wins.
                                config.setGoogleBanner(item.optString("dsp_app_id"));
                            } else if ("1".equals(mShowType)) {
                                config.setGoogleBlock(item.optString("dsp_app_id"));
                                // The limit time is stored per network and placement under a
                                // case-sensitive key such as Googleblock; a missing dsp_limit_time
                                // stores 0.
                                AdPrefs.putLoadLimitTime(context, "Googleblock", item.optInt("dsp_limit_time"));
                            } else if ("4".equals(mShowType)) {
                                config.setGoogleVideo(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "Googlevideo", item.optInt("dsp_limit_time"));
                            }
                        }
                        // Set to true once the array is non-empty, even if every item was skipped
                        // or had an unknown show_type.
                        AdPrefs.putShouldInit(context, "google", true);
                    } else {
                        // Set to false both when the google key is absent and when its array is
                        // empty.
                        AdPrefs.putShouldInit(context, "google", false);
                    }
                    // The facebook array follows the same pattern but reads no app key; its prefs
                    // keys are fbblock and fbvideo.
                    JSONArray facebook = dsp.optJSONArray("facebook");
                    if (facebook != null && facebook.length() > 0) {
                        for (int i = 0; i < facebook.length(); i++) {
                            JSONObject item = facebook.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            String mShowType = item.optString("show_type", "-1");
                            if ("0".equals(mShowType)) {
                                config.setFbBanner(item.optString("dsp_app_id"));
                            } else if ("1".equals(mShowType)) {
                                config.setFbBlock(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "fbblock", item.optInt("dsp_limit_time"));
                            } else if ("4".equals(mShowType)) {
                                config.setFbVideo(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "fbvideo", item.optInt("dsp_limit_time"));
                            }
                        }
                        AdPrefs.putShouldInit(context, "facebook", true);
                    } else {
                        AdPrefs.putShouldInit(context, "facebook", false);
                    }
                    // The tradplus array follows the same pattern, also without an app key.
                    JSONArray tradplus = dsp.optJSONArray("tradplus");
                    if (tradplus != null && tradplus.length() > 0) {
                        for (int i = 0; i < tradplus.length(); i++) {
                            JSONObject item = tradplus.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            String mShowType = item.optString("show_type", "-1");
                            if ("0".equals(mShowType)) {
                                config.setTradplusBanner(item.optString("dsp_app_id"));
                            } else if ("1".equals(mShowType)) {
                                config.setTradplusBlock(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "tradplusblock", item.optInt("dsp_limit_time"));
                            } else if ("4".equals(mShowType)) {
                                config.setTradplusVideo(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "tradplusvideo", item.optInt("dsp_limit_time"));
                            }
                        }
                        AdPrefs.putShouldInit(context, "tradplus", true);
                    } else {
                        AdPrefs.putShouldInit(context, "tradplus", false);
                    }
                    JSONArray ironsource = dsp.optJSONArray("ironsource");
                    if (ironsource != null && ironsource.length() > 0) {
                        for (int i = 0; i < ironsource.length(); i++) {
                            JSONObject item = ironsource.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            // The app key is set from every non-null item, so the last one wins,
                            // and an item without dsp_app_key overwrites it with an empty string.
                            config.setIronsourceAppKey(item.optString("dsp_app_key"));
                            String mShowType = item.optString("show_type", "-1");
                            if ("0".equals(mShowType)) {
                                config.setIronsourceBanner(item.optString("dsp_app_id"));
                            } else if ("1".equals(mShowType)) {
                                config.setIronsourceBlock(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "ironsourceblock", item.optInt("dsp_limit_time"));
                            } else if ("4".equals(mShowType)) {
                                config.setIronsourceVideo(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "ironsourcevideo", item.optInt("dsp_limit_time"));
                            }
                        }
                        AdPrefs.putShouldInit(context, "ironsource", true);
                    } else {
                        AdPrefs.putShouldInit(context, "ironsource", false);
                    }
                    JSONArray applovin = dsp.optJSONArray("applovin");
                    if (applovin != null && applovin.length() > 0) {
                        for (int i = 0; i < applovin.length(); i++) {
                            JSONObject item = applovin.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            // The same last-item-wins rule applies to the applovin app key.
                            config.setApplovinAppKey(item.optString("dsp_app_key"));
                            String mShowType = item.optString("show_type", "-1");
                            if ("0".equals(mShowType)) {
                                config.setApplovinBanner(item.optString("dsp_app_id"));
                            } else if ("1".equals(mShowType)) {
                                config.setApplovinBlock(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "applovinblock", item.optInt("dsp_limit_time"));
                            } else if ("4".equals(mShowType)) {
                                config.setApplovinVideo(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "applovinvideo", item.optInt("dsp_limit_time"));
                            }
                        }
                        AdPrefs.putShouldInit(context, "applovin", true);
                    } else {
                        AdPrefs.putShouldInit(context, "applovin", false);
                    }
                    JSONArray upltv = dsp.optJSONArray("upltv");
                    if (upltv != null && upltv.length() > 0) {
                        for (int i = 0; i < upltv.length(); i++) {
                            JSONObject item = upltv.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            // And again to the upltv app key.
                            config.setUpltvAppKey(item.optString("dsp_app_key"));
                            String mShowType = item.optString("show_type", "-1");
                            if ("0".equals(mShowType)) {
                                config.setUpltvBanner(item.optString("dsp_app_id"));
                            } else if ("1".equals(mShowType)) {
                                config.setUpltvBlock(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "upltvblock", item.optInt("dsp_limit_time"));
                            } else if ("4".equals(mShowType)) {
                                config.setUpltvVideo(item.optString("dsp_app_id"));
                                AdPrefs.putLoadLimitTime(context, "upltvvideo", item.optInt("dsp_limit_time"));
                            }
                        }
                        AdPrefs.putShouldInit(context, "upltv", true);
                    } else {
                        AdPrefs.putShouldInit(context, "upltv", false);
                    }
                }
                // The config is returned even when dsp was absent, with its network ids left
                // unset.
                return config;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the fields straight from the given object rather than from a re-parsed copy; a null
     * object throws on toString and yields null.
     */
    public static GameInfo parseGameInfo(JSONObject object) {
        try {
            if (ManifestReader.isValid(object.toString())) {
                GameInfo gameInfo = new GameInfo();
                gameInfo.setIcon(object.optString("icon"));
                // Keys are read exactly as written, so gameid, versioncode, versionname and
                // gamedesc must arrive lowercase while the others stay camel case.
                gameInfo.setGameId(object.optString("gameid"));
                gameInfo.setName(object.optString("name"));
                gameInfo.setDownUrl(object.optString("downUrl"));
                gameInfo.setPackageName(object.optString("packageName"));
                // size uses optLong, so it is 0 when absent and can hold values beyond the int
                // range.
                gameInfo.setSize(object.optLong("size"));
                gameInfo.setVersionCode(object.optString("versioncode"));
                gameInfo.setVersionName(object.optString("versionname"));
                gameInfo.setFileName(object.optString("fileName"));
                gameInfo.setGameDesc(object.optString("gamedesc"));
                return gameInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
