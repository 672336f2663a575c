/*
 * Describes one ad request from the game, as passed to BrideTraAdSDK.cacheVideo and
 * showVideoImmediate. It holds the ad type, screen direction, ad seat and request time, plus a
 * VideoClick to receive events.
 */
package com.bridetra.alone.ssp.entity;

import com.bridetra.alone.ssp.VideoClick;

/**
 * What the game asks for: ad type, screen direction, ad seat, and the state of the request.
 */
public class ViewEntity {
    // 广告类型，4为全屏视频
    private int type;
    private int direction;
    // 广告位id
    private int seatId;
    /**
     * postion, adDataType and adDataClick have getters only; this class never assigns them.
     */
    private int postion;
    private int adDataType;
    private int adDataClick;
    // 接口请求时间
    private long requestTime;
    /**
     * VideoClick's methods are all empty, so a caller overrides only the events it wants to
     * receive.
     */
    private VideoClick videoClick;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getPostion() {
        return postion;
    }

    public int getAdDataType() {
        return adDataType;
    }

    public int getAdDataClick() {
        return adDataClick;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * The caller sets the request time in whatever unit the request expects; this class stores it
     * as a long.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setVideoClick(VideoClick videoClick) {
        this.videoClick = videoClick;
    }
}
