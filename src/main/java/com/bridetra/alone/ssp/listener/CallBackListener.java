package com.bridetra.alone.ssp.listener;

/**
 * Rewarded video callbacks. hadReturned marks that the request has given its result, hadRetry
 * that another network took over after a failed load.
 */
public abstract class CallBackListener {
    public boolean hadReturned;
    public boolean hadRetry;

    // 视频缓存完成
    public abstract void onReady();

    // 视频播放完成，可以发放奖励
    public abstract void onComplete();

    // 1 关闭，2 点击
    public abstract void onClick(int type);

    public abstract void onFailMsg(String msg);

    /**
     * A failure with a code (such as the 11004 load timeout) reaches the game as a failure message.
     */
    public void onFailed(int code) {
        // The code follows "code:", so a load timeout reaches the game as "code:11004".
        onFailMsg("code:" + code);
    }
}
