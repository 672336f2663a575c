/*
 * Loads and shows Facebook Audience Network banner, interstitial and rewarded-video ads, forwards
 * each outcome to the caller's listener, and reports every step to AdManager with a numeric event
 * code. Placement IDs are read from AdPrefs on each request. Banner and interstitial requests are
 * one call each: loading starts and the ad is shown as soon as it arrives. Rewarded video takes
 * two steps: cacheVideo stores its listener, retry callback and entity in instance fields, then
 * showVideo plays the loaded ad. Interstitial and video loads post timeouts on one shared
 * main-thread handler, and the listeners' hadReturned and hadRetry flags coordinate the timeout,
 * SDK callbacks and failure helpers to limit repeated notifications.
 */
package com.bridetra.alone.ssp.otherad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.ad.AdLog;
import com.bridetra.alone.ssp.ad.AdPrefs;
import com.bridetra.alone.ssp.ad.AdManager;
import com.bridetra.alone.ssp.ad.RetryCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * @Description:  FaceBookAdHelper 广告逻辑
 */
public class FaceBookAdHelper {
    private static final String TAG = "ad_facebook";

    /**
     * Eager singleton returned by getInstance, so all callers share the instance fields below; a
     * second cacheVideo replaces the first call's listener, entity and retry count.
     */
    private static final FaceBookAdHelper helper = new FaceBookAdHelper();


    /**
     * Holds only the most recent interstitial; every showBlock call replaces it.
     */
    InterstitialAd mInterstitialAd;

    private RewardedVideoAd rewardedAd;
    /**
     * Overwritten from AdPrefs at the start of each request; an empty value means the placement
     * has no ID and the request fails at once.
     */
    private static String pos_id_banner = "";
    private static String pos_id_block = "";
    private static String pos_id_video = "";

    /**
     * Video state written by cacheVideo and read by the rewarded-video callbacks and showVideo,
     * not captured per call.
     */
    private CallBackListener videoCallbackListener;
    private RetryCallback videoRetryListener;
    /**
     * True only between a video's onAdLoaded and the next showVideo or cacheVideo.
     */
    private boolean videoAdLoaded = false;
    private ViewEntity rewardEntity;
    /**
     * Used by the completion and close callbacks and by setVideoFailedCallBack, so they follow the
     * latest cacheVideo call.
     */
    private int rewardRetryCount;

    /**
     * Bound to the main looper, so timeout runnables run on the UI thread; static and shared by
     * interstitial and video timeouts.
     */
    private static Handler myHandler=new Handler(Looper.getMainLooper());


