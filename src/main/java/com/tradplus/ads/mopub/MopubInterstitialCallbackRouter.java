/*
 * Process-wide registry that keeps interstitial listeners and MoPubPidRewardPara values in two
 * separate maps keyed by ad unit id. Adding under an existing id replaces the earlier entry, and a
 * lookup for an unknown id returns null.
 */
package com.tradplus.ads.mopub;

import com.tradplus.ads.mobileads.CustomEventInterstitial;

import java.util.HashMap;
import java.util.Map;

public class MopubInterstitialCallbackRouter {

    private static MopubInterstitialCallbackRouter instance;
    private final Map<String, CustomEventInterstitial.CustomEventInterstitialListener> listeners = new HashMap<String, CustomEventInterstitial.CustomEventInterstitialListener>();
    private final Map<String, MoPubPidRewardPara> pidlisteners = new HashMap<String, MoPubPidRewardPara>();

    /**
     * Lazily creates the single shared instance on first use; later calls return that same object.
     */
    public static MopubInterstitialCallbackRouter getInstance() {
        if (instance == null) {
            instance = new MopubInterstitialCallbackRouter();
        }

        return instance;
    }

    /**
     * Returns the live map itself, so changes made by callers alter the registry directly.
     */
    public Map<String, CustomEventInterstitial.CustomEventInterstitialListener> getListeners() {
        return listeners;
    }

    public void addListener(String adUnitId, CustomEventInterstitial.CustomEventInterstitialListener listener) {
        getListeners().put(adUnitId, listener);
    }

    public CustomEventInterstitial.CustomEventInterstitialListener getListener(String adUnitId) {
        return getListeners().get(adUnitId);
    }

    public Map<String, MoPubPidRewardPara> getPidlisteners() {
        return pidlisteners;
    }

    public void addPidListener(String adUnitId, MoPubPidRewardPara moPubPidRewardPara) {
        getPidlisteners().put(adUnitId, moPubPidRewardPara);
    }

    public MoPubPidRewardPara getMoPubPidRewardPara(String adUnitId) {
        return getPidlisteners().get(adUnitId);
    }

}
