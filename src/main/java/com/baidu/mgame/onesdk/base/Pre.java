/*
 * Base for SDK adapters: Activity lifecycle, input and result hooks are empty methods that
 * subclasses override, and the query methods return null or false by default. Results go back to
 * the game through onCallBack, which posts the code and message to the inherited activity's UI
 * thread and calls the registered OneSDKListener there. setListener must be called first, or
 * callbacks are dropped.
 */
package com.baidu.mgame.onesdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class Pre extends Ref {
    protected OneSDKListener listener;


    /**
     * Does nothing while no listener is set; once one is set, activity must be non-null because
     * runOnUiThread is called on it. The listener call and the log line both run later on the UI
     * thread, not on the caller's thread.
     */
    public void onCallBack(final int code, final String msg) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCallBack(code, msg);
                    LogUtils.e("callBack", "code:" + code + ";msg:" + msg);
                }
            });
        }
    }


    public void setListener(OneSDKListener listener) {
        this.listener = listener;
    }

    public void init() {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onRestart() {

    }

    public void onBackPressed() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Activity onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Packs the three arguments into one map and forwards it to the map overload, so a
        // subclass overrides a single method; e.g. requestCode 100 and resultCode -1 become
        // {requestCode=100, resultCode=-1, data=intent}, with the ints boxed as Integer.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("requestCode", requestCode);
        map.put("resultCode", resultCode);
        map.put("data", data);
        onActivityResult(map);
    }

    /**
     * Activity onActivityResult
     *
     * @param map
     */
    public void onActivityResult(Map<String, Object> map) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * dispatchKeyEvent
     *
     * @param event
     * @return boolean
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The default false reports the key event as not handled here, leaving the Activity to
        // process it.
        return false;
    }

    /**
     * get sdk channel
     *
     * @return String
     */
    public String getSdkChannel() {
        // The base returns null from this and the other getters below; callers must allow for null
        // when a subclass does not override them.
        return null;
    }

    /**
     * get sdk version
     *
     * @return String
     */
    public String getSdkVersion() {
        return null;
    }

    /**
     * get sub sdk channel
     *
     * @return String
     */
    public String getSubSdkChannel() {
        return null;
    }

    /**
     * get sdk device id
     *
     * @return String
     */
    public String getDeviceId() {
        return null;
    }

    /**
     * loading h5 web page
     */
    public void loadingH5web() {

    }

    /**
     * game action statistics
     */
    public void gameActionStatistics(Map<String, Object> map) {

    }
}
