/*
 * Posts a JSON body to a URL on a worker thread and returns the response string to a Handler in a
 * message with what set to 17. The static request methods build the body from AppInfo, calling
 * init first. They queue a task on AdManager's executor: configuration requests go to
 * AdConfig.initUrl, and ad requests go to AdConfig.adUrl. The ad request's type selects the
 * timeout. If building or queueing the request throws, the handler receives an empty string
 * instead.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class HttpRequestTask implements Runnable {

    private String url = "";
    private String jsonBody = null;
    private Handler callback = null;
    /**
     * Starts as an empty string, so when no network is available the callback receives "".
     */
    private String response = "";
    /**
     * Config requests pass 0; ad requests pass request.getRequestType().
     */
    private int requestType = 0;
    private Context context;

    public HttpRequestTask() {

    }

    /**
     * AppInfo is initialized here, on the constructing thread, before run executes.
     */
    public HttpRequestTask(Context context, String url, String jsonBody, Handler callback, int requestType) {
        AppInfo.getInstance(context).init(context);
        this.context = context;
        this.url = url;
        this.jsonBody = jsonBody;
        this.callback = callback;
        this.requestType = requestType;
    }


    @Override
    public void run() {
        // No message reaches the callback in this case.
        if (url.equals("") || this.jsonBody == null)
            return;

        if (NetworkUtil.isNetworkAvailable(this.context)) {
            AdLog.infoForClass(
                    HttpRequestTask.class, "联网请求信息：" + this.jsonBody);
            int timeout = AdConfig.timeout;

            // request type 2 uses the longer video timeout
            if (requestType == 2) {
                timeout = AdConfig.videoTimeout;
            }

            this.response = AdApi.postRequest(this.url, this.jsonBody, timeout);
            AdLog.infoForClass(
                    HttpRequestTask.class, "联网返回信息：" + this.response);
        } else {
            AdLog.infoForClass(
                    HttpRequestTask.class, "联网异常：" + this.jsonBody);
        }
        // Sent whether or not the network was available.
        sendResult(callback, this.response);
    }

    /**
     * The handler's thread receives the response in msg.obj and must check what == 17. A null
     * handler throws a NullPointerException here.
     */
    private static void sendResult(Handler handler, String response) {
        Message msg = new Message();
        msg.obj = response;
        msg.what = 17;
        handler.sendMessage(msg);

    }

    /**
     * The body holds app, device, productKey and geo, posted to AdConfig.initUrl with request type
     * 0 and so with AdConfig.timeout.
     */
    public static void requestConfig(Context context, Handler h) {
        try {
            AppInfo.getInstance(context).init(context);
            JSONObject object = new JSONObject();
            object.put("app", AppInfo.getInstance(context).getAppInfo());
            object.put("device", AppInfo.getInstance(context).getDeviceInfo(0, 0));
            object.put("productKey", AppInfo.getInstance(context).getProductKey());
            object.put("geo", AppInfo.getInstance(context).getGeo());
            AdManager.getInstance().executor.execute(new HttpRequestTask(context, AdConfig.initUrl, object.toString(), h, 0));
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(h, "");
        }
    }

    /**
     * Builds app info from the given productkey and sends channelId as productKey. Unlike
     * requestConfig, the body has no geo field.
     */
    public static void requestWithProductKey(Context context, Handler h, String productkey, String channelId) {
        try {
            AppInfo.getInstance(context).init(context);
            JSONObject object = new JSONObject();
            object.put("app", AppInfo.getInstance(context).getAppInfo(productkey));
            object.put("device", AppInfo.getInstance(context).getDeviceInfo(0, 0));
            object.put("productKey", channelId);
            AdManager.getInstance().executor.execute(new HttpRequestTask(context, AdConfig.initUrl, object.toString(), h, 0));
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(h, "");
        }
    }

    /**
     * Adds adTypeInfo, oneKeyToken, geo and test to the usual fields. Posting with the request's
     * own type means type 2 gets AdConfig.videoTimeout.
     */
    public static void requestAdTypeInfo(Context context, Handler h, AdTypeRequest request) {
        try {
            AppInfo.getInstance(context).init(context);
            JSONObject object = new JSONObject();
            object.put("app", AppInfo.getInstance(context).getAppInfo());
            object.put("device", AppInfo.getInstance(context).getDeviceInfo(0, 0));
            object.put("adTypeInfo", request.getAdTypeInfo());
            object.put("productKey", AppInfo.getInstance(context).getProductKey());
            object.put("oneKeyToken", AdManager.oneKeyToken);
            object.put("geo", AppInfo.getInstance(context).getGeo());
            object.put("test", AppInfo.getInstance(context).getTest());
            AdManager.getInstance().executor.execute(new HttpRequestTask(context, AdConfig.adUrl, object.toString(), h, request.getRequestType()));
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(h, "");
        }
    }
}
