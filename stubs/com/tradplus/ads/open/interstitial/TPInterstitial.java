// Stand-in for the TradPlus ads SDK: an interstitial; a load of a placement answers on the main thread, a show plays through.
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public class TPInterstitial {
    /** How long a load takes to answer, in ms (0: at once); a test sets it to answer late. */
    public static long answerMillis = 0;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean ready;

    public TPInterstitial(Context context, String placementId, boolean autoLoad) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // an empty id, or "0", names no placement
        final boolean fill = placementId != null && !placementId.isEmpty() && !"0".equals(placementId);
        System.out.println("[tradplus] TPInterstitial.loadAd " + placementId + (fill ? ": loaded" : ": no placement"));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (fill) {
                    listener.onAdLoaded(new TPAdInfo("tradplus", "", 0));
                } else {
                    listener.onAdFailed(new TPAdError("no placement " + placementId));
                }
            }
        }, answerMillis);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity, String sceneId) {
        System.out.println("[tradplus] TPInterstitial.showAd " + placementId + (ready ? ": opened, closed" : ": not ready"));
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdImpression(new TPAdInfo("tradplus", "", 0));
                listener.onAdClosed(new TPAdInfo("tradplus", "", 0));
            }
        });
    }
}
