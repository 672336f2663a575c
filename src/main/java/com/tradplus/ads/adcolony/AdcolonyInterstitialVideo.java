/*
 * Adapts AdColony's interstitial and rewarded video SDK to TradPlus's custom-event interstitial
 * contract. loadInterstitial checks the server extras, stores the reward currency and amount and
 * the caller's listener in a shared router keyed by zone id, configures AdColony once per app id,
 * then requests an ad for one zone. The SDK callbacks in the listener field and the reward
 * listener look up the router by the zone id the SDK reports, then forward load, failure, show,
 * dismiss and reward events. showInterstitial can only show after onRequestFilled has stored the
 * ad.
 */
package com.tradplus.ads.adcolony;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.tradplus.ads.common.BaseLifecycleListener;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;
import com.tradplus.ads.mobileads.util.TestDeviceUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdcolonyInterstitialVideo extends CustomEventInterstitial {
    /**
     * Keys read from the server extras map; the video-type key is spelled "vedioType" as the
     * server sends it.
     */
    public static final String ZONE_ID_KEY = "placementId";
    public static final String VIDEO_TYPE_KEY = "vedioType";
    public static final String CURRENCY_NAME_KEY = "currencyName";
    public static final String AMOUNT_KEY = "amount";
    public static final String ADCOLONY_ZONE_ID = "adcolonyZ";

    /**
     * Null until onRequestFilled stores the filled ad; show, readiness and resume checks all read
     * it.
     */
    private AdColonyInterstitial mAdColonyInterstitial;
    private String appId;
    private String zoneId;
    private String mVideoType;
    private String mCurrencyName, mAmount;
    /**
     * Raw comma-separated zone list from the server, used only to build the array passed to
     * configure.
     */
    private String zoneIds;
    private long mAdLoadTimeStamp;
    private WeakReference<Context> contextWeakReference;
    private TradPlusErrorCode tradPlusErrorCode;
    private String mAdUnitId, mParams;
    /**
     * Singleton shared by every adapter instance, mapping zone ids to listeners and reward
     * parameters.
     */
    private AdcolonyInterstitialCallbackRouter adcolonyInterstitialCallbackRouter;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Held weakly so the adapter does not keep the caller's context alive.
        contextWeakReference = new WeakReference<>(context);
        mAdLoadTimeStamp = System.currentTimeMillis();
        // Both keys must be present, though their values are not checked; otherwise the load fails
        // at once with ADAPTER_CONFIGURATION_ERROR and the SDK is never touched.
        if (extrasAreValid(serverExtras)) {
            appId = serverExtras.get("appId");
            zoneId = serverExtras.get(ZONE_ID_KEY);
            mVideoType = serverExtras.get(VIDEO_TYPE_KEY);
            mCurrencyName = serverExtras.get(CURRENCY_NAME_KEY);
            mAmount = serverExtras.get(AMOUNT_KEY);
            zoneIds = serverExtras.get(ADCOLONY_ZONE_ID);

            // Cast from the local extras; a non-String value here would throw ClassCastException.
            mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
            mParams = serverExtras.toString();
        } else {
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        adcolonyInterstitialCallbackRouter = AdcolonyInterstitialCallbackRouter.getInstance();

        // Reward parameters are registered before the request so onReward can find them by the
        // zone id AdColony reports.
        AdcolonyPidRewardPara adcolonyPidRewardPara = new AdcolonyPidRewardPara(mCurrencyName, mAmount);
        adcolonyInterstitialCallbackRouter.addPidListener(zoneId, adcolonyPidRewardPara);

        // The comma-separated list, for example "z1,z2", gives the zones passed to configure.
        // Without it, only zoneId is passed. Only zoneId is requested here.
        String [] zoneIdArray = zoneIds != null ? zoneIds.split(",") : new String[]{zoneId};
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setTestModeEnabled(TestDeviceUtil.getInstance().isNeedTestDevice());
        // AppKeyManager records which app ids were already configured, so configure runs only on
        // the first load for an app id. The id is recorded only when appId and zoneId are both
        // non-empty; otherwise configure runs again on every load.
        if (!AppKeyManager.getInstance().isInited(appId, AppKeyManager.AdType.SHARE)) {
            AdColonyUtil.suportGDPR(localExtras, appOptions);
            // The context is cast to Activity, so loading from a non-Activity context throws
            // ClassCastException.
            AdColony.configure((Activity) context, appOptions, appId, zoneIdArray);
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(zoneId)) {
                AppKeyManager.getInstance().addAppKey(appId, AppKeyManager.AdType.SHARE);
            }
        }

        // Registered before the request because every SDK callback finds the listener by zone id.
        adcolonyInterstitialCallbackRouter.addListener(zoneId, customEventInterstitialListener);
        AdColony.requestInterstitial(zoneId, listener);

        //注册video播放奖励监听回调
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                // Unsuccessful rewards are dropped without any callback.
                if (adColonyReward.success()) {
                    Log.d("TradPlus", "AdColonyReward rewardedvideo ad onVideoComplete., ZoneID == " + adColonyReward.getZoneID());
                    // Rewards for a zone with no stored reward parameters are ignored.
                    if (adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(adColonyReward.getZoneID()) != null) {
                        String currency = adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(adColonyReward.getZoneID()).getCurrency();
                        String amount = adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(adColonyReward.getZoneID()).getAmount();
                        // The amount is passed on as an int parsed from the server string, such as
                        // "10"; a missing or non-integer amount is passed as 0.
                        int rewardAmount = 0;
                        try {
                            rewardAmount = Integer.parseInt(amount);
                        } catch (NumberFormatException e) {
                        }
                        adcolonyInterstitialCallbackRouter.getListener(adColonyReward.getZoneID()).onInterstitialRewarded(currency, rewardAmount);
                    }
                }

            }
        });

    }

    @Override
    protected void showInterstitial() {
        // Showing needs a filled, unexpired ad. Otherwise SHOW_FAILED is reported only if an ad
        // object exists and its zone has reward parameters; with no ad at all nothing is reported.
        if(hasAdAvailable()) {
            mAdColonyInterstitial.show();
        } else {
            if (mAdColonyInterstitial != null && adcolonyInterstitialCallbackRouter.getAdcolonyPidRewardPara(mAdColonyInterstitial.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
        }
    }

    @Override
    protected boolean isReadyInterstitial() {
        // Same test as hasAdAvailable: ready only after a fill and before expiry.
        if(mAdColonyInterstitial == null) {
            return false;
        } else {
            return !mAdColonyInterstitial.isExpired();
        }
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // When the host activity resumes with an expired ad, the expiry is reported to the zone's
        // listener as NETWORK_NO_FILL.
        return new BaseLifecycleListener() {
            @Override
            public void onResume(Activity activity) {
                if (mAdColonyInterstitial != null && mAdColonyInterstitial.isExpired()) {
                    if (adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()) != null) {
                        adcolonyInterstitialCallbackRouter.getListener(mAdColonyInterstitial.getZoneID()).onInterstitialFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                    }
                }
            }
        };
    }

    protected boolean hasAdAvailable() {
        return mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
    }

    final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Stores the ad so showInterstitial and the readiness checks can use it, then reports
            // the load.
            mAdColonyInterstitial = ad;
            Log.d("TradPlus", "AdColony rewardedvideo ad loaded successfully.");
            if (adcolonyInterstitialCallbackRouter.getListener(ad.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(ad.getZoneID()).onInterstitialLoaded();
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            Log.d("TradPlus", "AdColony rewardedvideo ad has no filled.");
            // The message is set on the shared error constant before it is passed on.
            tradPlusErrorCode = TradPlusErrorCode.NETWORK_NO_FILL;
            tradPlusErrorCode.setErrormessage("No Fill");
            if (adcolonyInterstitialCallbackRouter.getListener(zone.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(zone.getZoneID()).onInterstitialFailed(tradPlusErrorCode);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            Log.d("TradPlus", "Showing AdColony rewardedvideo ad.");
            if (adcolonyInterstitialCallbackRouter.getListener(ad.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(ad.getZoneID()).onInterstitialShown();
            }
        }

        @Override
        public void onClosed(final AdColonyInterstitial ad) {
            Log.d("TradPlus", "AdColony rewardedvideo ad closed.");
            if (adcolonyInterstitialCallbackRouter.getListener(ad.getZoneID()) != null) {
                adcolonyInterstitialCallbackRouter.getListener(ad.getZoneID()).onInterstitialDismissed();
            }
        }
    };

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // The second key is the value of ZONE_ID_KEY; both are the keys loadInterstitial reads
        // first.
        return (serverExtras.containsKey("appId") && serverExtras.containsKey("placementId"));
    }

}
