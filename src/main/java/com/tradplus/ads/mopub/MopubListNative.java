/*
 * Loads a MoPub native ad and exposes its content as a TradPlus StaticNativeAd. loadNativeAd
 * creates a fresh MopubNativeAd for each call. Its loadAd validates the placement id, initializes
 * the MoPub SDK once per placement and applies consent flags, then startLoad registers static and
 * video renderers and sends the request. On load, the title, text, image URLs and click URL are
 * copied from the MoPub ad into this object before the listener receives it. prepare wires clicks
 * on the host view to the stored click URL, and destroy releases the MoPub request.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.VideoNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;
import com.tradplus.ads.nativeads.CustomEventNative;
import com.tradplus.ads.nativeads.NativeClickHandler;
import com.tradplus.ads.nativeads.StaticNativeAd;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MopubListNative extends CustomEventNative {

    private WeakReference<Context> mContextWeakReference;


    @Override
    protected void loadNativeAd(final Context context, final CustomEventNativeListener customEventNativeListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        // A new ad object per load keeps loads from sharing state; it is not stored here and
        // reaches the caller only through onNativeAdLoaded.
        MopubNativeAd mopubNativeAd = new MopubNativeAd();
        mopubNativeAd.loadAd(context, customEventNativeListener, localExtras, serverExtras);
    }

    /**
     * Acts as both the request driver and the ad handed to TradPlus, so its setters are filled
     * from the MoPub response.
     */
    static class MopubNativeAd extends StaticNativeAd {
        private MoPubNative mMoPubNative;
        private CustomEventNativeListener mCustomEventNativeListener;
        private WeakReference<Context> mContextWeakReference;

        public void loadAd(final Context context, final CustomEventNativeListener customEventNativeListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
            // Set before validation so the configuration-error path can report through it.
            this.mCustomEventNativeListener = customEventNativeListener;
            // The weak context is used later only by the click handler in prepare.
            mContextWeakReference = new WeakReference<Context>(context);
            if (extrasAreValid(serverExtras)) {

                final String adUnitId = serverExtras.get("placementId");

                // Initialization runs only for a placement not yet recorded. Consent is set on
                // every load, after initialization, once the consent manager exists.
                if (!AppKeyManager.getInstance().isInited(adUnitId, AppKeyManager.AdType.NATIVE)) {
                    // Consent and the request wait for the asynchronous initialization callback;
                    // localExtras is captured for that later step.
                    MoPub.initializeSdk(context, new SdkConfiguration.Builder(adUnitId).build(), new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            suportGDPR(context, localExtras);
                            // An empty id is never recorded, so each load with an empty id repeats
                            // initialization.
                            if (!TextUtils.isEmpty(adUnitId)) {
                                AppKeyManager.getInstance().addAppKey(adUnitId, AppKeyManager.AdType.NATIVE);
                            }
                            startLoad(context, adUnitId);
                        }
                    });
                } else {
                    suportGDPR(context, localExtras);
                    startLoad(context, adUnitId);
                }
            } else {
                // A missing placementId key fails the load at once, with no SDK call.
                mCustomEventNativeListener.onNativeAdFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }

        private void startLoad(final Context context, final String adUnitId) {
            mMoPubNative = new MoPubNative(context, adUnitId,
                    new MoPubNative.MoPubNativeNetworkListener() {
                        @Override
                        public void onNativeLoad(final NativeAd moPubNativeResponse) {
                            // The two type checks are independent. If the ad is neither a static
                            // nor a video ad, no fields are set and onNativeAdLoaded still fires
                            // with empty fields.
                            BaseNativeAd baseNativeAd = moPubNativeResponse.getBaseNativeAd();
                            if (baseNativeAd instanceof com.mopub.nativeads.StaticNativeAd) {
                                com.mopub.nativeads.StaticNativeAd mopubNativeStaticAd = (com.mopub.nativeads.StaticNativeAd) moPubNativeResponse.getBaseNativeAd();
                                setTitle(mopubNativeStaticAd.getTitle());
                                setIconImageUrl(mopubNativeStaticAd.getIconImageUrl());
                                setMainImageUrl(mopubNativeStaticAd.getMainImageUrl());
                                // A missing star rating becomes 0.0; the video branch below never
                                // sets a rating.
                                setStarRating(mopubNativeStaticAd.getStarRating() == null ? 0.0 : mopubNativeStaticAd.getStarRating().doubleValue());
                                setCallToAction(mopubNativeStaticAd.getCallToAction());
                                setText(mopubNativeStaticAd.getText());
                                setPrivacyInformationIconImageUrl(mopubNativeStaticAd.getPrivacyInformationIconImageUrl());
                                setClickDestinationUrl(mopubNativeStaticAd.getClickDestinationUrl());
                            }
                            if (baseNativeAd instanceof VideoNativeAd) {
                                VideoNativeAd videoNativeAd = (VideoNativeAd) baseNativeAd;
                                setTitle(videoNativeAd.getTitle());
                                setText(videoNativeAd.getText());
                                setIconImageUrl(videoNativeAd.getIconImageUrl());
                                setMainImageUrl(videoNativeAd.getMainImageUrl());
                                setCallToAction(videoNativeAd.getCallToAction());
                                setPrivacyInformationIconImageUrl(videoNativeAd.getPrivacyInformationIconImageUrl());
                                setClickDestinationUrl(videoNativeAd.getClickDestinationUrl());
                            }

                            if (mCustomEventNativeListener != null) {
                                // Passes this wrapper rather than the MoPub response, which is not
                                // kept after this callback.
                                mCustomEventNativeListener.onNativeAdLoaded(MopubNativeAd.this);
                            }
                        }

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            // The MoPub error code is translated through MopubErrorUtil, with
                            // NETWORK_NO_FILL passed alongside it.
                            mCustomEventNativeListener.onNativeAdFailed(MopubErrorUtil.getTradPlusNativeErrorCode(TradPlusErrorCode.NETWORK_NO_FILL,
                                    errorCode));

                        }
                    });

            // Layout names are fixed here, and getIdentifier yields 0 if the app has no layout of
            // that name.
            int layoutId = context.getResources().getIdentifier(
                    "mopub_native_ad_list_item",
                    "layout",
                    context.getPackageName());
            int videoLayoutId = context.getResources().getIdentifier(
                    "mopub_video_ad_list_item",
                    "layout",
                    context.getPackageName());
            // Ids are resolved with the context passed to startLoad, not with the weak reference.
            final ViewBinder viewBinder = new ViewBinder.Builder(layoutId)
                    .titleId(MopubListNative.returnLayoutID(context, "native_title"))
                    .textId(MopubListNative.returnLayoutID(context, "native_text"))
                    .mainImageId(MopubListNative.returnLayoutID(context, "mopub_native_main_image"))
                    .iconImageId(MopubListNative.returnLayoutID(context, "native_icon_image"))
                    .callToActionId(MopubListNative.returnLayoutID(context, "native_cta"))
                    .privacyInformationIconImageId(MopubListNative.returnLayoutID(context, "native_privacy_information_icon_image"))
                    .build();

            final MediaViewBinder videoViewBinder = new MediaViewBinder.Builder(videoLayoutId)
                    .titleId(MopubListNative.returnLayoutID(context, "native_title"))
                    .textId(MopubListNative.returnLayoutID(context, "native_text"))
                    .mediaLayoutId(MopubListNative.returnLayoutID(context, "native_media_layout"))
                    .iconImageId(MopubListNative.returnLayoutID(context, "native_icon_image"))
                    .callToActionId(MopubListNative.returnLayoutID(context, "native_cta"))
                    .privacyInformationIconImageId(MopubListNative.returnLayoutID(context, "native_privacy_information_icon_image"))
                    .build();

            // Both renderers are registered before makeRequest so they are in place when the
            // response arrives.
            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(videoViewBinder);
            mMoPubNative.registerAdRenderer(adRenderer);
            mMoPubNative.registerAdRenderer(videoAdRenderer);


            //send request
            mMoPubNative.makeRequest();
        }

        @Override
        public void prepare(final View view) {
            // Replaces any click listener already on the view. A click opens the stored click
            // destination URL and reports "MoPub" as the source.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the context has been collected, the click is neither opened nor reported.
                    Context context = mContextWeakReference.get();
                    if (context == null) {
                        return;
                    }
                    NativeClickHandler nativeClickHandler = new NativeClickHandler(context);
                    nativeClickHandler.openClickDestinationUrl(getClickDestinationUrl(), view);
                    if (mCustomEventNativeListener != null) {
                        mCustomEventNativeListener.onNativeAdClicked("MoPub");
                    }
                }
            });
        }

        /**
         * No listeners are detached here, so the click listener set in prepare stays on the view.
         * The MoPub request is destroyed in destroy.
         */
        @Override
        public void clear(View view) {
        }

        @Override
        public void destroy() {
            if (mMoPubNative != null) {
                mMoPubNative.destroy();
            }
        }
    }


    /**
     * Returns 0 when the app has no view id with this name.
     */
    private static int returnLayoutID(Context context, String idName) {
        return context.getResources().getIdentifier
                (idName, "id", context.getPackageName());
    }

    /**
     * Only the key's presence is checked, so a null value still passes.
     */
    private static boolean extrasAreValid(final Map<String, String> serverExtras) {
        return serverExtras.containsKey("placementId");
    }

    /**
     * Needs both "gdpr_consent" and "isue". gdpr_consent 0 grants consent and any other int
     * revokes it, while isue is only logged; for example, {gdpr_consent: 0, isue: false} calls
     * grantConsent. A non-Integer value throws ClassCastException, and nothing changes while no
     * consent manager exists.
     */
    private static void suportGDPR(final Context context, Map<String, Object> localExtras) {
        if (localExtras != null && localExtras.size() > 0 && localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")) {
            boolean isconsent = false;
            if (((int) localExtras.get("gdpr_consent")) == 0) {
                isconsent = true;
            }
            Log.i("gdpr", "suportGDPR: " + isconsent + ":isUe:" + (boolean) localExtras.get("isue"));
            PersonalInfoManager mPersonalInformationManager = MoPub.getPersonalInformationManager();
            if (mPersonalInformationManager != null) {
                if (isconsent) {
                    mPersonalInformationManager.grantConsent();
                } else {
                    mPersonalInformationManager.revokeConsent();
                }
            }
        }
    }
}
