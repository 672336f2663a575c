package com.bridetra.alone.ssp.listener;

/**
 * Banner, interstitial, splash and native ad callbacks. hadReturned marks that the request has
 * given its result, hadRetry that another network took over after a failed load.
 */
public abstract class TimeOutListener {
    public boolean hadReturned;
    public boolean hadRetry;

    /**
     * Failures arrive here as a bare code, while onSuccess carries a message instead.
     */
    public abstract void onFailed(int code);

    public abstract void onSuccess(String msg);

    // 1 关闭，2 点击
    public abstract void onClick(int type);
}
