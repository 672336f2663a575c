// Stand-in for Google Mobile Ads: a rewarded video; a load of an ad unit answers on the main thread, a show plays through.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private String adUnitId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        // an empty id, or "0", names no ad unit
        final boolean fill = adUnitId != null && !adUnitId.isEmpty() && !"0".equals(adUnitId);
        System.out.println("[google] RewardedVideoAd.loadAd " + adUnitId + (fill ? ": loaded" : ": no ad unit"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(3);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This stub posts opened, rewarded and closed right after show() and never calls
     * onRewardedVideoStarted or onRewardedVideoCompleted, whereas the SDK plays the video and
     * waits for the user.
     */
    public void show() {
        System.out.println("[google] RewardedVideoAd.show " + adUnitId + (loaded ? ": opened, rewarded, closed" : ": not loaded"));
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewarded(new RewardItem());
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
