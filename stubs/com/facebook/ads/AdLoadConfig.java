// Stand-in for Facebook Audience Network: what a load is given (its listener), built by buildLoadAdConfig().
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdLoadConfig {
    AdListener listener;

    public AdLoadConfig withAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public AdLoadConfig build() {
        return this;
    }

    /**
     * A load answers on the main thread: loaded, or an error when the placement id is empty or "0".
     */
    boolean load(final Ad ad, final String placementId, String what) {
        // Any non-empty id but "0" fills here; the real SDK requests an ad over the network.
        final boolean fill = placementId != null && !placementId.isEmpty() && !"0".equals(placementId);
        System.out.println("[facebook] " + what + ".loadAd " + placementId + (fill ? ": loaded" : ": no placement"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, new AdError("No placement " + placementId));
                }
            }
        });
        return fill;
    }
}
