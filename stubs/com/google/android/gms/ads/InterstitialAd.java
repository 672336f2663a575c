// Stand-in for Google Mobile Ads: an interstitial; a load of an ad unit answers on the main thread, a show plays through.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // an empty id, or "0", names no ad unit
        final boolean fill = adUnitId != null && !adUnitId.isEmpty() && !"0".equals(adUnitId);
        System.out.println("[google] InterstitialAd.loadAd " + adUnitId + (fill ? ": loaded" : ": no ad unit"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This stub posts opened and then closed right after show(), whereas in the SDK the close
     * waits for the user to dismiss the ad.
     */
    public void show() {
        System.out.println("[google] InterstitialAd.show " + adUnitId + (loaded ? ": opened, closed" : ": not loaded"));
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
