/*
 * A singleton that starts and stops the TimerService polling loop for the net-game state. Starting
 * sets a 1-second first delay and a 180-second cycle, then restarts the service.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;

import com.baidu.mgame.onesdk.service.TimerService;

public class AddictionUtils {
    private static Context mContext;

    private static AddictionUtils instance;

    private AddictionUtils(Context context) {
        // Only the context from the first getInstance call is kept; later calls return the same
        // instance and ignore their context.
        mContext = context;
    }

    public static AddictionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AddictionUtils(context);
        }
        return instance;
    }


    public void startAntiAddiction() {
        LogUtils.e("onesdk", "触发 startAntiAddiction");
        TimerService.setCycleTime(180);
        // Both setters run before startService so the new loop reads these values when
        // onStartCommand schedules it.
        TimerService.setDelayTime(1);
        TimerService.startService(mContext, TimerService.StateType.NET_GAME);
    }

    public void stopAntiAddiction() {
        LogUtils.e("onesdk", "触发 stopAntiAddiction");
        TimerService.stopService(mContext);
    }

}
