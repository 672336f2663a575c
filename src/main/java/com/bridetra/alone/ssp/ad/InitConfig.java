package com.bridetra.alone.ssp.ad;

import org.json.JSONArray;

/**
 * The init answer's config: the networks' keys, the app and user status, and the token that later
 * requests and reports carry.
 */
public class InitConfig extends DspKeyConfig {
    private int appStatus;
    private int userStatus;
    /**
     * The array is stored as given, not copied.
     */
    private JSONArray keepTimes;
    private String oneKeyToken;

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setKeepTimes(JSONArray keepTimes) {
        this.keepTimes = keepTimes;
    }

    public String getOneKeyToken() {
        return oneKeyToken;
    }

    public void setOneKeyToken(String oneKeyToken) {
        this.oneKeyToken = oneKeyToken;
    }

    /**
     * The mode and channel of this SDK build, which AdManager compares before each ad request.
     */
    public int getSdkMode() {
        // Read from AdConfig, not from the init answer, so these always match this build.
        return AdConfig.sdkMode;
    }

    public int getSdkChannel() {
        return AdConfig.sdkChannel;
    }
}
