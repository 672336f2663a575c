/*
 * Interstitial that renders the HTML the server sends rather than a fixed page. On load the base
 * class reads "html_data" and "adsource_placement_id", and extractExtral reads them again into
 * this class's own fields. preRenderHtml stores the HTML in content_adsourceId under its ad source
 * id and pre-renders it through TPInterstitialActivity. showInterstitial then shows the HTML
 * stored for the most recent ad source id.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.content.Context;
import android.util.Log;

import com.tradplus.ads.mobileads.CustomEventInterstitial;

import java.util.HashMap;
import java.util.Map;

public class TPMraidInterstitialAds extends TPResponseBodyInterstitial {
    private String hData;
    private String mAdsourceId;
    /**
     * Maps ad source id to its HTML. A repeated id replaces the earlier HTML, and a null id is a
     * valid key because this is a HashMap.
     */
    private Map<String, String> content_adsourceId = new HashMap<>();

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        super.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
    }

    @Override
    protected void extractExtral(Map<String, String> serverExtras) {
        if (serverExtras != null) {
            if (serverExtras.containsKey("html_data")) {
                hData = serverExtras.get("html_data");
                Log.i("mraid_data", "response body loadInterstitial: " + hData);
            }
            if (serverExtras.containsKey("adsource_placement_id")) {
                mAdsourceId = serverExtras.get("adsource_placement_id");
            }
        }
    }

    @Override
    protected void preRenderHtml(CustomEventInterstitialListener customEventInterstitialListener, String htmlData, String adsourceId) {
        Log.i("mraid_data", "preRenderHtml interstitialads: " + htmlData);
        content_adsourceId.put(adsourceId, htmlData);
        // Overwrites the id that extractExtral stored, so showInterstitial looks up exactly the
        // entry just put.
        mAdsourceId = adsourceId;
        TPInterstitialActivity.preRenderHtml(this, mContext, htmlData, customEventInterstitialListener,30, adsourceId);
    }

    @Override
    public void showInterstitial() {
        Log.i("mraid_data", "showInterstitial: " + hData);
        // Shows the HTML kept for the last pre-rendered id; hData is only logged here and plays no
        // part in what is shown.
        TPInterstitialActivity.start(mContext,mAdsourceId, content_adsourceId.get(mAdsourceId));
    }

    @Override
    protected void onInvalidate() {
        super.onInvalidate();
    }
}
