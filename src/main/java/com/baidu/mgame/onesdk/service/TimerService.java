/*
 * A background service that, once started with a non-empty "flags" extra, waits delayTime seconds
 * and then runs a tick every cycleTime seconds on a Handler. Each tick posts a "start_polling"
 * MessageEvent carrying the stored state type to EventBus, but only while the application is
 * visible. The static startService stops any running instance first, records the state type in the
 * shared static hostCode, and starts the service with that type as the extra. The timing values
 * are static and shared, so callers set them before startService for them to govern the new loop.
 */
package com.baidu.mgame.onesdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.application.MyLifecycleHandler;
import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;

public class TimerService extends Service {

    private Handler handler;
    private Runnable runnable;

    /**
     * Set by startService before the service starts and read at every tick, so all instances share
     * the most recent state type.
     */
    private static String hostCode = null;
    /**
     * In seconds; read only when the loop is scheduled, then multiplied by 1000 for postDelayed
     * (180 gives 180000 ms).
     */
    private static int delayTime = 180;    // 延时时间
    /**
     * In seconds; read again on each tick, so a change through setCycleTime applies from the next
     * repost.
     */
    private static int cycleTime = 180;   // 循环间隔时间

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The intent can be null, so the empty default makes that case skip the loop instead of
        // failing.
        String flag = "";
        if (null != intent) {
            flag = intent.getStringExtra("flags");
        }
        if (!TextUtils.isEmpty(flag)) {
            // Each call replaces handler and runnable, and onDestroy removes only the runnable
            // held at that time.
            getPushThread();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void getPushThread() {
        // A Handler built with no arguments binds to the calling thread's Looper, here the main
        // thread that runs onStartCommand, so ticks run on the main thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                getHttp();
                // Reposting itself keeps the loop alive. With delay 1 and cycle 180, ticks fall at
                // about 1 s, 181 s, 361 s and so on.
                handler.postDelayed(this, cycleTime * 1000);
            }
        };
        handler.postDelayed(runnable, delayTime * 1000);
    }

    private void getHttp() {
        // A hidden app skips only this tick's event, and the loop keeps rescheduling.
        if (!MyLifecycleHandler.isApplicationVisible()) {
            LogUtils.e("不上传");
            return;
        }
        LogUtils.e("上传");
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setType("start_polling");
        messageEvent.setCustomMsg(hostCode);
        // Subscribers tell this event apart by its type string, and its message is the state type
        // saved by startService.
        EventBus.getDefault().post(messageEvent);
    }


    @Override
    public IBinder onBind(final Intent arg0) {
        // Binding is not supported, so the service can only be used through startService and
        // stopService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // The handler stays null when onStartCommand never saw a non-empty flag, so there is
        // nothing to remove.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {
        /**
         * 我自己的实名认证页
         */
        String MY_VERIFIED = "1";
        /**
         * 单机
         */
        String SINGLE_GAME = "2";
        /**
         * 网游
         */
        String NET_GAME = "3";
    }

    public static void startService(final Context context, @StateType String stateType) {
        // The name string must match this class's fully qualified name, or a running instance goes
        // undetected and is not restarted.
        boolean exist = UtilTool.isServiceRunning(context, "com.baidu.mgame.onesdk.service.TimerService");
        LogUtils.i("startService. exist background TimerService：" + exist);
        if (exist) {
            // Stopping first means the next start creates a fresh instance with a new loop that
            // uses the current delay and cycle values.
            stopService(context);
        }
        try {
            // Stored before the start call because ticks read the static field, not the intent
            // extra.
            hostCode = stateType;
            Intent intent = new Intent(context.getApplicationContext(), TimerService.class);
            intent.putExtra("flags", stateType);
            context.getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopService(final Context context) {
        LogUtils.i("onesdk", "stopService");
        Intent intent = new Intent(context.getApplicationContext(), TimerService.class);
        context.getApplicationContext().stopService(intent);
    }

    public static int getCycleTime() {
        return cycleTime;
    }

    public static void setCycleTime(int cycleTime) {
        // Takes effect at the next tick of a running loop.
        TimerService.cycleTime = cycleTime;
    }

    public static void setDelayTime(int delayTime) {
        // Takes effect only when a loop is next scheduled, so it must be set before startService.
        TimerService.delayTime = delayTime;
    }
}
