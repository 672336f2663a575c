// Stand-in for Google Mobile Ads: its init and the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context) {
        System.out.println("[google] MobileAds.initialize");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad each call; the real method returns one shared instance.
        return new RewardedVideoAd();
    }
}
