/*
 * Loads one Google native ad through an AdLoader and hands it to the TradPlus listener as a
 * ready-to-show view. loadAdView first checks the local extras. It then inflates the host app's
 * named RelativeLayout resources and, on first use of an app id, applies consent settings and
 * initializes MobileAds. The app-install or content callback then places the inflated layout
 * inside the matching Google wrapper view, binds the ad assets by resource-id name and reports the
 * wrapper to the listener. The fields set in loadAdView are shared with those callbacks, and
 * onInvalidate uses them to detach and destroy the wrappers.
 */
package com.tradplus.ads.google;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.tradplus.ads.common.util.Views;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;
import com.tradplus.ads.mobileads.util.TestDeviceUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

class GooglePlayServicesNativeAdvanced extends CustomEventAdView {

    public static final String APP_ID_KEY = "appId";
    public static final String AD_UNIT_ID_KEY = "placementId";

    /**
     * Receives every load, failure and click outcome; each call is guarded by a null check.
     */
    private CustomEventAdViewListener mNativeListener;
    /**
     * Base layout, inflated for each load with no parent; content ads always use it, and
     * app-install ads use it when no extended layout is given.
     */
    private RelativeLayout mNativeAdView;
    private RelativeLayout mNativeAdViewEx;
    /**
     * Fresh wrappers are created on each load; the loaded callback adds one of the inflated
     * layouts into the wrapper matching the returned format.
     */
    private NativeAppInstallAdView mNativeAppInstallAdView;
    private NativeContentAdView mNativeContentAdView;
    private AdLoader mAdLoader;
    private AdRequest request;
    private String mAdUnitId;
    private String mAdLayoutName;
    private String mAdLayoutNameEx;
    private String mParams;
    /**
     * Held weakly so the populate methods can return early instead of using a context that has
     * been collected.
     */
    private WeakReference<Context> mContextWeakReference;
    /**
     * Width and height in dp from local extras, multiplied by density into pixel layout params.
     */
    private int mAdWidth;
    private int mAdHeight;
    private float density;
    /**
     * Set when a wrapper is delivered, so onInvalidate knows which wrapper to detach from its
     * parent.
     */
    private Boolean mIsContentAdView = false;

    private long mAdLoadTimeStamp;

