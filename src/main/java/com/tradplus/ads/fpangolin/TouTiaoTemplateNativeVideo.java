/*
 * Loads one Pangle template ("express") native ad, renders it, and hands the host a container
 * holding the rendered view. loadAdView reads the ids and size, inflates the container from a
 * layout named in localExtras, sets up the SDK and requests a single ad. On load, bindListener
 * attaches the interaction callbacks, the raw ad is reported through onAdsSourceLoaded, and
 * render() is called. The container is only filled and reported in onRenderSuccess. onInvalidate
 * destroys the ad that the load callback stored.
 */
package com.tradplus.ads.fpangolin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.util.List;
import java.util.Map;

public class TouTiaoTemplateNativeVideo extends CustomEventAdView {
    public static final String TAG = "TouTiaoNativeVideo";
    private String mLayoutName;
    private Context mCtx;
    private String mAppId;
    private String mPlacementId;
    private int mWidth;
    private int mHeight;

    private TTNativeExpressAd mTtNativeExpressAd;

    private RelativeLayout adsContainer;
    private CustomEventAdViewListener mCEListener;


    @Override
    protected void loadAdView(Context context, CustomEventAdViewListener customEventAdViewListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i(TAG, "loadAdView: ");
        mCtx = context;
        mCEListener = customEventAdViewListener;
        if (serverExtras != null && serverExtras.size() > 0) {
            mAppId = serverExtras.get("appId");
            mPlacementId = serverExtras.get("placementId");
        }
        if (localExtras != null && localExtras.size() > 0) {
            mLayoutName = (String) localExtras.get("com_mopub_ad_layout_name");
            // The sizes are read only when both are Integers; otherwise the default below applies.
            if (localExtras.get("com_mopub_ad_width") instanceof Integer && localExtras.get("com_mopub_ad_height") instanceof Integer) {
                mWidth = (Integer) localExtras.get("com_mopub_ad_width");
                mHeight = (Integer) localExtras.get("com_mopub_ad_height");
            }
        }

        // The default applies only when both sizes are non-positive: with no sizes given it
        // becomes 320x340, but width 300 with height 0 is sent as 300x0.
        if (mWidth <= 0 && mHeight <= 0) {
            mWidth = 320;
            mHeight = 340;
        }
        Log.i(TAG, "loadAdView mWidth: " + mWidth + ":mHeight:" + mHeight);

        if (!TextUtils.isEmpty(mLayoutName)) {
            // The layout name is resolved at runtime to a resource id in the app's own package,
            // and the cast requires that layout's root to be a RelativeLayout.
            int layoutResId = mCtx.getResources().getIdentifier(mLayoutName, "layout", mCtx.getPackageName());
            adsContainer = (RelativeLayout) ((LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
        }

        //初始化穿山甲
        TDADManagerHolder.init(context, localExtras, mAppId);
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TDADManagerHolder.get().createAdNative(mCtx);
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(mPlacementId)
                .setSupportDeepLink(true)
                //请求1条广告
                .setAdCount(1)
                //期望模板广告view的size
                .setExpressViewAcceptedSize(mWidth, mHeight)
                .build();
        // Only one of onError and onNativeExpressAdLoad reports the request outcome. A successful
        // load still waits for the render callbacks before the view reaches the host.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String error) {
                Log.i(TAG, "onError: " + code + ":errorMsg:" + error);
                if (mCEListener != null) {
                    mCEListener.onAdViewFailed(PangleErrorUtil.getTradPlusErrorCode(code, error));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.i(TAG, "onNativeExpressAdLoad: ");
                // An empty result is reported as no fill.
                if (ads == null || ads.size() == 0) {
                    if (mCEListener != null) {
                        mCEListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                    }
                    return;
                }
                // Only the first ad is used, matching the count of one set on the slot.
                mTtNativeExpressAd = ads.get(0);
                // The render callbacks are attached before render() is called below, so they are
                // in place when rendering starts.
                bindListener(mTtNativeExpressAd);
                if (mCEListener != null) {
                    // The host receives the raw ad object here, before any view exists, and it
                    // receives the finished container later in onRenderSuccess.
                    mCEListener.onAdsSourceLoaded(mTtNativeExpressAd);
                }
                mTtNativeExpressAd.render();
            }
        });

    }

    /**
     * Attaches interaction callbacks only when a layout name was given. Without one, no callbacks
     * are set and the host immediately gets an empty View as the loaded ad.
     */
    private void bindListener(TTNativeExpressAd mTTAd) {
        Log.i(TAG, "bindListener: ");
        if (!TextUtils.isEmpty(mLayoutName)) {
            if (mTTAd != null) {
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i(TAG, "onAdClicked: ");
                        if (mCEListener != null) {
                            mCEListener.onAdViewClicked();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i(TAG, "onAdShow: ");

                        if (mCEListener != null) {
                            // The SDK's show event is reported to the host as an expanded ad view.
                            mCEListener.onAdViewExpanded();
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.i(TAG, "onRenderFail: " + msg + ":errorCode:" + code);

                        if (mCEListener != null) {
                            mCEListener.onAdViewFailed(PangleErrorUtil.getTradPlusErrorCode(code, msg));
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.i(TAG, "onRenderSuccess: ");
                        // Clearing the container first means it holds only this ad's view. With no
                        // container, a successful render reports nothing to the host.
                        if (adsContainer != null) {
                            adsContainer.removeAllViews();
                            adsContainer.addView(view);
                            if (mCEListener != null) {
                                mCEListener.onAdViewLoaded(adsContainer);
                            }
                        }
                    }
                });
            }
        } else {
            if (mCEListener != null) {
                mCEListener.onAdViewLoaded(new View(mCtx));
            }
        }

    }


    @Override
    protected void onInvalidate() {
        Log.i(TAG, "onInvalidate: ");
        // The stored ad is released here. The reference is not cleared, so it stays non-null
        // afterwards.
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
        }
    }
}
