/*
 * Receives push broadcasts, but onReceive, onBind and onMessageReceive are all empty here, so
 * nothing happens.
 */
package com.baidu.mgame.onesdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class OneSDKPushReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public void onBind(Map<String, String> params){

    }
    public void onMessageReceive(Map<String, String> params){

    }
}
