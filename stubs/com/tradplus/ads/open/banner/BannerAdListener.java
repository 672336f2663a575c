// Stand-in for the TradPlus ads SDK: banner callbacks.
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public class BannerAdListener {

    public void onAdLoaded(TPAdInfo tpAdInfo) {
    }

    public void onAdLoadFailed(TPAdError error) {
    }

    public void onAdImpression(TPAdInfo tpAdInfo) {
    }

    public void onAdClicked(TPAdInfo tpAdInfo) {
    }

    public void onAdClosed(TPAdInfo tpAdInfo) {
    }
}
