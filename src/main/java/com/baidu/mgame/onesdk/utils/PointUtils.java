/*
 * Builds analytics payloads, Base64-encodes them and sends them through NetUtil without acting on
 * the response. SDK events pass through a chain of overloads: action only, then uid "", then code
 * 0 and msg "", then a JSONObject. The static ext info is added when it is non-empty, and finally
 * the device, app and channel fields, before the data is placed into the POINT_URL format. Game
 * events skip the ext info and device fields and are sent as an "action=...&data=..." body to
 * POINT_GAME_URL.
 */
package com.baidu.mgame.onesdk.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mgame.onesdk.OneSDKAbstract;
import android.util.Base64;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打点数据
 */
public class PointUtils {
    /**
     * Log tag for the payload before encoding.
     */
    public static final String POINT_TAG = "dataStatistics";

    public static final String LOGIN_BEG = "loginbeg";
    public static final String LOGIN_END = "loginend";

    public static final String DEVICE_ACTIVE = "deviceActive";

    //以下状态 输出错误的错误码 错误信息
    public static final String LOGIN_CANCEL = "LoginCancel";
    public static final String LOGIN_TRIGGER = "LoginTrigger";
    public static final String LOGIN_CHANNEL_FAIL = "LoginChannelFailed";
    public static final String LOGIN_ONESDK_FAIL = "LoginOnesdkFailed";
    public static final String PAY_TRIGGER = "PayTrigger";
    public static final String PAY_CANCEL = "PayCancel";
    public static final String PAY_SUCCESS = "PaySuccess";
    public static final String PAY_CHANNEL_FAIL = "PayChannelFail";
    public static final String PAY_SYNCORDER = "PaySyncOrder";
    public static final String PAY_ONESDK_FAIL = "PayOnesdkFail";
    public static final String GET_PRODUCT = "GetProduct";
    public static final String EXT_INFO = "extInfo";

    /**
     * Holds the caller's object by reference, so edits made to it after saving show up in later
     * events.
     */
    private static JSONObject extInfoData;

    public static void saveExtInfoData(JSONObject jsonObject) {
        extInfoData = jsonObject;
    }

    public static JSONObject getExtInfoData() {
        return extInfoData;
    }

    public static void dataStatistics(OneSDKAbstract oneSDK, String action) {
        // No uid: an empty string is used.
        dataStatistics(oneSDK, action, "");
    }

    public static void dataStatistics(OneSDKAbstract oneSDK, String action, String uid) {
        // Success defaults: code 0 and an empty message.
        dataStatistics(oneSDK, action, uid, 0, "");
    }

    public static void dataStatistics(OneSDKAbstract oneSDK, String action, String uid, int status, String error_msg) {
        // For example, dataStatistics(sdk, LOGIN_BEG) starts as {"code":0,"msg":"","uid":""}
        // before the shared fields are added.
        JSONObject data = new JSONObject();
        try {
            data.put("code", status);
            data.put("msg", error_msg);
            data.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataStatistics(oneSDK, action, data);
    }

    public static void dataStatistics(OneSDKAbstract oneSDK, String action, JSONObject data) {
        // Null or empty ext info adds no "extInfo" key at all.
        if (null != getExtInfoData() && getExtInfoData().length() != 0) {
            try {
                // The caller's data object itself gains this key.
                data.put("extInfo", getExtInfoData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dataStatisticsNet(oneSDK, action, data);
    }

    private static void dataStatisticsNet(OneSDKAbstract oneSDK, String action, final JSONObject data) {
        try {
            // The data object is filled in place. If a put throws, the remaining fields are
            // skipped, but the request below is still sent with what was set so far.
            data.put("ac", action);
            data.put("appid", oneSDK.data.get("appKey"));
            data.put("deviceid", UtilTool.getDeviceId(oneSDK.activity));
            data.put("sdkver", oneSDK.getSdkVersion());
            data.put("ua", Build.BRAND + "|" + Build.MODEL + "|Android|" + Build.VERSION.RELEASE);
            // subSdkChannel 不为空且不包含 LJ 时使用 subSdkChannel，否则使用 sdkChannel
            if (!TextUtils.isEmpty(oneSDK.getSubSdkChannel()) && !oneSDK.getSubSdkChannel().contains("LJ")) {
                data.put("cid", oneSDK.getSubSdkChannel());
            } else {
                // Reached when subSdkChannel is empty or null, or contains "LJ". For example,
                // "abcLJ" falls here, while "abc" would have been used above.
                data.put("cid", oneSDK.getSdkChannel());
            }
            data.put("mac_wifi", UtilTool.getMACAddress(oneSDK.activity));
            // Both MAC fields get the same lookup result.
            data.put("mac_3g", UtilTool.getMACAddress(oneSDK.activity));
            data.put("carrierinfo", "");
            data.put("net_status", UtilTool.getNetworkState(oneSDK.activity));
            data.put("androidId", UtilTool.getAndroidId(oneSDK.activity));
            data.put("versionCode", UtilTool.getVerCode(oneSDK.activity));
            data.put("versionName", UtilTool.getVerName(oneSDK.activity));
            data.put("oaid", UtilTool.getOAID());
            data.put("dt", UtilTool.getCurrentTime());
        } catch (JSONException e) {
            e.getMessage();
        }
        // The full payload, including device identifiers, is logged before encoding.
        Log.e(POINT_TAG, data.toString());
        // base64 encode，去掉空格\回车\tab
        String encodeData = Base64.encodeToString(data.toString().getBytes(), 0).replaceAll("[\\s*\t\n\r]", "");
        // Flag 0 is Base64.DEFAULT, which wraps lines every 76 characters, so the stripping above
        // is needed before the text goes into a URL. POINT_URL receives the action and then the
        // encoded data.
        String channelUrl = String.format(NConstants.POINT_URL, action, encodeData);
        // Fire-and-forget: success only reads the content and errors are ignored, so a failed
        // event is not retried.
        NetUtil.getInstance().dataStatistics(channelUrl, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (null != result) {
                    result.getmContent();
                }
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 游戏打点
     *
     * @param action 活动
     * @param data   数据
     */
    public static void dataStatisticsForGame(String action, JSONObject data) {
        // Unlike SDK events, game data is sent as given, without extInfo, ac or device fields.
        dataStatisticsForGameNet(action, data);
    }

    /**
     * 游戏打点
     *
     * @param action 活动
     * @param data   数据
     */
    private static void dataStatisticsForGameNet(String action, JSONObject data) {
        String json = data.toString();
        //特殊字符处理
        json = json.replace("\\/", "/");
        LogUtils.e(POINT_TAG, json);
        // base64 encode，去掉空格\回车\tab
        String encodeData = Base64.encodeToString(json.getBytes(), 0).replaceAll("[\\s*\t\n\r]", "");
        // The encoded text is placed in the form body as-is, after the same whitespace stripping
        // as the SDK path.
        String postData = String.format("action=%s&data=%s", action, encodeData);
        NetUtil.getInstance().dataStatistics(NConstants.POINT_GAME_URL, postData, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (null != result) {
                    result.getmContent();
                }
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String errorMsg) {
            }
        });
    }
}
