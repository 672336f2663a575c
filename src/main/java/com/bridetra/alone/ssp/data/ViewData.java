/*
 * Holds one ad entry as plain fields, each filled through its own setter. Only btype, dsp, dspId
 * and dspKey have getters in this class; every other field can only be written here. The tracking
 * lists stay as org.json JSONArray objects rather than Java lists. Any int field that is never set
 * reads 0, and any object field reads null.
 */
package com.bridetra.alone.ssp.data;

import org.json.JSONArray;

/**
 * One ad from the ad answer: the network (dsp) with its placement id and app key, and the content
 * of an ad the SDK shows itself.
 */
public class ViewData {
    /**
     * showType can be set but has no getter here, while btype can be both set and read.
     */
    private int showType;
    private int btype;
    private String subTitle;
    private String incentiveVideoUrl;
    private String resUrl;
    private int videoPageType;
    /**
     * Kept as an int, as the setter receives it; this class gives the value no other meaning.
     */
    private int clickThrut;
    private String deepLink;
    private String title;
    private String jumpAction;
    /**
     * The name is used as it stands. Its setter, setClose_postion, carries the same spelling.
     */
    private int close_postion;
    private int showTime;
    private int close;
    private int picWidth;
    private int picHeight;
    private String des;
    private String bidId;
    /**
     * nurls and curls hold the answer's JSONArray objects as given, so any code that later reads
     * them works with org.json calls.
     */
    private JSONArray nurls;
    private JSONArray curls;
    private String impTrack;
    private String clkTrack;
    /**
     * An ad carries its own appStatus and userStatus ints, which sit apart from the ones
     * InitConfig stores.
     */
    private int appStatus;
    private int userStatus;
    private String cid;
    private String htmlCode;
    private String ext;
    /**
     * The start and finish play tracks are JSONArrays like nurls and curls, while impTrack and
     * clkTrack are single strings.
     */
    private JSONArray startPlayTrack;
    private JSONArray finishPlayTrack;
    /**
     * These three strings are the only fields besides btype that can be read back through a
     * getter.
     */
    private String dsp;
    private String dspId;
    private String dspKey;

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getBtype() {
        return btype;
    }

    public void setBtype(int btype) {
        this.btype = btype;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setIncentiveVideoUrl(String incentiveVideoUrl) {
        this.incentiveVideoUrl = incentiveVideoUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setVideoPageType(int videoPageType) {
        this.videoPageType = videoPageType;
    }

    public void setClickThrut(int clickThrut) {
        this.clickThrut = clickThrut;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setJumpAction(String jumpAction) {
        this.jumpAction = jumpAction;
    }

    public void setClose_postion(int close_postion) {
        this.close_postion = close_postion;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public void setNurls(JSONArray nurls) {
        this.nurls = nurls;
    }

    public void setCurls(JSONArray curls) {
        this.curls = curls;
    }

    public void setImpTrack(String impTrack) {
        this.impTrack = impTrack;
    }

    public void setClkTrack(String clkTrack) {
        this.clkTrack = clkTrack;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setStartPlayTrack(JSONArray startPlayTrack) {
        this.startPlayTrack = startPlayTrack;
    }

    public void setFinishPlayTrack(JSONArray finishPlayTrack) {
        this.finishPlayTrack = finishPlayTrack;
    }

    public String getDsp() {
        return dsp;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }

    public String getDspId() {
        return dspId;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

    public String getDspKey() {
        return dspKey;
    }

    public void setDspKey(String dspKey) {
        this.dspKey = dspKey;
    }
}
