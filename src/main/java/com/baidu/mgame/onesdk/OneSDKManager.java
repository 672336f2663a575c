/*
 * Wraps an OneSDKAbstract channel adapter to report analytics events and to open H5 pages whose
 * URLs come from a server. The constructor takes the adapter's activity and at once reports a
 * device-active event through osLifeCallBack. osLifeCallBack normalizes a loose Map of event
 * fields, tagging the channel and filling in a missing user id, then sends each event's payload to
 * PointUtils. The static buildLoginChannelMap and buildPayChannelMap helpers build maps with the
 * same key strings that osLifeCallBack reads. Both H5 methods send app and channel identifiers
 * through NetUtil and act on the returned URL later, in a listener. onDestroy stops the
 * TimerService for the same activity.
 */
package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.callbacks.GameLifeListener;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.service.TimerService;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.PointUtils;
import com.baidu.mgame.onesdk.utils.PopUpUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDKManager {

    /**
     * Channel adapter that supplies channel names, the data map holding appKey, and onCallBack;
     * most methods here delegate to it.
     */
    private OneSDKAbstract mOneSDK;
    /**
     * Taken from oneSDK.activity at construction and never reassigned; used for the device id,
     * version info, popups, dialogs and stopping the timer service.
     */
    private Activity mActivity;

    public static final String CHANNEL = "channel";
    public static final String ORDER_NUMBER = "orderNumber";
    public static final String MONEY = "money";
    public static final String CP_ORDER_NUMBER = "cpOrder";
    public static final String USER_ID = "userId";
    public static final String LOGIN_TYPE = "loginType";
    public static final String TOKEN = "token";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MSG = "errorMsg";
    public static final String SYNC_ORDER_TIME = "syncOrderTime";
    public static final String GAME_KEY = "gameKey";
    public static final String CHANNEL_KEY = "channelKey";
    public static final String PRODUCT_NAME = "productName";

    public static final String LOGIN_ONESDK_FAIL = "LoginOnesdkFailed";
    public static final String LOGIN_CHANNEL_FAIL = "LoginChannelFailed";
    public static final String LOGIN_TRIGGER = "LoginTrigger";
    public static final String LOGIN_CANCEL = "LoginCancel";
    public static final String LOGIN_END = "loginend";

    public final static String LOGIN_TYPE_FB = "facebook";
    public final static String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_ILLEGAL = "illegal";

    public OneSDKManager(OneSDKAbstract oneSDK) {
        mOneSDK = oneSDK;
        mActivity = oneSDK.activity;
        // A mutable map is needed because osLifeCallBack writes channel and userId into the map it
        // is given; an immutable empty map would throw UnsupportedOperationException.
        Map<String,Object> hMap = new HashMap<>();
        // 设备激活统计
        osLifeCallBack(GameLifeListener.DEVICE_ACTIVE,hMap);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Stops the timer service for the activity captured in the constructor.
        TimerService.stopService(mActivity);
    }

    /**
     * 返回渠道标识
     */
    public String getSDKChannel() {
        return mOneSDK.getSdkChannel();
    }


    /**
     * 返回子渠道标识
     */
    public String getSubSDKChannel() {
        return mOneSDK.getSubSdkChannel();
    }

    /**
     * 返回渠道sdk版本号
     */
    public String getSDKVersion() {
        return mOneSDK.getSdkVersion();
    }

    public String getAppKey() {
        // Cast to String, so a non-String value stored under appKey would throw
        // ClassCastException.
        return (String) mOneSDK.data.get("appKey");
    }

    /**
     * 处理登陆、支付等数据统计，在各渠道sdk进行回调的地方进行调用
     * @param status
     *            统计事件类型
     * @param data
     *            事件参数，userId为空时以设备id代替
     */
    public void osLifeCallBack(int status, Map<String, Object> data) {

        // Changes the caller's map: channel is always overwritten, and userId is filled in below,
        // so callers see both keys after the call; data must be non-null and mutable.
        data.put(OneSDKManager.CHANNEL, getSDKChannel());

        // Defaults of empty strings and 0 mean absent keys give empty fields in the payload rather
        // than nulls.
        String orderNumber = "", money = "";
        String uid, cp_order = "", channelKey = "";
        int errorCode = 0;
        String errorMsg = "", syncOrderTime = "";

        if (data.containsKey(OneSDKManager.ORDER_NUMBER)) {
            orderNumber = (String) data.get(OneSDKManager.ORDER_NUMBER);
        }
        if (data.containsKey(OneSDKManager.MONEY)) {
            money = (String) data.get(OneSDKManager.MONEY);
        }
        // A null or empty userId is replaced by the device id and written back, so {userId:""}
        // leaves with the device id in both uid and data.
        if (data.get(OneSDKManager.USER_ID) == null || "".equals(data.get(OneSDKManager.USER_ID))) {
            uid = UtilTool.getDeviceId(mActivity);
            data.put(OneSDKManager.USER_ID, uid);
        } else {
            uid = (String) data.get(OneSDKManager.USER_ID);
        }
        // errorCode may be an Integer or a numeric String, so "-30002" becomes -30002; a
        // non-numeric string throws NumberFormatException, which is not caught here, and any other
        // type leaves 0.
        if (data.containsKey(OneSDKManager.ERROR_CODE)) {
            if (data.get(OneSDKManager.ERROR_CODE) instanceof Integer) {
                errorCode = (int) data.get(OneSDKManager.ERROR_CODE);
            } else if (data.get(OneSDKManager.ERROR_CODE) instanceof String) {
                errorCode = Integer.parseInt((String) data.get(OneSDKManager.ERROR_CODE));
            }
        }
        if (data.containsKey(OneSDKManager.ERROR_MSG)) {
            errorMsg = (String) data.get(OneSDKManager.ERROR_MSG);
        }
        if (data.containsKey(OneSDKManager.SYNC_ORDER_TIME)) {
            syncOrderTime = (String) data.get(OneSDKManager.SYNC_ORDER_TIME);
        }

        // One payload object shared by all cases; each case fills only the fields its event needs.
        JSONObject jobj = new JSONObject();
        switch (status) {

            case GameLifeListener.LOGIN_SUCCESS:// 登录完成
                try {
                    jobj.put("code", 0);
                    jobj.put("msg", "");
                    jobj.put("uid", uid);
                    // If loginType is absent, the null value makes JSONObject drop the key instead
                    // of storing it.
                    jobj.put(OneSDKManager.LOGIN_TYPE, (String) data.get(OneSDKManager.LOGIN_TYPE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Login end uses the JSON overload with no uid argument; the uid travels inside
                // the JSON.
                PointUtils.dataStatistics(mOneSDK, "loginend", jobj);
                break;
            case GameLifeListener.PAY_SYNCORDER:// 支付回调
                // The payload's channelKey is read from the gameKey entry, which
                // buildPayChannelMap fills from the fourth value for "shopping_sync".
                channelKey = (String) data.get(OneSDKManager.GAME_KEY);

                try {
                    jobj.put(OneSDKManager.MONEY, money);
                    jobj.put(OneSDKManager.CHANNEL_KEY, channelKey);
                    jobj.put(OneSDKManager.ORDER_NUMBER, orderNumber);
                    jobj.put(OneSDKManager.SYNC_ORDER_TIME, syncOrderTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The payload is serialized to a string and the error code is fixed at 0 for a
                // sync report.
                PointUtils.dataStatistics(mOneSDK, "PaySyncOrder", uid, 0, jobj.toString());
                break;
            case GameLifeListener.PAY_SUCCESS:// 支付成功
                try {
                    jobj.put(OneSDKManager.MONEY, money);
                    jobj.put(OneSDKManager.ORDER_NUMBER, orderNumber);
                    // cpOrder is added only when the caller supplied it, as buildPayChannelMap
                    // does for "shopping".
                    if(data.containsKey(OneSDKManager.CP_ORDER_NUMBER)){
                        cp_order = (String) data.get(OneSDKManager.CP_ORDER_NUMBER);
                        jobj.put(OneSDKManager.CP_ORDER_NUMBER, cp_order);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PointUtils.dataStatistics(mOneSDK, "PaySuccess", uid,0,jobj.toString());
                break;
            // INIT_SUCCESS is reported under the name loginbeg, with no fields.
            case GameLifeListener.INIT_SUCCESS:// 游戏内点击登录
                PointUtils.dataStatistics(mOneSDK, "loginbeg");
                break;

            case GameLifeListener.LOGIN_ONESDK_FAIL:// onesdk登录失败

                try {
                    jobj.put("code", errorCode);
                    jobj.put("msg", errorMsg);
                    // Failure payloads send an empty uid even though uid was resolved above.
                    jobj.put("uid", "");
                    jobj.put(OneSDKManager.LOGIN_TYPE, (String) data.get(OneSDKManager.LOGIN_TYPE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PointUtils.dataStatistics(mOneSDK, "LoginOnesdkFailed", jobj);
                break;

            case GameLifeListener.LOGIN_CHANNEL_FAIL:// 渠道登录失败

                try {
                    jobj.put("code", errorCode);
                    jobj.put("msg", errorMsg);
                    jobj.put("uid", "");
                    jobj.put(OneSDKManager.LOGIN_TYPE, (String) data.get(OneSDKManager.LOGIN_TYPE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PointUtils.dataStatistics(mOneSDK, "LoginChannelFailed", jobj);
                break;

            case GameLifeListener.LOGIN_TRIGGER:// 触发登录

                try {
                    jobj.put(OneSDKManager.LOGIN_TYPE, (String) data.get(OneSDKManager.LOGIN_TYPE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PointUtils.dataStatistics(mOneSDK, "LoginTrigger", jobj);
                break;
            case GameLifeListener.LOGIN_CANCEL:// 取消登录

                try {
                    jobj.put(OneSDKManager.LOGIN_TYPE, (String) data.get(OneSDKManager.LOGIN_TYPE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PointUtils.dataStatistics(mOneSDK, "LoginCancel", jobj);
                break;

            case GameLifeListener.PAY_ONESDK_FAIL:// onesdk支付失败

                // With a sync time, errorMsg is wrapped in JSON next to it; without one, the raw
                // errorMsg string is sent.
                if (!TextUtils.isEmpty(syncOrderTime)) {
                    try {
                        jobj.put(OneSDKManager.SYNC_ORDER_TIME, syncOrderTime);
                        jobj.put(OneSDKManager.ERROR_MSG, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PointUtils.dataStatistics(mOneSDK, "PayOnesdkFail", uid, errorCode, jobj.toString());
                } else {
                    PointUtils.dataStatistics(mOneSDK, "PayOnesdkFail", uid, errorCode, errorMsg);
                }
                break;
            case GameLifeListener.PAY_CHANNEL_FAIL:// 渠道支付失败

                PointUtils.dataStatistics(mOneSDK, "PayChannelFail", uid, errorCode, errorMsg);
                break;

            case GameLifeListener.PAY_CANCEL:// 取消支付

                PointUtils.dataStatistics(mOneSDK, "PayCancel", uid);
                break;

            case GameLifeListener.PAY_TRIGGER:// 触发支付

                PointUtils.dataStatistics(mOneSDK, "PayTrigger", uid);
                break;

            // This is the event the constructor fires.
            case GameLifeListener.DEVICE_ACTIVE:// 设备激活

                PointUtils.dataStatistics(mOneSDK, "deviceActive");
                break;

            case GameLifeListener.GET_PRODUCT:// 获取商品
                PointUtils.dataStatistics(mOneSDK, "GetProduct", uid, errorCode, errorMsg);
                break;
            // Unknown statuses report nothing, but data has already been given channel and userId.
            default:

                break;

        }

    }

    /**
     * 构建登录统计所需的参数map
     */
    public static Map<String, Object> buildLoginChannelMap(String key, String type, String... value) {
        // Values are positional: for both failure keys they are errorCode then errorMsg, and for
        // LOGIN_END they are userId then the raw token. Passing fewer values throws
        // ArrayIndexOutOfBoundsException. Any other key yields a map holding only loginType.
        Map<String, Object> map = new HashMap<>();
        map.put("loginType", type);
        switch (key) {
            case OneSDKManager.LOGIN_CHANNEL_FAIL:
            case OneSDKManager.LOGIN_ONESDK_FAIL:
                // errorCode is stored as a String, so osLifeCallBack takes its parseInt branch.
                map.put("errorCode", value[0]);
                map.put("errorMsg", value[1]);
                break;
            case OneSDKManager.LOGIN_END:
                map.put("userId", value[0]);
                // Only the MD5 string of the token from UtilTool.getMD5Str is kept, never the raw
                // token.
                map.put("token", UtilTool.getMD5Str(value[1]));
                break;
        }

        return map;
    }

    public static Map<String, Object> buildPayChannelMap(String key, String... value) {

        // Keys are matched as raw strings with positional values; an unmatched key returns an
        // empty map.
        Map<String, Object> map = new HashMap<>();
        switch (key) {
            case "shopping_begin":
            case "Pay_cancel":
                map.put("userId",value[0]);
                break;
            case "Pay_channel_fail":
            case "Pay_onesdk_fail":
                map.put("userId",value[0]);
                map.put("errorCode",value[1]);
                map.put("errorMsg",value[2]);
                // An optional fourth value is taken as the sync time.
                if(value.length == 4){
                    map.put("syncOrderTime",value[3]);
                }
                break;
            case "shopping_sync":
                map.put("userId",value[0]);
                map.put("orderNumber",value[1]);
                map.put("money",value[2]);
                map.put("gameKey",value[3]);
                // Five values add productName. Six values take syncOrderTime from value[5] and
                // ignore value[4], so no productName is set.
                if(value.length == 5){
                    map.put("productName",value[4]);
                }else if (value.length == 6 ){
                    map.put("syncOrderTime",value[5]);
                }
                break;

            case "shopping":
                map.put("userId",value[0]);
                map.put("orderNumber",value[1]);
                map.put("money",value[2]);
                map.put("cpOrder",value[3]);
                break;
        }
        return map;
    }
    /**登录后显示H5界面*/
    public void loadingH5webAfterLogin(String uid) {
        // Identifiers the server uses to choose the post-login page; unlike loadingH5web, no
        // platform, language or device values are sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", uid);
        params.put("channelName", getSDKChannel());
        params.put("subChannel", getSubSDKChannel());
        params.put("onesdkAppkey", getAppKey());
        params.put("versionCode", UtilTool.getVerCode(mActivity));
        params.put("versionName", UtilTool.getVerName(mActivity));

        NetUtil.IRequestListener listener = new NetUtil.IRequestListener() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                LogUtils.d("onesdk", "0:requestH5webUrlResult response:" + result.getmContent());

                try {
                    JSONObject jobj = new JSONObject(result.getmContent());
                    // Missing id or frequency read as 0. checkShowPopup decides from them whether
                    // to show the page; if it does, pushH5AfterPopup gets the same id, the current
                    // time and the frequency before the dialog opens.
                    int eventId = jobj.optInt("id");
                    int eventTime = jobj.optInt("frequency");
                    String url = jobj.optString("url");
                    // optString gives "" for a missing url, so nothing is shown and the game gets
                    // no callback.
                    if (!TextUtils.isEmpty(url)) {
                        boolean isShowPopUp = PopUpUtil.checkShowPopup(mActivity,
                                PopUpUtil.H5AFTERPOPUP_TYPE, eventId, eventTime);
                        if (isShowPopUp) {
                            PopUpUtil.pushH5AfterPopup(mActivity, eventId, System.currentTimeMillis(), eventTime);
                            ViewUtils.showH5WebViewDialog(mActivity, url);
                        }
                    }

                } catch (Exception e) {
                    // Parse or display errors here are only printed; this path never notifies the
                    // game.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(int reqCode, int errorCode, String msg) {
                // Network failures are only logged on this path.
                LogUtils.d("onesdk", "requestH5webUrlResult errorCode:" + errorCode + " msg:" + msg);
            }
        };
        NetUtil.getInstance().requestSimpleDataFromServer(NConstants.getShowH5AfterLogin_Url, params, listener);

    }
    /**
     * Like loadingH5webAfterLogin but asks a different endpoint with extra platform, language and
     * device values, shows no popup-frequency check, and reports each failure to the game through
     * LOADING_H5WEB_FAIL.
     */
    public void loadingH5web(String uid) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("userId",uid);
        params.put("channelName", getSDKChannel());
        params.put("subChannel", getSubSDKChannel());
        params.put("onesdkAppkey", getAppKey());
        params.put("versionCode", UtilTool.getVerCode(mActivity));
        params.put("versionName", UtilTool.getVerName(mActivity));
        params.put("platform", "android");
        // Locale.toString gives forms such as "en_US".
        params.put("language", Locale.getDefault().toString());
        params.put("device", UtilTool.getDeviceId(mActivity));
        NetUtil.IRequestListener listener = new NetUtil.IRequestListener() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                LogUtils.d("onesdk", "0:requestH5webUrlResult response:" + result.getmContent());

                try {
                    JSONObject jobj = new JSONObject(result.getmContent());
                    jobj.optInt("id");
                    jobj.optInt("frequency");
                    String url = jobj.optString("url");
                    // An empty or missing url is reported as a load failure instead of opening an
                    // empty dialog.
                    if (TextUtils.isEmpty(url)) {
                        mOneSDK.onCallBack(OneSDKListener.LOADING_H5WEB_FAIL, "h5Url=null");
                    } else {
                        ViewUtils.CPshowH5WebViewDialog(mActivity, url,mOneSDK);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // JSON parse errors and exceptions thrown while showing the dialog both end as
                    // a failure callback.
                    mOneSDK.onCallBack(OneSDKListener.LOADING_H5WEB_FAIL,"loadingH5web JsonException");
                }
            }

            @Override
            public void onRequestError(int reqCode, int errorCode, String msg) {
                LogUtils.d("onesdk", "requestH5webUrlResult errorCode:" + errorCode + " msg:" + msg);
                // Request errors reach the game with the server message appended.
                mOneSDK.onCallBack(OneSDKListener.LOADING_H5WEB_FAIL,"loadingH5web fail:" + msg);
            }
        };
        // The request completes asynchronously; results arrive only through the listener above.
        NetUtil.getInstance().requestSimpleDataFromServer(NConstants.getShowH5ForCP_Url,params,listener);
    }
}
