/*
 * Keeps the first Application instance in a static field for global access. On every creation it
 * also tries to obtain a device identifier through MiitHelper and stores it under the "oaid"
 * preference key, so launches that already have one skip the lookup. It then registers
 * MyLifecycleHandler for activity lifecycle callbacks.
 */
package com.baidu.mgame.onesdk.application;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.utils.MiitHelper;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.bun.miitmdid.core.JLibrary;

public class BaseApplication extends Application {

    private static Application mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // An instance already set through setInstance is kept and not replaced by this one.
        if(mInstance==null){
            mInstance  = this;
        }
        initOAID();
        this.registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    private void initOAID() {
        String oaid = SharedPreferencesHelperUtil.getInstance(this).getStringValue("oaid","");
        // A stored non-empty value means an earlier lookup succeeded, so nothing is initialised or
        // queried again.
        if(!TextUtils.isEmpty(oaid)){
            return;
        }
        try{
            // JLibrary.InitEntry runs before the helper is built and queried; an exception from
            // any of these steps is caught and printed, so application startup continues without
            // an identifier.
            JLibrary.InitEntry(this);
            MiitHelper appIdsHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    // The identifier arrives through this callback; an empty result is not stored,
                    // so the next launch tries again.
                    if(!TextUtils.isEmpty(ids)){
                        SharedPreferencesHelperUtil.getInstance(BaseApplication.this).putStringValue("oaid",ids);
                    }
                }
            });
            appIdsHelper.getDeviceIds(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static Application getAppInstance(){
        return mInstance;
    }

    public static void setInstance(Application mInstance) {
        BaseApplication.mInstance = mInstance;
    }
}
