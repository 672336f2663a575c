// Stand-in for Facebook Audience Network: a rewarded video; a load of a placement answers on the main thread, a show plays through.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private AdLoadConfig config;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public AdLoadConfig buildLoadAdConfig() {
        return new AdLoadConfig();
    }

    public void loadAd(AdLoadConfig config) {
        this.config = config;
        loaded = config.load(this, placementId, "RewardedVideoAd");
    }

    /**
     * This stub posts impression, completed and closed right after show(), whereas in the SDK
     * these follow the user watching and closing the video.
     */
    public boolean show() {
        System.out.println("[facebook] RewardedVideoAd.show " + placementId + (loaded ? ": opened, rewarded, closed" : ": not loaded"));
        if (!loaded) {
            return false;
        }
        loaded = false;
        final RewardedVideoAdListener listener = (RewardedVideoAdListener) config.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
