/*
 * Holds, for each of six ad networks, one app key and three placement ids (banner, block and
 * video) as plain strings with getters and setters. InitConfig extends it, so the init answer's
 * keys live in the same object as its status and token. No field has a default, so any key reads
 * null until its setter runs. The setters follow two naming styles, which matters when searching
 * for where a key gets filled.
 */
package com.bridetra.alone.ssp.ad;

/**
 * Each network's app key and placement ids (banner, block = interstitial, video), as the config
 * answer gives them and AdPrefs.saveDspConfig stores them.
 */
public class DspKeyConfig {
    /**
     * The Google group: an app key plus banner, block and video ids. The same four-field layout
     * repeats for every network below.
     */
    private String googleAppKey;
    private String googleBannerKey;
    private String googleBlockKey;
    private String googleVideoKey;
    /**
     * The fb group, with the same four fields as Google's.
     */
    private String fbAppKey;
    private String fbBannerKey;
    private String fbBlockKey;
    private String fbVideoKey;
    /**
     * The tradplus group, laid out like the ones above it.
     */
    private String tradplusAppKey;
    private String tradplusBannerKey;
    private String tradplusBlockKey;
    private String tradplusVideoKey;
    /**
     * The ironsource group, which has setters for all four of its keys.
     */
    private String ironsourceAppKey;
    private String ironsourceBannerKey;
    private String ironsourceBlockKey;
    private String ironsourceVideoKey;
    /**
     * The upltv group, which also has setters for all four of its keys.
     */
    private String upltvAppKey;
    private String upltvBannerKey;
    private String upltvBlockKey;
    private String upltvVideoKey;
    /**
     * The applovin group, the last one; like ironsource and upltv, it has setters for all four
     * keys.
     */
    private String applovinAppKey;
    private String applovinBannerKey;
    private String applovinBlockKey;
    private String applovinVideoKey;

    public String getGoogleAppKey() {
        return googleAppKey;
    }

    /**
     * Setters for app keys keep the Key suffix in their names, unlike the placement setters below
     * them.
     */
    public void setGoogleAppKey(String googleAppKey) {
        this.googleAppKey = googleAppKey;
    }

    public String getGoogleBannerKey() {
        return googleBannerKey;
    }

    /**
     * Placement setters drop "Key" from their names: setGoogleBanner writes googleBannerKey. A
     * search for setGoogleBannerKey therefore finds nothing, and the same holds for every Banner,
     * Block and Video setter in this class.
     */
    public void setGoogleBanner(String googleBannerKey) {
        this.googleBannerKey = googleBannerKey;
    }

    public String getGoogleBlockKey() {
        return googleBlockKey;
    }

    public void setGoogleBlock(String googleBlockKey) {
        this.googleBlockKey = googleBlockKey;
    }

    public String getGoogleVideoKey() {
        return googleVideoKey;
    }

    public void setGoogleVideo(String googleVideoKey) {
        this.googleVideoKey = googleVideoKey;
    }

    public String getFbAppKey() {
        return fbAppKey;
    }

    /**
     * The getter names do keep the Key suffix, so each getter is named differently from its
     * matching setter, for example getFbBannerKey and setFbBanner.
     */
    public String getFbBannerKey() {
        return fbBannerKey;
    }

    public void setFbBanner(String fbBannerKey) {
        this.fbBannerKey = fbBannerKey;
    }

    public String getFbBlockKey() {
        return fbBlockKey;
    }

    public void setFbBlock(String fbBlockKey) {
        this.fbBlockKey = fbBlockKey;
    }

    public String getFbVideoKey() {
        return fbVideoKey;
    }

    public void setFbVideo(String fbVideoKey) {
        this.fbVideoKey = fbVideoKey;
    }

    public String getTradplusAppKey() {
        return tradplusAppKey;
    }

    public String getTradplusBannerKey() {
        return tradplusBannerKey;
    }

    public void setTradplusBanner(String tradplusBannerKey) {
        this.tradplusBannerKey = tradplusBannerKey;
    }

    public String getTradplusBlockKey() {
        return tradplusBlockKey;
    }

    public void setTradplusBlock(String tradplusBlockKey) {
        this.tradplusBlockKey = tradplusBlockKey;
    }

    public String getTradplusVideoKey() {
        return tradplusVideoKey;
    }

    public void setTradplusVideo(String tradplusVideoKey) {
        this.tradplusVideoKey = tradplusVideoKey;
    }

    public String getIronsourceAppKey() {
        return ironsourceAppKey;
    }

    public void setIronsourceAppKey(String ironsourceAppKey) {
        this.ironsourceAppKey = ironsourceAppKey;
    }

    public String getIronsourceBannerKey() {
        return ironsourceBannerKey;
    }

    public void setIronsourceBanner(String ironsourceBannerKey) {
        this.ironsourceBannerKey = ironsourceBannerKey;
    }

    public String getIronsourceBlockKey() {
        return ironsourceBlockKey;
    }

    public void setIronsourceBlock(String ironsourceBlockKey) {
        this.ironsourceBlockKey = ironsourceBlockKey;
    }

    public String getIronsourceVideoKey() {
        return ironsourceVideoKey;
    }

    public void setIronsourceVideo(String ironsourceVideoKey) {
        this.ironsourceVideoKey = ironsourceVideoKey;
    }

    public String getUpltvAppKey() {
        return upltvAppKey;
    }

    public void setUpltvAppKey(String upltvAppKey) {
        this.upltvAppKey = upltvAppKey;
    }

    public String getUpltvBannerKey() {
        return upltvBannerKey;
    }

    public void setUpltvBanner(String upltvBannerKey) {
        this.upltvBannerKey = upltvBannerKey;
    }

    public String getUpltvBlockKey() {
        return upltvBlockKey;
    }

    public void setUpltvBlock(String upltvBlockKey) {
        this.upltvBlockKey = upltvBlockKey;
    }

    public String getUpltvVideoKey() {
        return upltvVideoKey;
    }

    public void setUpltvVideo(String upltvVideoKey) {
        this.upltvVideoKey = upltvVideoKey;
    }

    public String getApplovinAppKey() {
        return applovinAppKey;
    }

    public void setApplovinAppKey(String applovinAppKey) {
        this.applovinAppKey = applovinAppKey;
    }

    public String getApplovinBannerKey() {
        return applovinBannerKey;
    }

    public void setApplovinBanner(String applovinBannerKey) {
        this.applovinBannerKey = applovinBannerKey;
    }

    public String getApplovinBlockKey() {
        return applovinBlockKey;
    }

    public void setApplovinBlock(String applovinBlockKey) {
        this.applovinBlockKey = applovinBlockKey;
    }

    public String getApplovinVideoKey() {
        return applovinVideoKey;
    }

    public void setApplovinVideo(String applovinVideoKey) {
        this.applovinVideoKey = applovinVideoKey;
    }
}
