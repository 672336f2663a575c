/*
 * Routes rewarded-video caching and showing to one of three network helpers chosen by a dsp name,
 * and starts all three SDKs in initSDK. cacheVideo stores the dsp and entity so that showVideo
 * later goes to the same helper and reports with the same request time. The init, lifecycle and
 * destroy hooks other than initSDK, cacheVideo, showVideo and hideBanner have empty bodies.
 */
package com.bridetra.alone.ssp.otherad;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bridetra.alone.ssp.ad.AdManager;
import com.bridetra.alone.ssp.ad.RetryCallback;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;

/**
 * Lazily created singleton; the synchronized getInstance keeps concurrent first calls from
 * building two instances.
 */
public class OtherHelper {
    private static OtherHelper instance;
    //仅限视频
    private ViewEntity viewEntity;
    private CallBackListener videoListener;
    /**
     * Null until the first cacheVideo; while null, or for an unknown name, showVideo matches no
     * branch and does nothing.
     */
    private String videoDsp;

    private OtherHelper() {
    }

    public static synchronized OtherHelper getInstance() {
        if (instance == null) {
            instance = new OtherHelper();
        }
        return instance;
    }
    /**
     * Initializes Google, then Facebook, then TradPlus with the same activity.
     */
    public void initSDK(Activity activity){
        GoogleAdHelper.getInstance().initGoogleAd(activity);
        FaceBookAdHelper.getInstance().initFaceBookAd(activity);
        TradPlusAdHelper.getInstance().initTradPlusAd(activity);
    }
    public void initApplication(Application application) {
    }

    public void initVideo(Activity activity,int userId, int channelId) {

    }

    /**
     * An unknown videoDsp still overwrites the stored state but starts no load. dspId and direction
     * are not used.
     */
    public void cacheVideo(Activity activity, ViewEntity viewEntity, String videoDsp, String dspId, int direction, CallBackListener videoListener, RetryCallback videoRetryListener,int retryCount) {
        this.videoDsp = videoDsp;
        this.videoListener = videoListener;
        this.viewEntity=viewEntity;
        if ("facebook".equals(videoDsp)){
            FaceBookAdHelper.getInstance().cacheVideo(activity,viewEntity, videoListener,videoRetryListener,retryCount);
        }else if ("google".equals(videoDsp)){
            GoogleAdHelper.getInstance().cacheVideo(activity, viewEntity,videoListener,videoRetryListener,retryCount);

        }else if ("tradplus".equals(videoDsp)){
            TradPlusAdHelper.getInstance().cacheVideo(activity, viewEntity,videoListener,videoRetryListener,retryCount);
        }
    }

    /**
     * After the helper's showVideo, a 1064301 report is sent with retry count 0 whether or not the
     * helper could play the ad; e.g. after cacheVideo with "google", this calls
     * GoogleAdHelper.showVideo and reports under "google".
     */
    public void showVideo(Activity activity, ViewEntity entity) {
        Log.i("ad_", "视频开始播放 ： "+videoDsp+"entity"+viewEntity);
        if ("facebook".equals(videoDsp)){
            FaceBookAdHelper.getInstance().showVideo(activity);
            if (viewEntity != null) {
                AdManager.getInstance().report(activity, 1064301, "", "facebook", viewEntity.getRequestTime(), 0);
            }
        }else if ("google".equals(videoDsp)){
            GoogleAdHelper.getInstance().showVideo(activity);
            if (viewEntity != null) {
                AdManager.getInstance().report(activity, 1064301, "", "google", viewEntity.getRequestTime(), 0);
            }
        }else if ("tradplus".equals(videoDsp)){
            TradPlusAdHelper.getInstance().showVideo(activity);
            if (viewEntity != null) {
                AdManager.getInstance().report(activity, 1064301, "", "tradplus", viewEntity.getRequestTime(), 0);
            }
        }
    }

    public void initBlock(Activity activity) {
    }




    /**
     * Only viewParent is used: it is cast to ViewGroup and emptied, so it must be a ViewGroup or
     * null.
     */
    public void hideBanner(ViewParent viewParent, String dsp, Activity activity) {
        "guangd".equals(dsp);
        "tt".equals(dsp);
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeAllViews();
        }
    }

    /**
     * This hook and the pause and destroy methods below have empty bodies, so calling them has no
     * effect.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {


    }

    public void onDestoryBanner() {


    }

    public void onDestoryBlock() {


    }

    public void onDestoryVideo() {

    }

}
