/*
 * Keeps one shared registry that maps placement names to interstitial listeners and, separately,
 * to TapJoyPidRewardPara entries, so callbacks can be routed back by placement name. Entries must
 * be added before they are looked up: both lookups return null for an unknown name, and adding a
 * name again replaces its earlier entry.
 */
package com.tradplus.ads.tapjoy;

import com.tradplus.ads.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class TapjoyInterstitialCallbackRouter {
    private final Map<String, CustomEventInterstitialListener> listeners;
    private final Map<String, TapJoyPidRewardPara> pidlisteners;
    private static TapjoyInterstitialCallbackRouter instance;

    public TapjoyInterstitialCallbackRouter() {
        listeners = new HashMap<>();
        pidlisteners = new HashMap<>();
    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static TapjoyInterstitialCallbackRouter getInstance() {
        if (instance == null) {
            instance = new TapjoyInterstitialCallbackRouter();
        }
        return instance;
    }

    /**
     * Hands out the live map itself, so changes made through it change routing.
     */
    public Map<String, CustomEventInterstitialListener> getListeners() {
        return listeners;
    }

    public void addListener(final String placementName, CustomEventInterstitialListener listener) {
        getListeners().put(placementName, listener);
    }

    public CustomEventInterstitialListener getListener(final String placementName) {
        return getListeners().get(placementName);
    }

    public Map<String, TapJoyPidRewardPara> getPidlisteners() {
        return pidlisteners;
    }

    public void addPidListener(final String placementName, final TapJoyPidRewardPara tapJoyPidRewardPara) {
        getPidlisteners().put(placementName, tapJoyPidRewardPara);
    }

    public TapJoyPidRewardPara getTapJoyPidRewardPara(final String placementName) {
        return getPidlisteners().get(placementName);
    }

}