    @Override
    protected void loadAdView(final Context context, final CustomEventAdViewListener customEventListener,
                          final Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before any validation so that the configuration failures below can still be
        // reported.
        this.mNativeListener = customEventListener;

        this.mContextWeakReference = new WeakReference<>(context);

        // The ad unit passed to the AdLoader comes from server extras under placementId; the local
        // com_tp_ad_unit_id value is only kept in mAdUnitId.
        final String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
        String appId = serverExtras.get(APP_ID_KEY);
        this.mAdUnitId = (String) localExtras.get("com_tp_ad_unit_id");
        this.mAdLayoutName = (String) localExtras.get("com_tp_ad_layout_name");
        this.mAdLayoutNameEx = (String) localExtras.get("com_tp_ad_layout_name_ex");
        this.mParams = serverExtras.toString();

        mAdLoadTimeStamp = System.currentTimeMillis();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Density converts dp to pixels, e.g. 2.0 turns a 320 dp width into 640 px.
        density = context.getResources().getDisplayMetrics().density;

        // If width or height is missing or not an Integer, the load fails with a configuration
        // error.
        if (!localExtrasAreValid(localExtras)) {
            if (mNativeListener != null) {
                mNativeListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // These casts succeed because localExtrasAreValid has just confirmed both values are
        // Integer.
        mAdWidth = (Integer) localExtras.get("com_tp_ad_width");
        mAdHeight = (Integer) localExtras.get("com_tp_ad_height");

        // Loading only starts when a base layout name is given. With a null or empty name nothing
        // is requested and the load fails with a configuration error.
        if (mAdLayoutName != null && mAdLayoutName.length() > 0) {
            // The layout name is resolved to a resource id in the app's own package at runtime,
            // and the inflated root must be a RelativeLayout or the cast throws.
            int identifierId = context.getResources()
                    .getIdentifier(mAdLayoutName, "layout", context.getPackageName());
            mNativeAdView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(identifierId, null);

            // Reset to null when no extended name is given, so an extended layout from an earlier
            // load on this instance is not reused.
            if (mAdLayoutNameEx != null && mAdLayoutNameEx.length() > 0) {
                int identifierIdEx = context.getResources()
                        .getIdentifier(mAdLayoutNameEx, "layout", context.getPackageName());
                mNativeAdViewEx = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(identifierIdEx, null);
            } else {
                mNativeAdViewEx = null;
            }

            mNativeAppInstallAdView = new NativeAppInstallAdView(context);
            mNativeContentAdView = new NativeContentAdView(context);

            // Consent and MobileAds initialization run only when an app id is present and
            // AppKeyManager does not report it as inited for NATIVEADVANCED; the id is then added
            // there.
            if (!TextUtils.isEmpty(appId) && !AppKeyManager.getInstance().isInited(appId, AppKeyManager.AdType.NATIVEADVANCED)) {

                // Consent is applied before MobileAds.initialize, so it is only set on that first
                // initialization for the app id.
                suportGDPR(context, localExtras);
                MobileAds.initialize(context, appId);
                AppKeyManager.getInstance().addAppKey(appId, AppKeyManager.AdType.NATIVEADVANCED);
            }

            // Both formats are registered on one loader, and whichever format the network returns
            // triggers its own listener below.
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    Log.d("TradPlus", "Google Play Services native ad onAppInstallAdLoaded.");
                    try {
                        // Pixel size is the dp value times density, truncated by the int cast; 50
                        // dp at density 2.75 gives 137.5, so 137 px.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(mAdWidth * density),(int)(mAdHeight * density));

                        // The extended layout, when inflated, replaces the base one for
                        // app-install ads and enables the star, price and store bindings.
                        if(mNativeAdViewEx != null) {
                            mNativeAppInstallAdView.addView(mNativeAdViewEx, params);

                            // The main image container is looked up in the layout that is shown,
                            // so the extended layout must provide native_main_image.
                            populateAppInstallAdView(nativeAppInstallAd, mNativeAppInstallAdView, false);

                        }else {
                            mNativeAppInstallAdView.addView(mNativeAdView, params);

                            populateAppInstallAdView(nativeAppInstallAd, mNativeAppInstallAdView, true);
                        }

                        // mIsContentAdView is set to false because the delivered view is the
                        // app-install wrapper.
                        if (mNativeListener != null) {
                            mNativeListener.onAdViewLoaded(mNativeAppInstallAdView);
                            mIsContentAdView = false;
                        }
                    } catch (Exception e) {
                        if (mNativeListener != null) {
                            mNativeListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    Log.d("TradPlus", "Google Play Services native ad onContentAdLoaded.");
                    try {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(mAdWidth * density),(int)(mAdHeight * density));
                        // Content ads always use the base layout, even when an extended layout was
                        // inflated.
                        mNativeContentAdView.addView(mNativeAdView, params);

                        populateContentAdView(nativeContentAd, mNativeContentAdView);

                        if (mNativeListener != null) {
                            mNativeListener.onAdViewLoaded(mNativeContentAdView);
                            mIsContentAdView = true;
                        }
                    } catch (Exception e) {
                        if (mNativeListener != null) {
                            mNativeListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });

            // AdViewListener only handles failures and clicks; success is reported from the two
            // format listeners above.
            mAdLoader = builder.withAdListener(new AdViewListener())
                    .build();

            request = new AdRequest.Builder().build();
            // In test mode the request is rebuilt with the AdMob test device id when one is
            // available, and the resulting test-device state is logged.
            if (TestDeviceUtil.getInstance().isNeedTestDevice()) {
                String deviceId = TestDeviceUtil.getInstance().getAdmobTestDevice();

                if (!TextUtils.isEmpty(deviceId)) {
                    request = new AdRequest.Builder().addTestDevice(deviceId).build();
                }

                Log.i("Google TestMode", "isTestDevice  : " + request.isTestDevice(context));
            }

            try {
                mAdLoader.loadAd(request);
            } catch (NoClassDefFoundError e) {

            }
        } else {
            // A null or empty base layout name ends the load here, and no ad is requested.
            if (mNativeListener != null) {
                mNativeListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    /**
     * Sets consent details on the shared ConsentInformation instance from optional local extras;
     * null or empty extras leave it untouched.
     */
    private void suportGDPR(Context context, Map<String, Object> localExtras) {

        if (localExtras != null && localExtras.size() > 0) {

            // Both keys must be present. A gdpr_consent of 0 maps to PERSONALIZED and any other
            // value, e.g. 1, to NON_PERSONALIZED, while isue is only read and logged.
            if (localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")) {

                // The value must be an Integer and isue a Boolean, otherwise these casts throw.
                int tp_gdpr_consent = (int) localExtras.get("gdpr_consent");
                boolean personalized = false;
                if(tp_gdpr_consent == 0) {
                    personalized = true;
                }

                boolean isUE = (boolean) localExtras.get("isue");
                Log.i("gdpr", "suportGDPR: "+personalized+":isUe:" + isUE);

                ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                consentInformation.setConsentStatus(personalized ? ConsentStatus.PERSONALIZED
                        : ConsentStatus.NON_PERSONALIZED);
            }

            // gdpr_child is read whenever it is present, independently of the two keys above.
            if (localExtras.containsKey("gdpr_child")) {
                // Must be a Boolean; it is passed straight to setTagForUnderAgeOfConsent.
                boolean gdpr_child = (boolean) localExtras.get("gdpr_child");
                Log.i("GoogleNativeAdvanced", "suportGDPR gdpr_child: " + gdpr_child);

                ConsentInformation.getInstance(context)
                        .setTagForUnderAgeOfConsent(gdpr_child);
            }
        }
    }

    @Override
    protected void onInvalidate() {

        // Only the wrapper last reported to the listener is detached from its parent.
        if(mIsContentAdView) {
            Views.removeFromParent(mNativeContentAdView);
        }else {
            Views.removeFromParent(mNativeAppInstallAdView);
        }

        // Both wrappers are emptied and destroyed whichever format was shown, since loadAdView
        // creates both on each load.
        if (mNativeContentAdView != null) {
            mNativeContentAdView.removeAllViews();
            mNativeContentAdView.destroy();
        }

        if (mNativeAppInstallAdView != null) {
            mNativeAppInstallAdView.removeAllViews();
            mNativeAppInstallAdView.destroy();
        }
    }

    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        // When the context is gone, nothing is bound and the method returns.
        if (mContextWeakReference.get() == null) {
            return;
        }
        Context context = mContextWeakReference.get();

        // Asset views are found by id name, so the layout must define native_title, native_text,
        // native_cta_btn, native_cta_text and native_icon_image.
        adView.setHeadlineView(adView.findViewById(context.getResources()
                .getIdentifier("native_title", "id", context.getPackageName())));
        adView.setBodyView(adView.findViewById(context.getResources()
                .getIdentifier("native_text", "id", context.getPackageName())));
        adView.setCallToActionView(adView.findViewById(context.getResources()
                .getIdentifier("native_cta_btn", "id", context.getPackageName())));
        TextView cta = (TextView) adView.findViewById(context.getResources()
                .getIdentifier("native_cta_text", "id", context.getPackageName()));
        adView.setLogoView(adView.findViewById(context.getResources()
                .getIdentifier("native_icon_image", "id", context.getPackageName())));

        int identifier = context.getResources()
                .getIdentifier("native_main_image", "id", context.getPackageName());
        // The main image container is looked up in the base layout and must be a RelativeLayout
        // with the id native_main_image.
        RelativeLayout native_main_image_view = (RelativeLayout) mNativeAdView.findViewById(identifier);
        // A new ImageView fills the container, and FIT_XY stretches the first image to its bounds.
        ImageView image_view = new ImageView(context);
        image_view.setScaleType(ImageView.ScaleType.FIT_XY);
        native_main_image_view.addView(image_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        adView.setImageView(image_view);

        ((TextView) adView.getHeadlineView())
                .setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd
                .getCallToAction());
        // The separate native_cta_text view gets the same call-to-action text as the registered
        // call-to-action view.
        cta.setText(nativeContentAd.getCallToAction());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is shown, and an empty list leaves the ImageView blank.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        }

        NativeAd.Image logo = nativeContentAd.getLogo();
        // A missing logo sets the view to INVISIBLE, which keeps its space in the layout.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // The ad is bound last, after every asset view has been registered on the wrapper.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Both checks fail for a missing value or a non-Integer one, e.g. a Long or the String "320".
     */
    private boolean localExtrasAreValid(final Map<String, Object> localExtras) {
        return localExtras.get("com_tp_ad_width") instanceof Integer &&
                localExtras.get("com_tp_ad_height") instanceof Integer;
    }

    private class AdViewListener extends AdListener {

        @Override
        public void onAdClosed() {

        }

        /**
         * The Google error code is translated by GoogleErrorUtil before it is reported.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("TradPlus", "Google Play Services native ad failed to load.");
            if (mNativeListener != null) {
                mNativeListener.onAdViewFailed(GoogleErrorUtil.getTradPlusErrorCode(errorCode));
            }
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdLoaded() {
            Log.d("TradPlus", "Google Play Services native ad loaded successfully. Showing ad...");
        }

        @Override
        public void onAdOpened() {
            Log.d("TradPlus", "Google Play Services native ad clicked.");
            if (mNativeListener != null) {
                mNativeListener.onAdViewClicked();
            }
        }
    }

    /**
     * Binds an app-install ad. With isBaseLayout true, the star, price and store views are neither
     * looked up nor filled, so the base layout need not contain them.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView, boolean isBaseLayout) {
        if (mContextWeakReference.get() == null) {
            return;
        }

        Context context = mContextWeakReference.get();

        adView.setHeadlineView(adView.findViewById(context.getResources()
                .getIdentifier("native_title", "id", context.getPackageName())));
        adView.setBodyView(adView.findViewById(context.getResources()
                .getIdentifier("native_text", "id", context.getPackageName())));
        adView.setCallToActionView(adView.findViewById(context.getResources()
                .getIdentifier("native_cta_btn", "id", context.getPackageName())));
        TextView cta = (TextView) adView.findViewById(context.getResources()
                .getIdentifier("native_cta_text", "id", context.getPackageName()));

        if(!isBaseLayout) {
            adView.setStarRatingView(adView.findViewById(context.getResources()
                    .getIdentifier("native_star", "id", context.getPackageName())));
            adView.setPriceView(adView.findViewById(context.getResources()
                    .getIdentifier("native_price", "id", context.getPackageName())));
            adView.setStoreView(adView.findViewById(context.getResources()
                    .getIdentifier("native_store", "id", context.getPackageName())));
        }

        adView.setIconView(adView.findViewById(context.getResources()
                .getIdentifier("native_icon_image", "id", context.getPackageName())));

        int identifier = context.getResources()
                .getIdentifier("native_main_image", "id", context.getPackageName());
        // Unlike the content path, the container is searched inside the wrapper, so it is found in
        // whichever layout was added.
        RelativeLayout native_main_image_view = (RelativeLayout) adView.findViewById(identifier);
        ImageView image_view = new ImageView(context);
        image_view.setScaleType(ImageView.ScaleType.FIT_XY);
        native_main_image_view.addView(image_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        adView.setImageView(image_view);

        ((TextView) adView.getHeadlineView())
                .setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd
                .getCallToAction());
        cta.setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon()
                .getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        }

        // Price, store and rating views are set to INVISIBLE when the ad has no value for them,
        // e.g. an ad with no price.
        if(!isBaseLayout) {
            if (nativeAppInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }

            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }

            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd
                        .getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // The ad is bound last, after every asset view has been registered on the wrapper.
        adView.setNativeAd(nativeAppInstallAd);
    }

}
