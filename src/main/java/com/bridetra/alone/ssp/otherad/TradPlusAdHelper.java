/*
 * Wraps the TradPlus SDK to load and show banner, interstitial ("block") and rewarded video ads,
 * reading the app key and placement ids from AdPrefs on each call and reporting each stage through
 * AdManager.report tagged "tradplus". Callers use the single instance from getInstance, and
 * initTradPlusAd must run first because it hands the app key to TradPlusSdk.initSdk. Interstitial
 * and video loads post a timeout on one main-looper handler shared by all calls. The listener
 * flags hadReturned and hadRetry decide which of success, failure, timeout or retry is passed on
 * to the caller. Video state lives in fields, so showVideo, called after cacheVideo, shows the
 * loaded TPReward and reports to the same listener.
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
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

public class TradPlusAdHelper {

    private static final String TAG = "ad_tradplus";
    /**
     * Eagerly created singleton; the video fields further down are shared by every caller of this
     * instance.
     */
    private static final TradPlusAdHelper helper = new TradPlusAdHelper();
    private boolean videoAdLoaded = false;
    private static String app_id = "";

    /**
     * Stores the key in the static app_id and starts the SDK with it; later loads rely on this
     * having run.
     */
    public  void initTradPlusAd(Context context){
        app_id = AdPrefs.getStringValue(context,"tradplus_app_key");
        TradPlusSdk.initSdk(context,app_id);
    }

    private static String pos_id_banner = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    private static String pos_id_block = "CAROUSEL_IMG_SQUARE_LINK#YOUR_PLACEMENT_ID";
    private static String pos_id_video = "VID_HD_16_9_15S_APP_INSTALL#YOUR_PLACEMENT_ID";
    private static String pos_id_splash = "D9118E91DD06DF6D322369455CAED618";

    public static TradPlusAdHelper getInstance() {
        return helper;
    }


    /**
     * Position 2 picks the 102xxxx report codes and every other position the 104xxxx codes, here
     * and in each callback. With an empty placement key, onFailed(10030) is called without a null
     * check, so listener must not be null on that path.
     */
    public void showBanner(Activity activity, ViewGroup container, final ViewEntity entity, final TimeOutListener listener){
        pos_id_banner = AdPrefs.getStringValue(activity,"tradplus_banner_key");
        Log.e("ad_trad","pos_id_banner : "+pos_id_banner);

        if(TextUtils.isEmpty(pos_id_banner)){
            listener.onFailed(10030);
            if(entity.getPostion() == 2) {
                AdManager.getInstance().report(activity,1020303, pos_id_banner, "tradplus", entity.getRequestTime(), 0);
            }else{
                AdManager.getInstance().report(activity,1040303, pos_id_banner, "tradplus", entity.getRequestTime(), 0);
            }
            return;
        }
        // The load request is reported before the banner object exists, so the request is recorded
        // even if construction throws.
        if(entity.getPostion() == 2) {
            AdManager.getInstance().report(activity,1020111, pos_id_banner, "tradplus", entity.getRequestTime(), 0);
        }else{
            AdManager.getInstance().report(activity,1040111, pos_id_banner, "tradplus", entity.getRequestTime(), 0);
        }
        // The listener below closes over container: a successful load makes it visible, and a
        // failed load empties it.
        TPBanner banner = new TPBanner(activity);

        banner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                super.onAdClicked(tpAdInfo);
                if (listener != null) {
                    listener.onClick(2);
                }
                if (entity.getPostion() == 2) {
                    AdManager.getInstance().report(activity, 1020400, "", "tradplus", entity.getRequestTime(), 0);
                } else {
                    AdManager.getInstance().report(activity, 1040400, "", "tradplus", entity.getRequestTime(), 0);
                }
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                super.onAdImpression(tpAdInfo);
            }

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                super.onAdLoaded(tpAdInfo);
                Log.i("ad_", "banner展示成功 : ");
                if (listener != null) {
                    listener.onSuccess("");
                }
                if (entity.getPostion() == 2) {
                    AdManager.getInstance().report(activity, 1020302, "", "tradplus", entity.getRequestTime(), 0);
                } else {
                    AdManager.getInstance().report(activity, 1040302, "", "tradplus", entity.getRequestTime(), 0);
                }
                // Only the container's visibility changes here; the banner view itself was already
                // added before loadAd.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed(TPAdError error) {
                super.onAdLoadFailed(error);
                // This removes every child of container, not only the banner added below.
                container.removeAllViews();
                AdLog.debug(TAG, "failed:" + error.toString());
                if(listener!=null){
                    listener.onFailed(10004);
                }
                if (entity.getPostion() == 2) {
                    AdManager.getInstance().report(activity, 1020303, "", "tradplus", entity.getRequestTime(), 0);
                } else {
                    AdManager.getInstance().report(activity, 1040303, "", "tradplus", entity.getRequestTime(), 0);
                }
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                super.onAdClosed(tpAdInfo);
            }
        });

        // The banner is attached before loading, so on failure the callback above has something to
        // remove.
        container.addView(banner);
        // 加载广告
        banner.loadAd(pos_id_banner);
    }

    private TPReward mTpReward;

    private static Handler myHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads a full-screen interstitial and shows it as soon as it is ready. retryCount is 0 on the
     * first attempt. If that attempt fails and retryListener is set, onRetry("tradplus") is called
     * and the caller is expected to call again with retryCount 1. The failure of that second
     * attempt always reaches the listener, because setFailedCallBack ignores hadRetry when
     * retryCount is 1.
     */
    public void showBlock(final Activity activity, final ViewEntity entity, final TimeOutListener listener, final RetryCallback retryListener, final int retryCount) {
        pos_id_block = AdPrefs.getStringValue(activity,"tradplus_block_key");
        if(TextUtils.isEmpty(pos_id_block)){
            // Missing placement fails with 10020 and reports 1051303 with the empty id; no timeout
            // is posted on this path.
            setFailedCallBack(listener,10020,retryCount);
            AdManager.getInstance().report(activity,1051303, pos_id_block, "tradplus", entity.getRequestTime(), retryCount);
            return;
        }

        // Load timeout. If no result arrives within the configured limit, it reports failure
        // 11004. It is only cancelled by the removeCallbacks calls in the load callbacks.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                setFailedCallBack(listener, 11004,retryCount);
                AdManager.getInstance().report(activity, 1082101, pos_id_block, "tradplus", entity.getRequestTime(), retryCount);

            }
        };
        // The delay comes from AdPrefs.getLoadLimitTime under the key "tradplusblock"; the SDK
        // callbacks remove this exact Runnable instance.
        myHandler.postDelayed(timeout, AdPrefs.getLoadLimitTime(activity, "tradplusblock"));

        // A new interstitial is made per call, so each call's callbacks capture their own timeout,
        // listener and retryCount.
        final TPInterstitial mTpInterstitial = new TPInterstitial(activity, pos_id_block,false);
        mTpInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                //广告缓存成功
                Log.i(TAG, "onAdLoaded: ");
                // Shows the ad only if the SDK confirms it is ready (and not once the timeout has
                // reported failure). If it is not ready, neither success nor failure is reported
                // here, and the timeout is left to decide.
                if(mTpInterstitial.isReady()){
                    Log.i("ad_", "插屏加载成功");
                    //显示插屏
                    if (listener == null || !listener.hadReturned) {
                        // When the listener has already returned, for example because the timeout
                        // fired first, the ad is not shown. The timeout removal and the success
                        // report below still run.
                        mTpInterstitial.showAd(activity,pos_id_block);
                    }
                    // Cancels only this interstitial's timeout; a pending video timeout posted by
                    // cacheVideo on the shared handler stays.
                    myHandler.removeCallbacks(timeout);
                    if (listener != null) {
                        if (listener instanceof TimeOutListener) {
                            // hadReturned is set before onSuccess, so a later failure or timeout
                            // sees the result as already delivered.
                            if (!listener.hadReturned) {
                                listener.hadReturned = true;
                                listener.onSuccess("");
                            }
                        } else {
                            listener.onSuccess("");
                        }
                    }
                    // The success code is reported even when showAd was skipped above.
                    AdManager.getInstance().report(activity,1051302, "", "tradplus", entity.getRequestTime(), retryCount);
                }
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                Log.i(TAG, "onAdClicked: 广告" + tpAdInfo.adSourceName + "被点击");
                if (listener != null) {
                    listener.onClick(2);
                }
                AdManager.getInstance().report(activity, 1051400, "", "tradplus", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                Log.i(TAG, "onAdImpression: 广告" + tpAdInfo.adSourceName + "展示");
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                Log.i(TAG, "onAdFailed: ");
                //广告缓存失败
                AdLog.info(TAG, "加载失败 :" + tpAdError.toString());
                Log.i("ad_", "load插屏 error :");

                //给个重试标识
                myHandler.removeCallbacks(timeout);
                // Only the first attempt (retryCount 0) with a retryListener retries. Setting
                // hadRetry makes any later failure with retryCount 0 silent, leaving the retry
                // attempt to report.
                if(retryListener !=null && retryCount<1){
                    retryListener.onRetry("tradplus");
                    if (listener!=null){
                        listener.hadRetry=true;
                    }
                }else{
                    setFailedCallBack(listener,10004,retryCount);
                }
                // The failure is reported in both branches, with the attempt's retryCount telling
                // them apart.
                AdManager.getInstance().report(activity, 1051303, "", "tradplus", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                AdLog.info(TAG, "close:");
                if (listener != null) {
                    // Close is passed as onClick(1) and a click as onClick(2), the same values
                    // used by the banner and video callbacks.
                    listener.onClick(1);
                }
                AdManager.getInstance().report(activity, 1051502, "", "tradplus", entity.getRequestTime(), retryCount);

            }

        });

        // 调用插屏的加载接口
        mTpInterstitial.loadAd();
    }

    /**
     * These fields hold the most recent cacheVideo request. A newer call overwrites them, so the
     * close and reward callbacks of an earlier TPReward report with the newest entity and retry
     * count, while load callbacks use their captured values.
     */
    private ViewEntity rewardEntity;
    private CallBackListener videoCallbackListener ;
    private RetryCallback videoRetryListener;
    private int rewardRetryCount;

    /**
     * Only loads the rewarded video. The caller waits for onReady and then calls showVideo.
     * videoAdLoaded and the listener fields are reset on each call.
     */
    public void cacheVideo(final Activity context, final ViewEntity viewEntity, final CallBackListener listener, RetryCallback videoRetryListener, final int retryCount) {
        pos_id_video = AdPrefs.getStringValue(context,"tradplus_video_key");
        this.videoCallbackListener = listener;
        this.videoRetryListener = videoRetryListener;
        videoAdLoaded = false;
        this.rewardEntity = viewEntity;
        this.rewardRetryCount = retryCount;
        if (listener != null ) {
            // This timeout is posted only with a listener and is never removed. Once onReady or a
            // failure has set hadReturned it does nothing. It does not check hadRetry, so it can
            // still report 11004 while a retry is under way.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                        if (listener != null && !listener.hadReturned) {
                            listener.onFailed(11004);
                            listener.hadReturned = true;
                            AdManager.getInstance().report(context, 1082102, "", "tradplus", viewEntity.getRequestTime(), retryCount);
                        }
                }
            }, AdPrefs.getLoadLimitTime(context, "tradplusvideo"));
        }
        // Replaces any previous TPReward; showVideo only ever shows the latest one.
        mTpReward = new TPReward(context, pos_id_video, false);

        mTpReward.setAdListener(new RewardAdListener() {

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                //广告缓存成功
                Log.i(TAG, "onAdLoaded: 广告加载成功");
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");

                videoAdLoaded = true;

                AdLog.info(TAG, "视频准备完成");
                // onReady fires at most once per listener; a late load after the timeout only sets
                // videoAdLoaded.
                if(videoCallbackListener!=null && !videoCallbackListener.hadReturned){
                    videoCallbackListener.onReady();
                    videoCallbackListener.hadReturned = true;
                    AdManager.getInstance().report(context, 1064202, "", "tradplus", viewEntity.getRequestTime(), retryCount);

                }
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                Log.i(TAG, "onAdClicked: 广告" + tpAdInfo.adSourceName + "被点击");
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                Log.i(TAG, "onAdImpression: 广告" + tpAdInfo.adSourceName + "展示");
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                Log.i(TAG, "onAdFailed: ");
                //广告缓存失败
                Log.e(TAG, "Rewarded video ad failed to load: ");



                // The retry is limited to first attempts with a retry listener. The early returns
                // mean onRetry runs at most once per listener, and a null listener means no retry
                // and no failure report.
                if(TradPlusAdHelper.this.videoRetryListener !=null && retryCount<1){
                    if(videoCallbackListener==null){
                        return ;
                    }
                    if(videoCallbackListener.hadRetry){
                        return ;
                    }
                    TradPlusAdHelper.this.videoRetryListener.onRetry("tradplus");
                    videoCallbackListener.hadRetry =true ;
                }else{
                    // Without a retry, failure goes through setVideoFailedCallBack, which is
                    // silent if onReady or the timeout already returned.
                    setVideoFailedCallBack(videoCallbackListener,"unitId : ");
                    AdManager.getInstance().report(context, 1064203, "", "tradplus", viewEntity.getRequestTime(), retryCount);

                }
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                Log.i(TAG, "onAdClosed: 广告" + tpAdInfo.adSourceName + "被关闭");
                Log.d(TAG, "Rewarded video ad closed!");
                if(videoCallbackListener!=null){
                    videoCallbackListener.onClick(1);
                }
                // Reads the fields rather than the captured values, so the report reflects the
                // latest cacheVideo call.
                AdManager.getInstance().report(context, 1064502, "", "tradplus", rewardEntity.getRequestTime(), rewardRetryCount);
            }

            @Override
            public void onAdReward(TPAdInfo tpAdInfo) {
                Log.i(TAG, "onAdReward: 奖励项目：" + tpAdInfo.currencyName + " ， 奖励数量：" + tpAdInfo.amount);
                Log.d(TAG, "Rewarded video completed!");
                AdLog.info(TAG, "视频播放完成");
                if(videoCallbackListener!=null){
                    videoCallbackListener.onComplete();
                }
                AdManager.getInstance().report(context, 1064610, "", "tradplus", rewardEntity.getRequestTime(), rewardRetryCount);
            }

            @Override
            public void onAdVideoError(TPAdInfo tpAdInfo) {

            }
        });
        // 开始加载
        mTpReward.loadAd();
        // The load request is reported after loadAd is called, unlike the banner, which reports
        // before creating its view.
        AdManager.getInstance().report(context, 1064111, "", "tradplus", viewEntity.getRequestTime(), retryCount);

    }


    /**
     * If no ad is ready, the failure message is delivered only when the listener has not yet
     * returned. After onReady has set hadReturned, a failed show reports nothing.
     */
    public void showVideo(Activity context) {
        if (mTpReward != null && mTpReward.isReady()) {
            mTpReward.showAd(context,"");
        } else {
            setVideoFailedCallBack(videoCallbackListener,"视频未准备完成");
        }
    }




    /**
     * Passes a failure to listener at most once before it returns. Example: first attempt,
     * retryCount 0, hadRetry true: hadReturned is set but onFailed is skipped. Once returned,
     * codes other than 11004 are still forwarded. So a 10004 after an earlier timeout reaches the
     * listener a second time, while a repeated timeout does not.
     */
    public void setFailedCallBack(TimeOutListener listener, int errorCode, int retryCount) {
        if (listener != null) {
            if (listener != null && !listener.hadReturned) {
                listener.hadReturned = true;
                if (retryCount == 1) {
                    listener.onFailed(errorCode);
                }else  if(!listener.hadRetry){
                    listener.onFailed(errorCode);
                }
            } else {
                if (errorCode != 11004) {
                    listener.onFailed(errorCode);
                }
            }
        }
    }


    /**
     * One-shot failure for video listeners. It does nothing once hadReturned is set, and it is
     * silent when a retry has taken over, except for the retry attempt's own failure
     * (rewardRetryCount 1).
     */
    private void setVideoFailedCallBack(CallBackListener listener, String msg) {
        if (listener != null && !listener.hadReturned) {
            // The flag is set even when the message is suppressed, so later failures for this
            // listener stay silent.
            listener.hadReturned = true;
            if(!listener.hadRetry || rewardRetryCount == 1){
                listener.onFailMsg(msg);
            }

        }
    }
}