    /**
     * The init result is only logged; nothing in this class waits for initialization before
     * loading ads.
     */
    public void initFaceBookAd(Context context) {
        AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        Log.i("ad_", "fb 初始化结果 :" + result.getMessage());
                    }
                })
                .initialize();
    }

    public static FaceBookAdHelper getInstance() {
        return helper;
    }

    /**
     * @param banner 承载横幅广告的容器
     */
    public void showBanner(final Activity activity, final ViewGroup banner, final ViewEntity entity, final TimeOutListener listener) {
        // Read on every call, so a changed preference applies to the next banner request.
        pos_id_banner = AdPrefs.getStringValue(activity, "fb_banner_key");
        Log.e("ad_", "pos_id_banner : " + pos_id_banner);
        if (TextUtils.isEmpty(pos_id_banner)) {
            // With no placement ID the caller gets 10030 and a failure report, and no AdView is
            // created.
            listener.onFailed(10030);
            // Position 2 selects the 1020xxx report codes and any other position the 1040xxx
            // codes; every banner callback below makes the same choice.
            if (entity.getPostion() == 2) {
                AdManager.getInstance().report(activity, 1020303, pos_id_banner, "facebook", entity.getRequestTime(), 0);
            } else {
                AdManager.getInstance().report(activity, 1040303, pos_id_banner, "facebook", entity.getRequestTime(), 0);
            }
            return;
        } else {
            if (entity.getPostion() == 2) {
                AdManager.getInstance().report(activity, 1020111, pos_id_banner, "facebook", entity.getRequestTime(), 0);
            } else {
                AdManager.getInstance().report(activity, 1040111, pos_id_banner, "facebook", entity.getRequestTime(), 0);
            }
        }
        // Requests a fixed-height 50dp banner.
        final AdView adView = new AdView(activity, pos_id_banner, AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Clears the container, which removes this AdView because it was added at the end
                // of showBanner.
                banner.removeAllViews();
                AdLog.debug(TAG, "failed:" + adError.getErrorMessage());
                if (null != listener) {
                    listener.onFailed(10004);
                }
                if (entity.getPostion() == 2) {
                    AdManager.getInstance().report(activity, 1020303, "", "facebook", entity.getRequestTime(), 0);
                } else {
                    AdManager.getInstance().report(activity, 1040303, "", "facebook", entity.getRequestTime(), 0);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (null != listener) {
                    listener.onSuccess("");
                }
                if (entity.getPostion() == 2) {
                    AdManager.getInstance().report(activity, 1020302, "", "facebook", entity.getRequestTime(), 0);
                } else {
                    AdManager.getInstance().report(activity, 1040302, "", "facebook", entity.getRequestTime(), 0);
                }
                // Both the view and its container are made visible only once the ad has loaded.
                adView.setVisibility(View.VISIBLE);
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (null != listener) {
                    listener.onClick(2);
                }
                if (entity.getPostion() == 2) {
                    AdManager.getInstance().report(activity, 1020400, "", "facebook", entity.getRequestTime(), 0);
                } else {
                    AdManager.getInstance().report(activity, 1040400, "", "facebook", entity.getRequestTime(), 0);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // Loading is asynchronous; the view is added to the container right after the request
        // starts and stays there until onError clears it.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

        banner.addView(adView);
    }

    /**
     * @Description:  加载并展示插屏广告，加载失败时可重试一次
     */
    public void showBlock(final Activity activity, final ViewEntity entity, final TimeOutListener listener, final RetryCallback retryListener, final int retryCount) {

        pos_id_block = AdPrefs.getStringValue(activity, "fb_block_key");
        if (TextUtils.isEmpty(pos_id_block)) {
            // Missing placement ID fails with 10020 through setFailedCallBack, so the hadReturned
            // and hadRetry rules apply even here.
            setFailedCallBack(listener, 10020, retryCount);
            AdManager.getInstance().report(activity, 1051303, pos_id_block, "facebook", entity.getRequestTime(),
                    retryCount);
            return;
        }
        //广告加载超时处理
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Timeout fails with 11004 and sets hadReturned. Example: with a 5000 ms limit and
                // an ad that loads at 6000 ms, onAdLoaded then skips both show and onSuccess but
                // still sends the loaded report.
                setFailedCallBack(listener, 11004, retryCount);
                AdManager.getInstance().report(activity, 1082101, pos_id_block, "facebook", entity.getRequestTime(), retryCount);

            }
        };
        // Posted before the load starts, so the limit covers the whole request.
        myHandler.postDelayed(timeout, AdPrefs.getLoadLimitTime(activity, "fbblock"));

        // A new interstitial is created for each call; the ad shown is the one passed to
        // onAdLoaded.
        mInterstitialAd = new InterstitialAd(activity, pos_id_block);
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdLog.info(TAG, "close:");
                if (null != listener) {
                    // Dismissal reaches the caller as onClick(1); a click is onClick(2).
                    listener.onClick(1);
                }
                AdManager.getInstance().report(activity, 1051502, "", "facebook", entity.getRequestTime(),
                        retryCount);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.i("ad_", "load插屏 error :" + adError.getErrorMessage());
                // Cancels only this load's timeout; a video timeout posted by cacheVideo on the
                // shared handler stays.
                myHandler.removeCallbacks(timeout);
                // Only the first attempt (retryCount 0) with a retry callback retries; it sets
                // hadRetry instead of failing, so setFailedCallBack stays silent for a later
                // non-retry failure on this listener. An attempt with retryCount 1 fails through
                // setFailedCallBack.
                if (null != retryListener && retryCount < 1) {
                    retryListener.onRetry("facebook");
                    if (null != listener) {
                        listener.hadRetry = true;
                    }
                } else {
                    setFailedCallBack(listener, 10004, retryCount);
                }
                AdManager.getInstance().report(activity, 1051303, "", "facebook", entity.getRequestTime(),
                        retryCount);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The interstitial is shown as soon as it loads, so loading and showing happen in
                // one call; not once the timeout has reported failure.
                if (null == listener || !listener.hadReturned) {
                    ((InterstitialAd) ad).show();
                }
                // Cancels the timeout only after showing, so a load that arrives before the limit
                // is shown and cannot also time out.
                myHandler.removeCallbacks(timeout);
                if (null != listener) {
                    if (listener instanceof TimeOutListener) {
                        // 当前回调状态
                        if (!listener.hadReturned) {
                            listener.hadReturned = true;
                            listener.onSuccess("");
                        }
                    } else {
                        listener.onSuccess("");
                    }

                }
                AdManager.getInstance().report(activity, 1051302, "", "facebook", entity.getRequestTime(),
                        retryCount);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (null != listener) {
                    listener.onClick(2);
                }
                AdManager.getInstance().report(activity, 1051400, "", "facebook", entity.getRequestTime(),
                        retryCount);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }


        };
        // Load result arrives through adListener; no failure is raised here.
        mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(adListener).build());

    }

    /**
     * @Description: 激励视频广告预缓存，结果通过 CallBackListener 回调
     */
    public void cacheVideo(final Activity context, final ViewEntity viewEntity, final CallBackListener listener,
                           final RetryCallback videoRetryListener, final int retryCount) {
        pos_id_video = AdPrefs.getStringValue(context, "fb_video_key");
        // Callbacks below read these fields, not the parameters, so if cacheVideo is called again
        // before an earlier load finishes, that load's callbacks reach the newer listener.
        videoCallbackListener = listener;
        this.videoRetryListener = videoRetryListener;
        // Cleared so showVideo refuses to play until this new load succeeds.
        videoAdLoaded = false;
        this.rewardEntity = viewEntity;
        this.rewardRetryCount = retryCount;

        //广告加载超时处理
        if (null != listener) {
            // The runnable is not kept, so it is never cancelled; it has no effect once
            // hadReturned is set by onAdLoaded or a failure. It uses the listener parameter rather
            // than the field.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != listener && !listener.hadReturned) {
                        listener.onFailed(11004);
                        listener.hadReturned = true;
                        AdManager.getInstance().report(context, 1082102, "", "facebook", viewEntity.getRequestTime(), retryCount);
                    }
                }
            }, AdPrefs.getLoadLimitTime(context, "fbvideo"));

        }


        rewardedAd = new RewardedVideoAd(context, pos_id_video);
        RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                // Fails directly when no retry callback was given or this is already a retry
                // (retryCount 1 or more); otherwise asks for one retry, which is skipped if the
                // stored listener already has hadRetry set.
                if (null == FaceBookAdHelper.this.videoRetryListener || retryCount >= 1) {
                    setVideoFailedCallBack(videoCallbackListener, "" + adError.getErrorMessage());
                    AdManager.getInstance().report(context, 1064203, "", "facebook", viewEntity.getRequestTime(), retryCount);

                } else {
                    if (null == videoCallbackListener) {
                        return;
                    }
                    if (videoCallbackListener.hadRetry) {
                        return;
                    }
                    FaceBookAdHelper.this.videoRetryListener.onRetry("facebook");
                    videoCallbackListener.hadRetry = true;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                // Set even when the listener already returned, for example after a timeout, so
                // showVideo can still play an ad that loaded late.
                videoAdLoaded = true;
                AdLog.info(TAG, "视频准备完成");
                // onReady is delivered at most once per listener, and it sets hadReturned, which
                // also stops the pending timeout from failing.
                if (null != videoCallbackListener && !videoCallbackListener.hadReturned) {
                    videoCallbackListener.onReady();
                    videoCallbackListener.hadReturned = true;
                    AdManager.getInstance().report(context, 1064202, "", "facebook", viewEntity.getRequestTime(), retryCount);

                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "Rewarded video completed!");
                AdLog.info(TAG, "视频播放完成");
                if (null != videoCallbackListener) {
                    videoCallbackListener.onComplete();
                }
                // Uses the stored entity and retry count, which belong to the latest cacheVideo
                // call.
                AdManager.getInstance().report(context, 1064610, "", "facebook", rewardEntity.getRequestTime(), rewardRetryCount);

            }

            @Override
            public void onRewardedVideoClosed() {
                // Rewarded Video View Closed
                Log.d(TAG, "Rewarded video ad closed!");
                if (null != videoCallbackListener) {
                    videoCallbackListener.onClick(1);
                }
                AdManager.getInstance().report(context, 1064502, "", "facebook", rewardEntity.getRequestTime(), rewardRetryCount);
            }


        };
        rewardedAd.loadAd(rewardedAd.buildLoadAdConfig().withAdListener(adListener).build());
        // The request report is sent after the load starts.
        AdManager.getInstance().report(context, 1064111, "", "facebook", viewEntity.getRequestTime(), retryCount);

    }

    /**
     * facebook showVideo
     *
     * @param context
     */
    public void showVideo(Activity context) {
        // A loaded ad is shown once; otherwise (still loading, failed, or already shown) the
        // listener gets the not-ready failure, as setVideoFailedCallBack allows.
        if (rewardedAd != null && videoAdLoaded) {
            // Cleared before show, so a second showVideo fails until cacheVideo loads another ad.
            videoAdLoaded = false;
            rewardedAd.show();
        } else {
            // The not-ready message reaches the listener only while hadReturned is false, i.e.
            // during loading; after onReady or an earlier failure it is silent.
            setVideoFailedCallBack(videoCallbackListener, "视频未准备完成");
        }
    }


    /**
     * First notification sets hadReturned. On a retry attempt (retryCount 1) it always calls
     * onFailed; on any other attempt it stays silent if a retry was requested. Once returned,
     * later non-timeout codes are still delivered.
     */
    public void setFailedCallBack(TimeOutListener listener, int code, int retryCount) {
        if (null != listener) {
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                // Example: first attempt errors and sets hadRetry; the retry then fails with
                // retryCount 1, and onFailed(10004) is still called here despite hadRetry.
                if (retryCount == 1) {// 当前为重试机制
                    listener.onFailed(code);
                } else {// 非重试回调
                    if (!listener.hadRetry) {
                        listener.onFailed(code);
                    }
                }
            } else {
                // 已回调过时，超时不再重复通知
                if (code != 11004) {
                    // Example: the timeout sets hadReturned, then a retry attempt errors; 10004 is
                    // still passed on here, so one listener can receive onFailed twice.
                    listener.onFailed(code);
                }
            }
        }
    }

    /**
     * A video failure is delivered only once, and not at all when a retry is already under way,
     * unless it is the retry attempt's own (rewardRetryCount 1); hadReturned is set even when it
     * is not delivered, so a later failure on the same listener is silent.
     */
    private void setVideoFailedCallBack(CallBackListener listener, String code) {
        if (null != listener) {
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if (!listener.hadRetry || rewardRetryCount == 1) {
                    listener.onFailMsg(code);
                }

            }
        }
    }

}
