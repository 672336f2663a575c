// Stand-in for Facebook Audience Network: an interstitial; a load of a placement answers on the main thread, a show plays through.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private AdLoadConfig config;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public AdLoadConfig buildLoadAdConfig() {
        return new AdLoadConfig();
    }

    public void loadAd(AdLoadConfig config) {
        this.config = config;
        loaded = config.load(this, placementId, "InterstitialAd");
    }

    /**
     * This stub posts displayed, impression and dismissed right after show(), whereas in the SDK
     * dismissal waits for the user to close the ad.
     */
    public boolean show() {
        System.out.println("[facebook] InterstitialAd.show " + placementId + (loaded ? ": displayed, dismissed" : ": not loaded"));
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener listener = (InterstitialAdListener) config.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
