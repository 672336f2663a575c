/*
 * Loads and shows a Pangle full-screen video ad through the host's interstitial interface.
 * loadInterstitial keeps the Context weakly, reads the app id, placement id and template flag,
 * registers the host listener with a router keyed by placement id, and requests the ad in the
 * current screen orientation. fullScreenVideoAdListener stores the loaded ad, attaches
 * fullScreenVideoAdInteractionListener, records the load time and reports the load.
 * showInterstitial later plays the stored ad on the Activity from the weak reference. Show, click
 * and close events are forwarded to whichever listener the router returned.
 */
package com.tradplus.ads.fpangolin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ToutiaoFullScreenInterstitial extends CustomEventInterstitial {

    private static final String TAG = "PangleFullScreenIT";
    private CustomEventInterstitialListener mCEInterstitialListener;
    private String _appId;
    private String _placementId;
    private TTFullScreenVideoAd _fullScreenVideoAd;
    private int mIsTemplateRending;
    private WeakReference<Context> weakReference;


    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        weakReference = new WeakReference<>(context);

        // The timeout is 3 × 60 × 60 × 1000 = 10,800,000 ms, three hours, and isReadyInterstitial
        // checks against it.
        setTimeoutValue(3 * 60 * 60 * 1000);

        if (serverExtras != null && serverExtras.size() > 0) {
            _appId = serverExtras.get("appId");
            _placementId = serverExtras.get("placementId");
            String is_template_render =  serverExtras.get("is_template_rendering");
            // A non-numeric value makes Integer.parseInt throw. A missing value leaves the flag at
            // its default of 0.
            if(!TextUtils.isEmpty(is_template_render)){
                mIsTemplateRending = Integer.parseInt(is_template_render);
            }
        }
        ToutiaoInterstitialCallbackRouter router = ToutiaoInterstitialCallbackRouter.getInstance();
        // The listener that receives callbacks is the one the router returns for this placement
        // id, not necessarily the argument passed in.
        router.addListener(_placementId, customEventInterstitialListener);
        mCEInterstitialListener = router.getListener(_placementId);

        TDADManagerHolder.init(context, localExtras, _appId);
        TTAdNative mTTAdNative = TDADManagerHolder.get().createAdNative(context);
        int orientation = context.getResources().getConfiguration().orientation;
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(_placementId)
                .setSupportDeepLink(true)
                .setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE? 2 : 1);
        Log.i(TAG, "loadInterstitial: "+mIsTemplateRending);
        // Only the flag value 1 adds the 500x500 express size. Any other value requests the ad
        // without it.
        if(mIsTemplateRending == 1){
            builder.setExpressViewAcceptedSize(500,500);
        }
        AdSlot mAdSlot = builder.build();
        if (mTTAdNative != null) {
            mTTAdNative.loadFullScreenVideoAd(mAdSlot, fullScreenVideoAdListener);
        }


    }

    @Override
    protected void showInterstitial() {
        Log.i(TAG, "showInterstitial: ");
        if (_fullScreenVideoAd != null) {
            // The Context passed to loadInterstitial must be an Activity for this cast. If it has
            // been collected, get() returns null and null is passed on.
            _fullScreenVideoAd.showFullScreenVideoAd((Activity) weakReference.get());
        }
    }

    @Override
    protected boolean isReadyInterstitial() {
        // Readiness depends only on the timeout, not on whether _fullScreenVideoAd has been set.
        return !this.isAdsTimeOut();
    }

    @Override
    protected void onInvalidate() {

    }
   TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.i(TAG, "onError: "+code +":msg:"+message);
            if (mCEInterstitialListener != null) {
                mCEInterstitialListener.onInterstitialFailed(PangleErrorUtil.getTradPlusErrorCode(code, message));
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            Log.i(TAG, "onFullScreenVideoAdLoad: ");
            // A null ad is still stored and reported as loaded, but it gets no interaction
            // listener and later cannot be shown.
            _fullScreenVideoAd = ttFullScreenVideoAd;
            if (_fullScreenVideoAd != null){
                _fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener);
            }
            // The load time is recorded before the host is told of the load, so the timeout check
            // has a start point by then.
            setFirstLoadedTime();
            if (mCEInterstitialListener != null) {
                mCEInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onFullScreenVideoCached() {
            Log.i(TAG, "onFullScreenVideoCached: ");

        }
    };

    /**
     * Maps SDK show, bar-click and close events to the host's shown, clicked and dismissed
     * callbacks. Video completion and skipping are only logged.
     */
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            Log.i(TAG, "onAdShow: ");
            if (mCEInterstitialListener!=null){
                mCEInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            Log.i(TAG, "onAdVideoBarClick: ");
            if (mCEInterstitialListener!=null){
                mCEInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdClose() {
            Log.i(TAG, "onAdClose: ");
            if (mCEInterstitialListener!=null){
                mCEInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");

        }

        @Override
        public void onSkippedVideo() {
            Log.i(TAG, "onSkippedVideo: ");

        }
    };

    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle callbacks are provided for this interstitial.
        return null;
    }
}
