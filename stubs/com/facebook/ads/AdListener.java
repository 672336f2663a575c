// Stand-in for Facebook Audience Network: ad callbacks.
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onLoggingImpression(Ad ad);

    void onAdClicked(Ad ad);
}
