/*
 * Adapts a MoPub interstitial to the CustomEventInterstitial contract. loadInterstitial checks the
 * placement id. On the first load for that id under the interstitial type in AppKeyManager, it
 * initialises the SDK and waits for it to finish. Otherwise it goes straight to consent handling
 * and startLoad, which builds a MoPubInterstitial from the context cast to an Activity. MoPub
 * callbacks are forwarded one to one to the stored listener. showInterstitial shows only a ready
 * ad, and onInvalidate destroys and clears the ad object.
 */
package com.tradplus.ads.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.util.Map;

public class MoPubTwitterInterstitial extends CustomEventInterstitial implements MoPubInterstitial.InterstitialAdListener {
    private MoPubInterstitial mInterstitial;
    private CustomEventInterstitialListener mInterstitialListener;
    private String mAdUnitId;
    private String mParams;
    private long mAdLoadTimeStamp;

    @Override
    protected void loadInterstitial(final Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;
        // Validation runs before the id, params and timestamp are recorded, so a rejected load
        // leaves those fields as they were.
        if (!extrasAreValid(serverExtras)) {
            mInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String adUnitId = serverExtras.get("placementId");
        // The unit id from local extras is stored apart from the placement id used for loading; a
        // missing key stores null.
        mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
        mParams = serverExtras.toString();
        mAdLoadTimeStamp = System.currentTimeMillis();
        // The first load for this id initialises the SDK; loading waits for
        // onInitializationFinished, and later loads go straight to startLoad. Consent is applied
        // on every load, after initialisation, once the consent manager exists.
        if (!AppKeyManager.getInstance().isInited(adUnitId,AppKeyManager.AdType.INTERSTITIAL))
        {
            // Consent, recording the id and the load all run inside onInitializationFinished, so
            // nothing loads until the SDK is ready.
            MoPub.initializeSdk(context, new SdkConfiguration.Builder(adUnitId)
                    .build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    suportGDPR(context, localExtras);
                    // After this, loads for the same id skip initialisation and take the else
                    // branch.
                    if (!TextUtils.isEmpty(adUnitId)) {
                        AppKeyManager.getInstance().addAppKey(adUnitId, AppKeyManager.AdType.INTERSTITIAL);
                    }
                    startLoad(context, adUnitId);
                }
            });
        }
        else
        {
            suportGDPR(context, localExtras);
            startLoad(context,adUnitId);
        }


    }

    private void startLoad(Context context,String adUnitId)
    {
        // The context must be an Activity or the cast throws ClassCastException; each call
        // replaces the field with a new ad object.
        mInterstitial = new MoPubInterstitial((Activity) context,adUnitId);
        // The listener is attached before load so the load's callbacks reach this adapter.
        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();
    }

    /**
     * Consent is changed only when both keys are present: a gdpr_consent of 0 grants it, and any
     * other value revokes it. A null or empty map, or a missing consent manager, leaves it
     * unchanged.
     */
    private void suportGDPR(Context context,Map<String, Object> localExtras)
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

        // Shows only an ad that exists and reports ready. A call before loading finishes, or after
        // onInvalidate, is reported as SHOW_FAILED.
        if (mInterstitial != null && mInterstitial.isReady()) {
            mInterstitial.show();
        } else {
            mInterstitialListener.onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            Log.d("TradPlus", "Tried to show a MoPub interstitial ad before it finished loading. Please try again.");
        }
    }


    @Override
    protected void onInvalidate() {
        if (mInterstitial != null) {
            // Destroying and nulling the ad makes isReadyInterstitial return false and
            // onInterstitialLoaded ignore a late load.
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }


    /*
     * MoPubInterstitial.InterstitialAdListener implementation
     */

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

        // Skips a load that completes after onInvalidate has cleared the ad object.
        if (mInterstitial == null) {
            return;
        }
        mInterstitialListener.onInterstitialLoaded();

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

        // The MoPub error code is passed to MopubErrorUtil with NETWORK_NO_FILL, and the result
        // goes to the listener.
        mInterstitialListener.onInterstitialFailed(MopubErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL,errorCode));

    }

    /**
     * These callbacks use the listener without a null check; it is assigned at the start of
     * loadInterstitial, before any ad object exists.
     */
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        mInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        mInterstitialListener.onInterstitialClicked();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        mInterstitialListener.onInterstitialDismissed();
    }

    @Override
    protected boolean isReadyInterstitial() {

        // Reports false until startLoad has created an ad object, and again after onInvalidate.
        if (mInterstitial == null) {
            return false;
        }
        return mInterstitial.isReady();
    }

    /**
     * Passes only when the placement id is non-null and non-empty.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        final String adUnitId = serverExtras.get("placementId");
        return (adUnitId != null) && (adUnitId.length() > 0);
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // The adapter supplies no lifecycle hooks.
        return null;
    }
}
