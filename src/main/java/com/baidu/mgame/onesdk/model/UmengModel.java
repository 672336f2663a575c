/*
 * Sends login and payment events to Umeng analytics through a lazily created singleton. initUmeng
 * must run first with a context and a non-empty key. It sets the static isOpenTag flag that every
 * setMonitor method checks. Those methods read fixed keys from the caller's map and rename them to
 * Umeng's preset event attributes.
 */
package com.baidu.mgame.onesdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class UmengModel {

    private static UmengModel model;

    private static boolean isOpenTag;

    private static final String UMENG_TAG = "UMENG_TAG";

    public static UmengModel getInstance() {
        if(model == null) {
            model = new UmengModel();
        }
        return model;
    }

    private UmengModel(){
    }

    public void initUmeng(Context context, String appKey, String channel) {
        // A null context or an empty key leaves tracking off, and later calls send nothing.
        if(context == null || TextUtils.isEmpty(appKey)) {
            return;
        }
        isOpenTag = true;
        LogUtils.i(UMENG_TAG,"initUmeng");

        // The device type is phone and the last argument is an empty string. SDK logging and
        // uncaught-exception capture are turned off, and page collection is left automatic.
        UMConfigure.init(context,appKey,channel, UMConfigure.DEVICE_TYPE_PHONE,"");
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    /**
     * Each call sends the same "userid" map as both a "__register" and a "__login" event. The data
     * map must be non-null once tracking is on.
     */
    public void setMonitorLogin(Context context, Map<String,Object> data) {

        if(isOpenTag){
            LogUtils.i(UMENG_TAG,"setMonitorLogin");

            Object uid = data.get("userId");
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("userid", uid);
            MobclickAgent.onEventObject(context, "__register", objectMap);
            //登录时上传的事件
            MobclickAgent.onEventObject(context, "__login", objectMap);
        }
    }

    public void setMonitorOrder(Context context, Map<String, Object> data) {

        if(isOpenTag){
            LogUtils.i(UMENG_TAG,"setMonitorOrder");

            // Map keys are renamed userId→userid, orderNumber→orderid, productName→item and
            // money→amount. A missing key is sent as a null value.
            Object uid = data.get("userId");
            Object orderId = data.get("orderNumber");
            Object productName = data.get("productName");
            Object money = data.get("money");
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("userid", uid);
            objectMap.put("orderid", orderId);
            objectMap.put("item", productName);
            objectMap.put("amount", money);
            MobclickAgent.onEventObject(context, "__submit_payment", objectMap);
        }
    }

    /**
     * Builds the same four attributes as setMonitorOrder but reports them as "__finish_payment".
     */
    public void setMonitorPaySuccess(Context context,Map<String, Object> data) {
        if(isOpenTag){
            LogUtils.i(UMENG_TAG,"setMonitorPaySuccess");

            Object uid = data.get("userId");
            Object orderId = data.get("orderNumber");
            Object productName = data.get("productName");
            Object money = data.get("money");
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("userid", uid);
            objectMap.put("orderid", orderId);
            objectMap.put("item", productName);
            objectMap.put("amount", money);
            MobclickAgent.onEventObject(context, "__finish_payment", objectMap);
        }
    }
}
