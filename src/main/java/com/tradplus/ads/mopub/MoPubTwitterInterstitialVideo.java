/*
 * Loads and shows MoPub rewarded videos through the CustomEventInterstitial contract.
 * MoPubRewardedVideos reports events by ad unit id to one static listener. So startLoad registers
 * this instance as that listener and stores the caller's listener and reward settings in the
 * shared MopubInterstitialCallbackRouter, keyed by the placement id. Each callback then looks up
 * the entries for the id it receives, not for mAdUnitId. As in the other adapters, the SDK is
 * initialised on the first load for the id and consent is applied before loading. On completion,
 * the currency and amount come from server extras rather than from the MoPub reward.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.util.Map;
import java.util.Set;

public class MoPubTwitterInterstitialVideo extends CustomEventInterstitial implements MoPubRewardedVideoListener {
    /**
     * The router is a shared singleton, so listeners registered by one instance can be found by
     * callbacks that arrive on another.
     */
    private MopubInterstitialCallbackRouter mopubInterstitialCallbackRouter;
    private String mAdUnitId;
    /**
     * Currency and amount are kept as the raw strings from server extras, and are null when their
     * keys are absent.
     */
    private String mCurrencyName;
    private String mAmount;
    public static final String CURRENCY_NAME_KEY = "currencyName";
    public static final String AMOUNT_KEY = "amount";

    @Override
    protected void loadInterstitial(final Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        mopubInterstitialCallbackRouter = MopubInterstitialCallbackRouter.getInstance();

        if (!extrasAreValid(serverExtras)) {
            // Failure goes straight to the listener passed in, because nothing has been registered
            // in the router for this id yet.
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The placement id is both the MoPub ad unit and the key for every router lookup.
        mAdUnitId = serverExtras.get("placementId");
        mCurrencyName = serverExtras.get(CURRENCY_NAME_KEY);
        mAmount = serverExtras.get(AMOUNT_KEY);

        // SDK initialisation happens only the first time this id is seen for this ad type;
        // consent is applied on every load, after initialisation, once the consent manager exists.
        if (!AppKeyManager.getInstance().isInited(mAdUnitId, AppKeyManager.AdType.INTERSTITIALVIDEO))
        {
            // Consent, recording the id and startLoad wait for initialisation to finish on the
            // first load for this id.
            MoPub.initializeSdk(context, new SdkConfiguration.Builder(mAdUnitId).build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    suportGDPR(context, localExtras);
                    if (!TextUtils.isEmpty(mAdUnitId)) {
                        AppKeyManager.getInstance().addAppKey(mAdUnitId, AppKeyManager.AdType.INTERSTITIALVIDEO);
                    }
                    startLoad(customEventInterstitialListener);

                }
            });

        }
        else
        {
            suportGDPR(context, localExtras);
            startLoad(customEventInterstitialListener);
        }




    }

    private void startLoad(CustomEventInterstitialListener customEventInterstitialListener)
    {
        // The static listener is set before loading, so this instance receives callbacks for every
        // id, which it resolves through the router.
        MoPubRewardedVideos.setRewardedVideoListener(MoPubTwitterInterstitialVideo.this);

        // The listener and reward settings are stored before the load starts, so the load
        // callbacks can find them by id.
        mopubInterstitialCallbackRouter.addListener(mAdUnitId, customEventInterstitialListener);
        MoPubPidRewardPara moPubPidRewardPara = new MoPubPidRewardPara(mCurrencyName,mAmount);

        mopubInterstitialCallbackRouter.addPidListener(mAdUnitId,moPubPidRewardPara);

        MoPubRewardedVideos.loadRewardedVideo(mAdUnitId, new MoPubRewardedVideoManager.RequestParameters(""));


    }

    private void suportGDPR(Context context, Map<String, Object> localExtras)
    {
        if (localExtras !=null && localExtras.size()>0 )
        {
            boolean isConsented = false;
            if (localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue"))
            {
                int gdprconsent = (int) localExtras.get("gdpr_consent");
                if (gdprconsent == 0)
                {
                    isConsented = true;
                }
                Log.i("gdpr", "suportGDPR: "+isConsented+":isUe:"+(boolean) localExtras.get("isue"));
                PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                if (manager !=null)
                {
                    if (isConsented) {
                        manager.grantConsent();
                    } else {
                        manager.revokeConsent();
                    }
                }
            }

        }
    }
    @Override
    protected void showInterstitial() {

        // Readiness is checked by id in MoPubRewardedVideos; with no video, SHOW_FAILED goes to
        // the registered listener, if there is one.
        if (MoPubRewardedVideos.hasRewardedVideo(mAdUnitId)) {
            MoPubRewardedVideos.showRewardedVideo(mAdUnitId);
        } else {
            if (mopubInterstitialCallbackRouter.getListener(mAdUnitId)!=null)
            {
                mopubInterstitialCallbackRouter.getListener(mAdUnitId).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
            
        }
    }


    @Override
    protected void onInvalidate() {

    }



    @Override
    protected boolean isReadyInterstitial() {

        // Reports whether MoPubRewardedVideos holds a video for this id, regardless of which
        // instance loaded it.
        return MoPubRewardedVideos.hasRewardedVideo(mAdUnitId);
    }

    /**
     * Passes only when the placement id is non-null and non-empty.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        final String adUnitId = serverExtras.get("placementId");
        return (adUnitId != null) && (adUnitId.length() > 0);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String s) {
        // The listener is found by the id the SDK reports, so a callback for an unregistered id
        // gets null here.
        CustomEventInterstitialListener customEventInterstitialListener = mopubInterstitialCallbackRouter.getListener(s);
        customEventInterstitialListener.onInterstitialLoaded();

    }

    @Override
    public void onRewardedVideoLoadFailure(String s, MoPubErrorCode moPubErrorCode) {
        CustomEventInterstitialListener customEventInterstitialListener = mopubInterstitialCallbackRouter.getListener(s);
        customEventInterstitialListener.onInterstitialFailed(MopubErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL,moPubErrorCode));
    }

    @Override
    public void onRewardedVideoStarted(String s) {

        // Start, click and close events are forwarded to the listener stored under the reported
        // id.
        mopubInterstitialCallbackRouter.getListener(s).onInterstitialShown();

    }

    @Override
    public void onRewardedVideoClicked(String s) {

        mopubInterstitialCallbackRouter.getListener(s).onInterstitialClicked();

    }

    @Override
    public void onRewardedVideoCompleted(Set<String> set, MoPubReward moPubReward) {


        // Each id in the set is rewarded with the currency and amount stored for it; the
        // MoPubReward argument is not read.
        for (String s: set)
        {
            String currencyName = mopubInterstitialCallbackRouter.getMoPubPidRewardPara(s).getCurrency();
            String amountText = mopubInterstitialCallbackRouter.getMoPubPidRewardPara(s).getAmount();
            CustomEventInterstitialListener customEventInterstitialListener = mopubInterstitialCallbackRouter.getListener(s);
            // An amount of "10" pays 10; a missing or non-integer amount pays 0.
            int amount = 0;
            try {
                amount = Integer.parseInt(amountText);
            } catch (NumberFormatException e) {
            }
            customEventInterstitialListener.onInterstitialRewarded(currencyName,amount);

        }
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        mopubInterstitialCallbackRouter.getListener(adUnitId).onInterstitialDismissed();
    }

    /**
     * Playback errors are reported to the listener for this id as a show failure.
     */
    @Override
    public void onRewardedVideoPlaybackError(String s, MoPubErrorCode moPubErrorCode) {
        if (mopubInterstitialCallbackRouter.getListener(s)!=null)
        {
            mopubInterstitialCallbackRouter.getListener(s).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // The adapter supplies no lifecycle hooks.
        return null;
    }
}
