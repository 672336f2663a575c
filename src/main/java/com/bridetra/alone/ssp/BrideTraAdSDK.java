/*
 * A lazily created singleton that forwards init, rewarded-video caching and playing to AdManager's
 * singleton. cacheVideo starts a first attempt with retry count 0 and an empty failed network. It
 * also passes a RetryCallback, which makes one more attempt with count 1 and the network that
 * failed, and this time passes no callback.
 */
package com.bridetra.alone.ssp;

import android.app.Activity;

import com.bridetra.alone.ssp.ad.AdManager;
import com.bridetra.alone.ssp.ad.RetryCallback;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.InitListener;

/**
 * The ad SDK's entry point for the game: init, rewarded video caching and playing, all through
 * AdManager.
 */
public class BrideTraAdSDK {
    private static BrideTraAdSDK instance;

    /**
     * The method is synchronized, so two threads making the first call at the same moment still
     * get the same single instance.
     */
    public static synchronized BrideTraAdSDK getInstance() {
        if (instance == null) {
            instance = new BrideTraAdSDK();
        }
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, InitListener listener) {
        AdManager.getInstance().initSdk(activity, listener);
    }

    /**
     * 请求并缓存激励视频。广告商加载失败时，带上失败的广告商再请求一次。
     */
    public void cacheVideo(final Activity activity, final ViewEntity entity, final CallBackListener listener) {
        AdManager.getInstance().showRewardVideo(activity, entity, listener, new RetryCallback() {
            @Override
            public void onRetry(String lastTryDsp) {
                AdManager.getInstance().showRewardVideo(activity, entity, listener, null, 1, lastTryDsp);
            }
        }, 0, "");
    }

    /**
     * 播放已缓存的激励视频
     */
    public void showVideoImmediate(Activity activity, ViewEntity entity) {
        AdManager.getInstance().showVideo(activity, entity);
    }
}
