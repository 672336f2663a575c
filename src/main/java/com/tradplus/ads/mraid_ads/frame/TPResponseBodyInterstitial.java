/*
 * Shared base for HTML interstitials. It keeps the context, rejects a load whose "html_data" value
 * is present but empty, and reads the HTML and ad source id from serverExtras. It then runs the
 * subclass hooks extractExtral and preRenderHtml in that order, so a subclass's own fields are set
 * before pre-rendering. Readiness is always reported as true, and no lifecycle listener is
 * supplied.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.util.Map;

public abstract class TPResponseBodyInterstitial extends CustomEventInterstitial {
    protected Context mContext;
    private String hData;
    private String mAdsourceId;
    @Override
    protected boolean isReadyInterstitial() {
        return true;
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i("mraid====", "body loadInterstitial: ");
        // Stored before any check so that the subclasses' preRenderHtml and showInterstitial can
        // use mContext.
        mContext = context;
        if (serverExtras != null && serverExtras.size() > 0) {
            // Only a present but empty value fails the load; a missing key lets the load go on
            // with hData null.
            if (serverExtras.containsKey("html_data")) {
                if (TextUtils.isEmpty(serverExtras.get("html_data"))) {
                    customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.JSTAG_CONTENT_INVALID);
                    return;
                }
            }
        }
        Log.i("mraid ============", "loadInterstitial111: "+serverExtras);
        if (serverExtras != null) {
            if (serverExtras.containsKey("html_data")) {
                hData = serverExtras.get("html_data");
                Log.i("mraid_data", "response body loadInterstitial: "+hData);
            }
            if (serverExtras.containsKey("adsource_placement_id")) {
                mAdsourceId = serverExtras.get("adsource_placement_id");
            }
        }

        // Called before preRenderHtml so the subclass can read its own extras first; it receives
        // the map even when that map is null.
        extractExtral(serverExtras);
        // Passes the values read above, which keep those of an earlier load when the keys are
        // absent.
        preRenderHtml(customEventInterstitialListener,hData,mAdsourceId);
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected void onInvalidate() {

    }

    protected abstract void extractExtral(Map<String, String> serverExtras);

    protected abstract void preRenderHtml(CustomEventInterstitialListener customEventInterstitialListener, String htmlData, String adsourceId);

    @Override
    public abstract void showInterstitial();
}
