/*
 * Loads and shows Google Mobile Ads banners, interstitials and rewarded videos, reading each ad
 * unit key from AdPrefs and reporting load, failure, click and close events through
 * AdManager.report under the network name "google". One eagerly built instance holds the
 * interstitial, the rewarded ad and the video listener state, so the latest showBlock or
 * cacheVideo call owns them. Interstitial and video loads post a timeout on a main-looper handler
 * that races the SDK callbacks. The listener's hadReturned and hadRetry flags decide which result
 * reaches the caller. cacheVideo must run before showVideo can play anything.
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

import com.bridetra.alone.ssp.ad.AdLog;
import com.bridetra.alone.ssp.ad.AdManager;
import com.bridetra.alone.ssp.ad.AdPrefs;
import com.bridetra.alone.ssp.ad.RetryCallback;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class GoogleAdHelper {

    private static final String TAG = "ad_Google";
    /**
     * Built at class load, so getInstance never returns null and every caller shares the same
     * interstitial and video state.
     */
    private static final GoogleAdHelper helper = new GoogleAdHelper();
    /**
     * Static and rewritten on each call from AdPrefs; banner callbacks read the field when they
     * fire, so a later showBanner changes the id an earlier banner's close report carries.
     */
    private static String pos_id_banner = "";//广告id
    private static String pos_id_block = "";
    private static String pos_id_video = "";
    /**
     * Bound to the main looper, so timeout runnables run on the UI thread; it is shared by block
     * and video, which is why cancellation removes a specific runnable.
     */
    private static android.os.Handler myHandler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Replaced on each showBlock; the listener's onAdLoaded reads this field rather than a local,
     * so it checks whichever interstitial was created last.
     */
    InterstitialAd mInterstitialAd;
    private RewardedVideoAd rewardedAd;
    private boolean videoAdLoaded = false;
    /**
     * The video callbacks read these fields when they fire after cacheVideo returns, so they
     * always act on the values from the most recent cacheVideo call.
     */
    private CallBackListener videoCallbackListener;
    private RetryCallback videoRetryListener;
    private ViewEntity rewardEntity;
    private int rewardRetryCount;

    /**
     * Starts the Mobile Ads SDK with the given context; it must run before any ad here is
     * requested.
     */
    public void initGoogleAd(Context context) {
        MobileAds.initialize(context);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("839E4E418E6421183A1557A7AAB25585")
                .build();
    }

    public static GoogleAdHelper getInstance() {
        return helper;
    }

    /**
     * Report codes split on entity position: position 2 yields the 1020xxx family and any other
     * position the 1040xxx family, e.g. an empty key at position 2 reports 1020303. No timeout is
     * posted for banners, so the listener waits for an SDK callback.
     */
    public void showBanner(final Activity activity, final ViewGroup container, final ViewEntity entity, final TimeOutListener listener) {
        pos_id_banner = AdPrefs.getStringValue(activity, "google_banner_key");
        if (TextUtils.isEmpty(pos_id_banner)) {
            // The listener is called here without a null check, so callers must pass one when the
            // banner key can be empty.
            listener.onFailed(10030);
            if (entity.getPostion()==2){
                AdManager.getInstance().report(activity, 1020303, pos_id_banner, "google", entity.getRequestTime(), 0);
            }else {
                AdManager.getInstance().report(activity, 1040303, pos_id_banner, "google", entity.getRequestTime(), 0);
            }
            return;
        }
        //拉取
        if (entity.getPostion()==2){
            AdManager.getInstance().report(activity, 1020111, pos_id_banner, "google", entity.getRequestTime(), 0);
        }else {
            AdManager.getInstance().report(activity, 1040111, pos_id_banner, "google", entity.getRequestTime(), 0);
        }

        // A new fixed-size AdView per call; it is added to the container right after loadAd, so
        // the container holds it while the request is in flight.
        final AdView mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(pos_id_banner);
        mAdView.setVisibility(View.VISIBLE);
        final AdRequest request = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    // A close is passed to the listener as onClick(1); open and click below both
                    // arrive as onClick(2).
                    listener.onClick(1);

                }
                //上报
                if (entity.getPostion()==2){
                    AdManager.getInstance().report(activity, 1020502, pos_id_banner, "google", entity.getRequestTime(), 0);
                }else {
                    AdManager.getInstance().report(activity, 1040502, pos_id_banner, "google", entity.getRequestTime(), 0);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clears every child of the container, not only this AdView.
                container.removeAllViews();
                AdLog.debug(TAG, "failed:" + errorCode);
                if (listener != null) {
                    listener.onFailed(10004);
                }
                //上报
                if (entity.getPostion()==2){
                    AdManager.getInstance().report(activity, 1020303, "", "google", entity.getRequestTime(), 0);
                }else {
                    AdManager.getInstance().report(activity, 1040303, "", "google", entity.getRequestTime(), 0);
                }

            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onClick(2);
                }
                //上报
                if (entity.getPostion()==2){
                    AdManager.getInstance().report(activity, 1020400, "", "google", entity.getRequestTime(), 0);
                }else {
                    AdManager.getInstance().report(activity, 1040400, "", "google", entity.getRequestTime(), 0);
                }

            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                Log.i("ad_", "banner展示成功 : " + mAdView.getVisibility());
                if (listener != null) {
                    listener.onSuccess("");
                }
                //上报
                if (entity.getPostion()==2){
                    AdManager.getInstance().report(activity, 1020302, "", "google", entity.getRequestTime(), 0);
                }else {
                    AdManager.getInstance().report(activity, 1040302, "", "google", entity.getRequestTime(), 0);
                }
                // The container is made visible only on a successful load, never on failure.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onClick(2);
                }
                //上报
                if (entity.getPostion()==2){
                    AdManager.getInstance().report(activity, 1020400, "", "google", entity.getRequestTime(), 0);
                }else {
                    AdManager.getInstance().report(activity, 1040400, "", "google", entity.getRequestTime(), 0);
                }
            }
        });
        mAdView.loadAd(request);
        container.addView(mAdView);

    }

    /**
     * retryCount 0 means a first attempt: a failure then hands off to
     * retryListener.onRetry("google") and marks hadRetry, and the retried call passes retryCount 1
     * so its own failure reaches the listener through setFailedCallBack.
     */
    public void showBlock(final Activity activity, final ViewEntity entity, final TimeOutListener listener, final RetryCallback retryListener, int retryCount) {
        pos_id_block = AdPrefs.getStringValue(activity, "google_block_key");
        if (TextUtils.isEmpty(pos_id_block)) {
            // An empty key fails at once with 10020; no timeout is posted and no interstitial is
            // created.
            setFailedCallBack(listener, 10020, retryCount);
            AdManager.getInstance().report(activity, 1051303, pos_id_block, "google", entity.getRequestTime(),retryCount);
            return;
        }

        // Timeout guard. If no load result arrives within the "Googleblock" limit, the listener
        // gets 11004. Every load result clears it with removeCallbacks(timeout), which leaves any
        // other pending runnable on this shared handler, such as a video timeout, in place.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                setFailedCallBack(listener, 11004, retryCount);
                AdManager.getInstance().report(activity, 1082101, pos_id_block, "google", entity.getRequestTime(), retryCount);
            }
        };
        myHandler.postDelayed(timeout, AdPrefs.getLoadLimitTime(activity, "Googleblock"));

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(pos_id_block);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A load callback without a ready ad is treated like a load failure, with the same
                // retry-or-fail branch as onAdFailedToLoad.
                if (mInterstitialAd.isLoaded()) {
                    // Not shown once the timeout has reported failure.
                    if (listener == null || !listener.hadReturned) {
                        mInterstitialAd.show();
                    }
                    myHandler.removeCallbacks(timeout);
                    if (listener != null) {
                        if (listener instanceof TimeOutListener) {
                            // hadReturned makes onSuccess fire at most once and not at all after
                            // the timeout has already reported 11004.
                            if (!listener.hadReturned) {
                                listener.hadReturned = true;
                                listener.onSuccess("");
                            }
                        } else {
                            listener.onSuccess("");
                        }
                    }
                    AdManager.getInstance().report(activity, 1051302, "", "google", entity.getRequestTime(),retryCount);
                } else {
                    AdLog.info(TAG, "插屏加载失败1");
                    myHandler.removeCallbacks(timeout);
                    // Retry is offered only on a first attempt with a retry listener; e.g.
                    // retryCount 0 triggers onRetry, retryCount 1 delivers 10004.
                    if (retryListener != null && retryCount < 1) {
                        retryListener.onRetry("google");
                        if (listener != null) {
                            listener.hadRetry = true;
                        }
                    } else {
                        setFailedCallBack(listener, 10004, retryCount);
                    }
                    AdManager.getInstance().report(activity, 1051303, "", "google", entity.getRequestTime(),retryCount);

                }
            }

            @Override
            public void onAdClosed() {
                AdLog.info(TAG, "close:");
                if (listener != null) {
                    listener.onClick(1);
                }
                AdManager.getInstance().report(activity, 1051502, "", "google", entity.getRequestTime(),retryCount);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdLog.info(TAG, "插屏加载失败 :" + errorCode);
                myHandler.removeCallbacks(timeout);
                if (retryListener != null && retryCount < 1) {
                    retryListener.onRetry("google");
                    if (listener != null) {
                        listener.hadRetry = true;
                    }
                } else {
                    setFailedCallBack(listener, 10004, retryCount);
                }
                AdManager.getInstance().report(activity, 1051303,"", "google", entity.getRequestTime(),retryCount);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onClick(2);
                }
                AdManager.getInstance().report(activity, 1051400, "", "google", entity.getRequestTime(),retryCount);
            }
        });
    }

    /**
     * The arguments are copied into fields so the close, reward and failure callbacks can reach
     * them later. The timeout here is never cancelled; instead hadReturned decides. If the load
     * finishes first, onReady sets hadReturned and the timeout does nothing; if the timeout fires
     * first, it sets hadReturned and onReady is skipped.
     */
    public void cacheVideo(final Activity context, final ViewEntity viewEntity, final CallBackListener listener, final RetryCallback videoRetryListener, final int retryCount) {
        pos_id_video = AdPrefs.getStringValue(context, "google_video_key");
        videoCallbackListener = listener;
        this.videoRetryListener = videoRetryListener;
        videoAdLoaded = false;
        rewardEntity = viewEntity;
        rewardRetryCount = retryCount;
        if (listener != null) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the captured parameter, not the field, so a later cacheVideo does not
                    // redirect this timeout to the newer listener.
                    if (listener != null && !listener.hadReturned) {
                        listener.onFailed(11004);
                        listener.hadReturned = true;
                        AdManager.getInstance().report(context, 1082102, "", "google", viewEntity.getRequestTime(), retryCount);
                    }
                }
            }, AdPrefs.getLoadLimitTime(context, "Googlevideo"));
        }

        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {
                videoAdLoaded = true;
                AdLog.info(TAG, "视频准备完成");
                // onReady is delivered at most once and only if the timeout has not already
                // reported 11004.
                if (videoCallbackListener != null && !videoCallbackListener.hadReturned) {
                    videoCallbackListener.onReady();
                    videoCallbackListener.hadReturned = true;
                    AdManager.getInstance().report(context, 1064202, "", "google", viewEntity.getRequestTime(), retryCount);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                AdLog.info(TAG, "视频关闭");
                if (videoCallbackListener != null) {
                    videoCallbackListener.onClick(1);
                }
                // Close and reward reports use the stored rewardEntity and rewardRetryCount, while
                // load and failure reports use the values captured by this call.
                AdManager.getInstance().report(context, 1064502, "", "google", rewardEntity.getRequestTime(), rewardRetryCount);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AdLog.info(TAG, "视频播放完成");
                if (videoCallbackListener != null) {
                    videoCallbackListener.onComplete();
                }
                AdManager.getInstance().report(context, 1064610, "", "google", rewardEntity.getRequestTime(), rewardRetryCount);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                AdLog.info(TAG, "视频：" + errorCode);
                // On a first attempt the failure is handed to the retry listener once; with no
                // video listener, or with hadRetry already set, it returns with no callback and no
                // report.
                if (GoogleAdHelper.this.videoRetryListener != null && retryCount < 1) {
                    if (videoCallbackListener == null) {
                        return;
                    } else if (videoCallbackListener.hadRetry) {
                        return;
                    }
                    GoogleAdHelper.this.videoRetryListener.onRetry("google");
                    videoCallbackListener.hadRetry = true;
                } else {
                    // The SDK error code is passed on as a string, e.g. error 3 becomes "3".
                    setVideoFailedCallBack(videoCallbackListener, "" + errorCode);
                    AdManager.getInstance().report(context, 1064203, "", "google", viewEntity.getRequestTime(), retryCount);
                }

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // The key is passed to loadAd without an emptiness check, unlike the banner and block
        // paths; the load report follows the request.
        rewardedAd.loadAd(pos_id_video,
                new AdRequest.Builder().build());
        AdManager.getInstance().report(context, 1064111, "", "google", viewEntity.getRequestTime(), retryCount);
    }

    /**
     * After onReady has set hadReturned, setVideoFailedCallBack delivers nothing, so calling this
     * before the ad is loaded does not notify the listener a second time.
     */
    public void showVideo(Activity activity) {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            setVideoFailedCallBack(videoCallbackListener, "视频未准备完成");
        }
    }

    /**
     * On the first result, hadReturned is set and onFailed fires if this is a retry attempt
     * (retryCount 1) or no retry was handed off. Later calls deliver again unless the code is the
     * 11004 timeout. Example: the timeout fires, giving onFailed(11004), then a load failure gives
     * onFailed(10004) as well.
     */
    public void setFailedCallBack(TimeOutListener listener, int code, int retryCount) {
        if (listener != null) {
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if (retryCount == 1) {
                    listener.onFailed(code);
                } else {
                    if (!listener.hadRetry) {
                        listener.onFailed(code);
                    }
                }
            } else if (code != 11004) {
                listener.onFailed(code);
            }
        }
    }

    /**
     * The video failure is delivered at most once, and not at all after a retry was handed off,
     * unless it is the retry attempt's own failure (rewardRetryCount 1).
     */
    private void setVideoFailedCallBack(CallBackListener listener, String code) {
        if (listener != null && !listener.hadReturned) {
            listener.hadReturned = true;
            if (!listener.hadRetry || rewardRetryCount == 1) {
                listener.onFailMsg(code);
            }

        }
    }
}
