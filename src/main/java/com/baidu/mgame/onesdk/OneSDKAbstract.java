package com.baidu.mgame.onesdk;

import android.app.Activity;

import com.baidu.mgame.onesdk.base.Pre;
import com.baidu.mgame.onesdk.callbacks.GameLifeListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.cp.point.OneSDKGameActionManager;
import com.baidu.mgame.onesdk.crash.CrashHandler;
import com.baidu.mgame.onesdk.crash.FileStorage;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.notice.PopupUtil;
import com.baidu.mgame.onesdk.utils.ConfigUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every channel SDK does the same way: init with the server's popups, the crash log, the
 * analytics events, the calls the game makes by name, and the requests to the SDK server.
 */
public abstract class OneSDKAbstract extends Pre implements GameLifeListener, OneSDKPopupCallBack {

    /** The game's init parameters ("appKey", "appSecret"). */
    public Map<String, Object> data;

    /**
     * Created in init, so onLifeCallBack and loadingH5webAfterLogin must not be called before
     * init.
     */
    private OneSDKManager mManager;

    /** The user whose login the SDK server accepted; null before any. */
    private String mUserId;
    /**
     * Always set together with mUserId, from the same accepted login.
     */
    private String mUserToken;

    /**
     * Stores the activity and parameters, applies the local config, starts the crash handler and
     * sends the last crash, reports the device active, then shows the server's popups; init() runs
     * when they are done, or at once if the server can't be asked.
     */
    public void init(Activity activity, Map<String, Object> data) {
        this.activity = activity;
        this.data = data;
        ConfigUtils.initConfigFromLocalFile(activity);
        CrashHandler crashHandler = CrashHandler.getInstance(activity);
        // Installs the handler only once, so a second init keeps the handler already in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.Config(null, (String) data.get("appKey"));
            crashHandler.init();
        }
        // Runs on every init, even when the handler was already installed.
        uploadCrash();
        // Set before the request so it exists by the time the request's answer arrives.
        mManager = new OneSDKManager(this);
        HashMap<String, String> params = new HashMap<>();
        // A missing "appKey" puts null here. A value that isn't a String makes this cast throw
        // ClassCastException.
        params.put("onesdkAppkey", (String) data.get("appKey"));
        params.put("channelName", getSdkChannel());
        params.put("subChannel", getSubSdkChannel());
        params.put("versionCode", UtilTool.getVerCode(activity));
        params.put("versionName", UtilTool.getVerName(activity));
        NetUtil.getInstance().requestSimpleDataFromServer(NConstants.initPopConfig, params, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // init() follows through initPopupCallBack once the popups are done.
                PopupUtil.showPopup(OneSDKAbstract.this, OneSDKAbstract.this.activity, result.getmContent());
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String errorMsg) {
                LogUtils.e("initPopConfig error " + errorCode + " " + errorMsg);
                // Without the server's popups init still runs, so a failed request never holds up
                // the game's start.
                init();
            }
        });
    }

    /** Sends the crash report that the last run left; it is deleted once the server has it. */
    private void uploadCrash() {
        final File crashFile = FileStorage.getInstance(activity).getUploadLogFile();
        // No file means the last run left no report.
        if (!crashFile.exists()) {
            return;
        }
        NetUtil.getInstance().uploadData(activity, NConstants.CRASH_URL, new NetUtil.IRequestListener() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // Deleted only on success. After an error the file stays, and the next init sends
                // it again.
                crashFile.delete();
            }

            @Override
            public void onRequestError(int requestId, int errorCode, String errorMsg) {
                LogUtils.e("crash upload error " + errorCode);
            }
        });
    }

    @Override
    public void initPopupCallBack() {
        init();
    }

    /** Whether the SDK has a public method of that name for callFunction. */
    public boolean isSupportFunction(String name) {
        // Matches by name alone, whatever the parameter list. getMethods includes inherited public
        // methods.
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void callFunction(String name) {
        callFunction(name, null);
    }

    /** Invokes the SDK's public method of that name, with the map where the method takes one. */
    public void callFunction(String name, Map<String, ?> map) {
        Method found = null;
        // A one-parameter method that takes a Map wins at once. Otherwise the last no-argument
        // method of that name is kept. A null map never picks a one-parameter method.
        for (Method method : getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            int count = method.getParameterTypes().length;
            // The parameter may be Map or a supertype such as Object, but not a narrower type such
            // as HashMap.
            if (count == 1 && map != null && method.getParameterTypes()[0].isAssignableFrom(Map.class)) {
                found = method;
                break;
            }
            if (count == 0) {
                found = method;
            }
        }
        // Only logged: the game gets no error for an unknown name.
        if (found == null) {
            LogUtils.e("callFunction: no function " + name);
            return;
        }
        try {
            if (found.getParameterTypes().length == 1) {
                found.invoke(this, map);
            } else {
                found.invoke(this);
            }
        } catch (InvocationTargetException e) {
            // Wraps the invoked method's own exception rather than the reflection wrapper, so the
            // game sees what the method threw.
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void gameActionStatistics(Map<String, Object> map) {
        OneSDKGameActionManager.gameActionStatistics(activity, map);
    }

    @Override
    public void onLifeCallBack(int code, Map<String, Object> map) {
        // The manager always gets a map, never null.
        mManager.osLifeCallBack(code, map == null ? new HashMap<String, Object>() : map);
    }

    public void loadingH5webAfterLogin(String uid) {
        mManager.loadingH5webAfterLogin(uid);
    }

    /** Verifies the channel's login on the SDK server and keeps the user it accepts; the answer is the SDK's user info. */
    public void sessionVerification(final Map<String, String> userData, final OneSdkHttpListener listener) {
        // Answer turns a nonzero server code into onError, so the user is kept only on code 0.
        NetUtil.getInstance().sessionVerification(NConstants.sessionVerification_url, userData, new Answer(new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                // Later orders carry this uid and token as userId and userToken.
                mUserId = userData.get("uid");
                mUserToken = userData.get("token");
                listener.onResponse(code, response);
            }

            @Override
            public void onError(int code, String errorMsg) {
                listener.onError(code, errorMsg);
            }
        }));
    }

    /** Asks the SDK server for an order id for the game's order, with the logged-in user; the answer is that id. */
    public void syncOrderNoNetWork(Map<String, String> orderParams, OneSdkHttpListener listener) {
        // Writes into the caller's map, which must be mutable. data must already hold "appKey", so
        // init must have run.
        orderParams.put("appKey", (String) data.get("appKey"));
        orderParams.put("channel", getSdkChannel());
        orderParams.put("subchannel", getSubSdkChannel());
        orderParams.put("imei", UtilTool.getDeviceId(activity));
        // Before any accepted login, the order goes without a user.
        if (mUserId != null) {
            orderParams.put("userId", mUserId);
            orderParams.put("userToken", mUserToken);
        }
        // The listener gets the order id, not the raw reply.
        NetUtil.getInstance().requestGetOrderId(NConstants.SLIENTPROMOTION_SERVER, orderParams, new Answer(listener) {
            @Override
            String content(BaseResult result) {
                return ((RequestResultGetOrderId) result).getOrderId();
            }
        });
    }

    /** Sends the parameters to the url; the answer is the server's reply as it came. */
    public void getSimpleDataFromServer(Map<String, String> params, String url, OneSdkHttpListener listener) {
        NetUtil.getInstance().requestSimpleDataFromServer(url, params, new Answer(listener));
    }

    /** Asks the SDK server which subscriptions this device's user holds. */
    public void genUserPubSubInfo(String gaid, OneSdkHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("adId", gaid);
        // Uses the static Config.appId, not an id passed in by the game.
        params.put("appid", Config.appId);
        NetUtil.getInstance().requestSimpleDataFromServer(NConstants.genUserPubSubInfo, params, new Answer(listener));
    }

    /** Lets the server's log config ("is_open" "1") turn the SDK's log output on or off. */
    public void isOpenLogCos(String appId) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        getSimpleDataFromServer(params, NConstants.getQuerySdkLogConfig_Url, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                try {
                    // A missing key or any value other than "1" turns the server's switch off.
                    // NConstants.DEBUG can still keep the log on.
                    LogUtils.isOpen = "1".equals(new JSONObject(response).optString("is_open"));
                } catch (JSONException e) {
                    // A reply that isn't JSON leaves the setting as it was.
                    LogUtils.e("querySdkLogConfig: " + response);
                }
            }

            // A failed request leaves the setting as it was.
            @Override
            public void onError(int code, String errorMsg) {
            }
        });
    }

    /** Keeps a local record of a login or payment. */
    public void saveHistory(String type, String orderNo, String payFee, String uid) {
        SharedPreferencesHelperUtil prefs = SharedPreferencesHelperUtil.getInstance(activity);
        try {
            // Starts from an empty array the first time. Each call rewrites the whole list, and no
            // record is ever dropped.
            JSONArray history = new JSONArray(prefs.getStringValue("history", "[]"));
            history.put(new JSONObject().put("type", type).put("orderNo", orderNo).put("payFee", payFee)
                    .put("uid", uid).put("time", UtilTool.getCurrentTime()));
            prefs.putStringValue("history", history.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Hands a server reply to a OneSdkHttpListener: code 0 is a response, any other an error. */
    private static class Answer implements NetUtil.IRequestListener {
        private final OneSdkHttpListener mListener;

        Answer(OneSdkHttpListener listener) {
            mListener = listener;
        }

        /**
         * Subclasses choose what counts as the answer. By default it is the reply's content.
         */
        String content(BaseResult result) {
            return result.getmContent();
        }

        @Override
        public void onRequestSuccess(BaseResult result) {
            // On a nonzero code, the listener gets that code, with the content as the message.
            if (result.getmCode() == 0) {
                mListener.onResponse(0, content(result));
            } else {
                mListener.onError(result.getmCode(), result.getmContent());
            }
        }

        @Override
        public void onRequestError(int requestId, int errorCode, String errorMsg) {
            // Transport failures arrive here: the HTTP status, or ONESDK_NO_NET when the request
            // could not complete.
            mListener.onError(errorCode, errorMsg);
        }
    }
}
