/*
 * Forwards registration, login, order, payment and exit events to the Reyun Tracking SDK. The
 * static isOpenTag flag is set only by a successful initTracking. Every setMonitor method logs
 * each time but reaches the SDK only after that flag is set, so calls made before initialisation
 * are dropped.
 */
package com.baidu.mgame.onesdk.model;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.utils.LogUtils;
import com.reyun.tracking.sdk.Tracking;

public class TrackingModel {
    private final String TRACK_TAG = "tracking_tag";

    private static TrackingModel model;
    private static boolean isOpenTag;

    public static TrackingModel getInstance(){
        if(model == null){
            model = new TrackingModel();
        }
        return model;
    }

    private TrackingModel() {}

    /**
     * Tracking starts only when both appKey and channelId are non-empty; otherwise the flag stays
     * false and later events are ignored.
     */
    public void initTracking(Application application, String appKey, String channelId) {
        LogUtils.i(TRACK_TAG,"initTracking");
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(channelId)) {
            isOpenTag = true;
            Tracking.initWithKeyAndChannelId(application, appKey, channelId);
        }
    }

    /**
     * With no account id, the SDK's own device id is used. It is fetched even when tracking is
     * off.
     */
    public void setMonitorRegister() {
        setMonitorRegister(Tracking.getDeviceId());
    }

    public void setMonitorRegister(String accountId) {
        LogUtils.i(TRACK_TAG,"setMonitorRegister");
        if (isOpenTag) {
            Tracking.setRegisterWithAccountID(accountId);
        }
    }

    public void setMonitorLogin() {
        setMonitorLogin(Tracking.getDeviceId());
    }

    public void setMonitorLogin(String accountId) {
        LogUtils.i(TRACK_TAG,"setMonitorLogin");
        if (isOpenTag) {
            Tracking.setLoginSuccessBusiness(accountId);
        }
    }

    public void setMonitorPaySuccess(String orderId, float age) {
        setMonitorPaySuccess(orderId, "", "", age);
    }

    /**
     * Empty payment and currency types fall back to "normalPay" and "CNY". For example, the
     * two-argument overload passes "", "" and ends up sending ("normalPay", "CNY").
     */
    public void setMonitorPaySuccess(String orderId, String paymentType, String currencyType, float age) {
        if (TextUtils.isEmpty(paymentType)) {
            paymentType = "normalPay";
        }
        if (TextUtils.isEmpty(currencyType)) {
            currencyType = "CNY";
        }
        LogUtils.i(TRACK_TAG,"setMonitorPaySuccess");
        if (isOpenTag) {
            Tracking.setPayment(orderId, paymentType, currencyType, age);
        }
    }

    public void setMonitorOrder(String orderId, float age) {
        setMonitorOrder(orderId, "", age);
    }

    /**
     * As with payments, an empty currency type becomes "CNY" before the order is sent.
     */
    public void setMonitorOrder(String orderId, String currencyType, float age) {
        if (TextUtils.isEmpty(currencyType)) {
            currencyType = "CNY";
        }
        LogUtils.i(TRACK_TAG,"setMonitorOrder");
        if (isOpenTag) {
            Tracking.setOrder(orderId, currencyType, age);
        }
    }

    public void setMonitorExitSdk() {
        LogUtils.i(TRACK_TAG,"setMonitorExitSdk");
        if (isOpenTag) {
            Tracking.exitSdk();
        }
    }

}
