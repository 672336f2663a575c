/*
 * Adapts a MoPub native ad request into a view-based TradPlus ad. loadAdView checks the server
 * extras for a placement id, initializes the MoPub SDK once per placement and applies consent
 * flags from the local extras. startLoad then builds the MoPubNative request with static and video
 * renderers and sends it. Load, failure, impression and click events from MoPub go to the listener
 * kept in mNativeListener. The context is held weakly and read again inside callbacks and id
 * lookups, and onInvalidate destroys the request created by the latest startLoad.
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
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusAdPosition;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.lang.ref.WeakReference;
import java.util.Map;

class MoPubTwitterNative extends CustomEventAdView {
    public static final String ADPOSITION_KEY = "adPosition";
    private String mAdUnitId;
    private WeakReference<Context> mContextWeakReference;
    private int screen_w, mAdHeight, mAdWidth;
    private Map<String, TradPlusAdPosition> mAdPostion;
    private String mParams;
    private long mAdLoadTimeStamp;
    private float density;
    /**
     * Receives every load, failure, impression and click callback; it is replaced on each
     * loadAdView call.
     */
    private CustomEventAdViewListener mNativeListener;
    /**
     * Replaced on each startLoad, so onInvalidate only destroys the request created by the latest
     * load.
     */
    private MoPubNative mMoPubNative;
    @Override
    protected void loadAdView(final Context context, CustomEventAdViewListener customEventNativeListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before validation because the configuration-error path below reports through it.
        this.mNativeListener = customEventNativeListener;
        // Held weakly so a pending ad request does not keep an activity alive; callbacks must
        // re-check it for null.
        this.mContextWeakReference = new WeakReference<Context>(context);
        if (extrasAreValid(serverExtras)) {

            // The same placement id serves as the SDK configuration key and as the ad unit of the
            // native request.
            final String adUnitId = serverExtras.get("placementId");
            // Optional layout names; a non-String value under these keys throws ClassCastException
            // at the cast.
            final String mAdLayoutName = (String) localExtras.get("com_mopub_ad_layout_name");
            final String mAdLayoutNameEX = (String) localExtras.get("com_mopub_ad_layout_name_ex");

            // SDK initialization runs only for a placement not yet recorded as initialized;
            // consent is applied on every load, after initialization, once the consent manager
            // exists.
            if (!AppKeyManager.getInstance().isInited(adUnitId, AppKeyManager.AdType.NATIVE)) {
                // Initialization finishes asynchronously, so consent and the request wait for this
                // callback; localExtras is captured for that later consent step.
                MoPub.initializeSdk(context, new SdkConfiguration.Builder(adUnitId).build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        suportGDPR(context, localExtras);
                        if (!TextUtils.isEmpty(adUnitId)) {
                            // An empty id is never recorded, so every load with an empty id
                            // initializes the SDK again.
                            AppKeyManager.getInstance().addAppKey(adUnitId, AppKeyManager.AdType.NATIVE);
                        }
                        startLoad(context, adUnitId, mAdLayoutName, mAdLayoutNameEX);
                    }
                });
            } else {
                suportGDPR(context, localExtras);
                startLoad(context, adUnitId, mAdLayoutName, mAdLayoutNameEX);
            }
        } else {
            // Without a placementId key the load fails at once, before any SDK call.
            mNativeListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Builds the request with its network listener, resolves layouts and view ids, registers both
     * renderers and only then calls makeRequest, so the renderers are in place before the response
     * can arrive.
     */
    private void startLoad(final Context context, final String adUnitId, final String mAdLayoutName, String mAdLayoutNameEX) {
        // Create an ad request.
        mMoPubNative = new MoPubNative(context, adUnitId,
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(final NativeAd moPubNativeResponse) {
                        NativeAd.MoPubNativeEventListener mMoPubNativeEventListener = new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {
                                if (mNativeListener != null) {
                                    mNativeListener.onAdViewExpanded();
                                }
                            }

                            @Override
                            public void onClick(View view) {
                                mNativeListener.onAdViewClicked();
                            }
                        };
                        // If the context is gone, the method returns without calling any listener
                        // method, so the caller hears neither success nor failure.
                        Context mContext = mContextWeakReference.get();
                        if (mContext == null) {
                            return;
                        }
                        // With a custom layout name the ad is rendered into a real view; otherwise
                        // an empty placeholder View is reported as the loaded view.
                        if (!TextUtils.isEmpty(mAdLayoutName)) {
                            AdapterHelper adapterHelper = new AdapterHelper(mContext, 0, 2);
                            View view = adapterHelper.getAdView(null, null, moPubNativeResponse, new ViewBinder.Builder(0).build());
                            // The event listener is attached only in this branch, so impressions
                            // and clicks are forwarded only when a custom layout name was given.
                            moPubNativeResponse.setMoPubNativeEventListener(mMoPubNativeEventListener);
                            if (mNativeListener != null) {
                                mNativeListener.onAdViewLoaded(view);
                            }
                        } else {
                            if (mNativeListener != null) {
                                View view2 = new View(mContext);
                                mNativeListener.onAdViewLoaded(view2);
                            }
                        }
                        // The underlying MoPub ad object is handed over in both branches, after
                        // the view has been reported.
                        if (mNativeListener != null) {
                            mNativeListener.onAdsSourceLoaded(moPubNativeResponse.getBaseNativeAd());
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        // MoPub's error code is translated through MopubErrorUtil, with
                        // NETWORK_NO_FILL passed alongside it.
                        mNativeListener.onAdViewFailed(MopubErrorUtil.getTradPlusNativeErrorCode(TradPlusErrorCode.NETWORK_NO_FILL,
                                errorCode));

                    }
                });

        int layoutId, videoLayoutId;
        // An empty name falls back to the default list-item layout. getIdentifier returns 0 when
        // no resource of that name exists in the app package; for example, "my_native" resolves to
        // the id of a layout named my_native.
        if (TextUtils.isEmpty(mAdLayoutName)) {
            layoutId = context.getResources().getIdentifier("mopub_native_ad_list_item", "layout", context.getPackageName());
        } else {
            layoutId = context.getResources().getIdentifier(mAdLayoutName, "layout", context.getPackageName());
        }

        if (TextUtils.isEmpty(mAdLayoutNameEX)) {
            videoLayoutId = context.getResources().getIdentifier("mopub_video_ad_list_item", "layout", context.getPackageName());
        } else {
            videoLayoutId = context.getResources().getIdentifier(mAdLayoutNameEX, "layout", context.getPackageName());
        }

        // View ids are looked up by name, so the chosen layout must define them; the video binder
        // uses the same names but takes a media layout instead of a main image.
        final ViewBinder viewBinder = new ViewBinder.Builder(layoutId)
                .titleId(returnLayoutID("native_title"))
                .textId(returnLayoutID("native_text"))
                .mainImageId(returnLayoutID("mopub_native_main_image"))
                .iconImageId(returnLayoutID("native_icon_image"))
                .callToActionId(returnLayoutID("native_cta"))
                .privacyInformationIconImageId(returnLayoutID("native_privacy_information_icon_image"))
                .build();

        final MediaViewBinder videoViewBinder = new MediaViewBinder.Builder(videoLayoutId)
                .titleId(returnLayoutID("native_title"))
                .textId(returnLayoutID("native_text"))
                .mediaLayoutId(returnLayoutID("native_media_layout"))
                .iconImageId(returnLayoutID("native_icon_image"))
                .callToActionId(returnLayoutID("native_cta"))
                .privacyInformationIconImageId(returnLayoutID("native_privacy_information_icon_image"))
                .build();

        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(videoViewBinder);
        mMoPubNative.registerAdRenderer(adRenderer);
        mMoPubNative.registerAdRenderer(videoAdRenderer);


        //send request
        mMoPubNative.makeRequest();
    }

    /**
     * Reads the context through the weak reference rather than the startLoad argument. It returns
     * 0 when the context is gone, which is the same value getIdentifier gives for a missing id
     * name.
     */
    private int returnLayoutID(String idName) {
        Context mContext = mContextWeakReference.get();
        if (mContext == null) {
            return 0;
        }
        return mContext.getResources().getIdentifier
                (idName, "id", mContext.getPackageName());
    }

    /**
     * Acts only when both "gdpr_consent" and "isue" are present. gdpr_consent 0 grants consent and
     * any other int revokes it, while isue is only logged; for example, {gdpr_consent: 1, isue:
     * true} calls revokeConsent. A non-Integer gdpr_consent throws ClassCastException, and nothing
     * changes while the SDK returns no consent manager.
     */
    private void suportGDPR(final Context context, Map<String, Object> localExtras) {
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

    @Override
    protected void onInvalidate() {
        // Stays null if startLoad never ran, for example after invalid extras or while
        // initialization is still pending.
        if (mMoPubNative != null) {
            mMoPubNative.destroy();
        }
    }

    /**
     * Only checks that the key is present, so a placementId mapped to null still passes.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        return serverExtras.containsKey("placementId");
    }

    private boolean localExtrasAreValid(final Map<String, Object> localExtras) {
        return (localExtras.get("com_mopub_ad_width") instanceof Integer &&
                localExtras.get("com_mopub_ad_height") instanceof Integer);
    }
}
