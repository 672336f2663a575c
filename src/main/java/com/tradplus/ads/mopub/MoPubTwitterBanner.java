/*
 * Adapts a MoPub banner to the CustomEventAdView contract. loadAdView checks the placement id from
 * server extras. On the first load for that id, as recorded in AppKeyManager, it initialises the
 * MoPub SDK. It then applies consent from local extras and calls startLoad, which builds a 320x50
 * dp MoPubView with autorefresh off and loads it. The view reports back through the
 * BannerAdListener methods, which forward load, failure and click events to the stored listener.
 * onInvalidate detaches and destroys the view, so a late onBannerLoaded is ignored.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.Views;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.util.Map;

class MoPubTwitterBanner extends CustomEventAdView implements MoPubView.BannerAdListener {
    private MoPubView mMoPubView;
    private CustomEventAdViewListener mBannerListener;
    private String mAdUnitId;
    private String mParams;
    /**
     * Set on every load before the server extras are checked, so a load that fails validation
     * still updates it.
     */
    private long mAdLoadTimeStamp;
    /**
     * Boxed sizes are assigned in loadAdView before either path reaches startLoad, which unboxes
     * them for the layout params.
     */
    private Integer width;
    private Integer height;
    private static final int STANDARD_WIDTH = 320;
    private static final int STANDARD_HEIGHT = 50;
    public static final String WIDTH = "width";
    public static final String HEIGHT = "hight";


    @Override
    protected void loadAdView(final Context context,
                                 final CustomEventAdViewListener customEventBannerListener,
                                 final Map<String, Object> localExtras,
                                 Map<String, String> serverExtras) {

        mBannerListener = customEventBannerListener;

        // Taken from local extras and kept apart from the placement id used for the view; a
        // missing key stores null, and a non-String value makes the cast throw.
        mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
        mParams = serverExtras.toString();
        mAdLoadTimeStamp = System.currentTimeMillis();
        // An absent or empty placementId fails with a configuration error before any SDK call;
        // mBannerListener is already set, so the report goes out.
        if (!serverExtrasAreValid(serverExtras))
        {
            mBannerListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String placementId = serverExtras.get("placementId");

        // The size is fixed here and no value from the extras changes it.
        width = STANDARD_WIDTH;
        height = STANDARD_HEIGHT;

        // initializeSdk runs only on the first load for this placement id; consent is applied on
        // every load, after initialisation, once the consent manager exists.
        if (!AppKeyManager.getInstance().isInited(placementId, AppKeyManager.AdType.BANNER))
        {
            // The placement id doubles as the ad unit for SDK configuration; consent, recording
            // the id and the ad load all wait for onInitializationFinished.
            MoPub.initializeSdk(context, new SdkConfiguration.Builder(placementId).build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    suportGDPR(context, localExtras);


                    // Recording the id sends later loads for it down the else branch, skipping
                    // initialisation.
                    if (!TextUtils.isEmpty(placementId)) {
                        AppKeyManager.getInstance().addAppKey(placementId, AppKeyManager.AdType.BANNER);
                    }
                    startLoad(context, localExtras, placementId);
                }
            });
        }
        else
        {
            suportGDPR(context, localExtras);
            startLoad(context, localExtras, placementId);
        }


    }

    /**
     * Creates a new MoPubView on each call and stores it in mMoPubView, the field that
     * onBannerLoaded and onInvalidate check.
     */
    private void startLoad(Context context,Map<String, Object> localExtras, String placementId)
    {
        mMoPubView = new MoPubView(context);

        mMoPubView.setAdUnitId(placementId);


        // With autorefresh off, the view keeps only the ad loaded by this call instead of rotating
        // ads on its own.
        mMoPubView.setAutorefreshEnabled(false);

        // Width and height are dp values that DeviceUtils.dip2px turns into pixels for the frame
        // layout.
        mMoPubView.setLayoutParams(new FrameLayout.LayoutParams(
                DeviceUtils.dip2px(context, width),
                DeviceUtils.dip2px(context, height)));

        // The listener is attached before loadAd so that every callback from this load reaches
        // this adapter.
        mMoPubView.setBannerAdListener(this);

        try {
            mMoPubView.loadAd();
        } catch (NoClassDefFoundError e) {
            mBannerListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
        }

    }

    /**
     * Acts only when the map is non-null, non-empty and holds both "gdpr_consent" and "isue". A
     * gdpr_consent of 0 grants consent and any other value, such as 1, revokes it. The int cast
     * throws if the value is not an Integer.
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

                // The "isue" value is only logged and never affects the decision, but the boolean
                // cast still throws if it is not a Boolean.
                Log.i("gdpr", "suportGDPR: "+isConsented+":isUe:"+(boolean) localExtras.get("isue"));
                PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                // The consent manager may be unavailable, in which case consent is left untouched.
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
    protected void onInvalidate() {

        if (mMoPubView != null) {


            // The view is removed from its parent before it is destroyed, and the field is nulled
            // so later callbacks see no view.
            Views.removeFromParent(mMoPubView);
            mMoPubView.destroy();
            mMoPubView = null;

        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {

        // Ignores a load that completes after onInvalidate has cleared the view.
        if (mMoPubView == null) {
            return;
        }
        if (mBannerListener != null) {
            mBannerListener.onAdViewLoaded(mMoPubView);
            // Every successful load also reports an expansion right after the loaded view is
            // handed over.
            mBannerListener.onAdViewExpanded();

        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        if (mBannerListener != null) {
            // NETWORK_NO_FILL and the MoPub code both go to MopubErrorUtil, and the code it
            // returns is what the listener receives.
            mBannerListener.onAdViewFailed(MopubErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL,errorCode));
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        if (mBannerListener != null) {
            mBannerListener.onAdViewClicked();
        }
    }

    /**
     * Expansion is already reported from onBannerLoaded, so the MoPub expand and collapse events
     * are not forwarded.
     */
    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

    /**
     * Not called in this class.
     */
    private boolean localExtrasAreValid(final Map<String, Object> localExtras) {
        return localExtras.get("com_mopub_ad_width") instanceof Integer
                && localExtras.get("com_mopub_ad_height") instanceof Integer;
    }

    /**
     * Passes only for a non-null, non-empty id; "" fails while " " passes.
     */
    private boolean serverExtrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get("placementId");
        return placementId != null && placementId.length() > 0;
    }

}
