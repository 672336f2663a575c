/*
 * Keeps one lazily created instance that passes ad request or response data to AdDataSender.send,
 * together with a new Handler whose handleMessage does nothing.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class AdDataLoader
{

    private static AdDataLoader instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AdDataLoader getInstance()
    {
        if (instance == null)
        {
            instance = new AdDataLoader();
        }
        return instance;
    }

    public void loadAd(Context ctx, AdResponseData data)
    {
        View view = new View(ctx);
        // A Handler built with no Looper argument binds to the calling thread's Looper, so loadAd
        // must run on a thread that has one, such as the main thread.
        AdDataSender.send(ctx, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            }
        }, data);
    }

    public void loadAd(Context ctx, AdRequestData data)
    {
        View view = new View(ctx);
        AdDataSender.send(ctx, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {

            }
        }, data);
    }

}
