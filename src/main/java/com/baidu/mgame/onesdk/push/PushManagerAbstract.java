/*
 * Relays push events between the app and its listener. init(Activity, Map) stores the activity and
 * config map, then runs the protected no-argument init hook, so it must be called before any
 * method that uses the activity. Bind and message payloads are re-sent as broadcasts within the
 * app, with the JSON under "data". sendLocalBroadcast turns a map into a system notification. Bind
 * results and incoming messages reach the listener on the UI thread with codes 202 and 201.
 */
package com.baidu.mgame.onesdk.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;

import java.util.ArrayList;
import java.util.Map;

public class PushManagerAbstract {

    protected OneSDKListener listener;
    protected Activity activity;
    protected Map<String, Object> data;

    /**
     * Empty hook, run last in init(Activity, Map) once activity and data are set.
     */
    protected void init() {

    }


    public synchronized void init(Activity activity, Map<String, Object> data) {
        this.activity = activity;
        this.data = data;
        this.init();
    }

    public synchronized void sendPushBind(String paramJson) {
        Intent item = new Intent();
        item.setAction("com.baidu.mgame.onesdk.push.action.BIND");
        item.putExtra("data", paramJson);
        // setPackage limits delivery to receivers in this app's own package.
        item.setPackage(activity.getPackageName());
        activity.sendBroadcast(item);
    }
    public synchronized void sendPushMessage(String paramJson) {
        Intent item = new Intent();
        item.setAction("com.baidu.mgame.onesdk.push.action.MESSAGE");
        item.putExtra("data", paramJson);
        item.setPackage(activity.getPackageName());
        activity.sendBroadcast(item);
    }
    public synchronized void sendLocalBroadcast(Map<String, Object> data) {
        // If any of the five keys is missing, nothing is posted and no error is raised.
        if (data.containsKey("id") && data.containsKey("title") && data.containsKey("content") && data.containsKey("icon_id") && data.containsKey("intent")) {
            Intent intent = (Intent) data.get("intent");

            // String.valueOf then parseInt accepts either an Integer 42 or the text "42"; a
            // non-numeric value throws NumberFormatException.
            int icon = Integer.parseInt(String.valueOf(data.get("icon_id")));
            int id = Integer.parseInt(String.valueOf(data.get("id")));
            String title = String.valueOf(data.get("title"));
            String content = String.valueOf(data.get("content"));

            NotificationManager nm = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Since Android 8 a notification shows only in a channel.
            Notification.Builder builder = new Notification.Builder(this.activity).setContentTitle(title).setContentText(content);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This runs on every post; creating a channel whose id already exists does not
                // change the existing channel's importance.
                nm.createNotificationChannel(new NotificationChannel("onesdk_push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("onesdk_push");
            }
            Notification notification = builder.build();
            notification.icon = icon;
            notification.defaults = Notification.DEFAULT_VIBRATE;
            notification.tickerText = title;
            notification.when = System.currentTimeMillis();
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The request code is the notification id, so each notification opens its own intent,
            // and one posted again under an id carries the new extras; FLAG_ONE_SHOT makes it
            // usable once.
            notification.contentIntent = PendingIntent.getActivity(this.activity, id, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Posting with an id already shown replaces that notification instead of adding
            // another.
            nm.notify(id, notification);
        }
    }
    /**
     * Does nothing here, so calling it has no effect.
     */
    public synchronized void setTag(ArrayList<String> tags, String type){}

    public void setListener(OneSDKListener listener) {
        this.listener = listener;
    }

    public void onBindCallback(String ret){
        onCallBack(202, ret);
    }

    public void onMessageReceived(String message){
        onCallBack(201, message);
    }

    /**
     * The listener is checked on the calling thread, but the callback runs later on the activity's
     * UI thread through runOnUiThread.
     */
    private void onCallBack(final int code, final String msg) {
        if (this.listener != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushManagerAbstract.this.listener.onCallBack(code, msg);
                }
            });
        } else {
            Log.e("TAG", "listener is null;");
        }
    }

    public String getSdkChannel() {
        return "push";
    }


}
