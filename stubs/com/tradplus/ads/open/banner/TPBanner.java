// Stand-in for the TradPlus ads SDK: a banner view; a load of a placement answers on the main thread.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public class TPBanner extends FrameLayout {
    private BannerAdListener listener;

    public TPBanner(Context context) {
        super(context);
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String placementId) {
        // an empty id, or "0", names no placement
        final boolean fill = placementId != null && !placementId.isEmpty() && !"0".equals(placementId);
        System.out.println("[tradplus] TPBanner.loadAd " + placementId + (fill ? ": loaded" : ": no placement"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    listener.onAdLoaded(new TPAdInfo("tradplus", "", 0));
                    listener.onAdImpression(new TPAdInfo("tradplus", "", 0));
                } else {
                    listener.onAdLoadFailed(new TPAdError("no placement " + placementId));
                }
            }
        });
    }
}
