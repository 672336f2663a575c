package com.baidu.mgame.onesdk;

/**
 * The app's SDK settings (placeholders to be replaced by the app's own values).
 */
public class Config {
    /**
     * Static and not final, so each value is read where it is used and may be reassigned at run
     * time.
     */
    public static String appId = "YOUR_ONESDK_APP_ID";
    public static String sdkChannel = "YOUR_SDK_CHANNEL";
    public static String sdkVersion = "YOUR_SDK_VERSION";
    public static String channelName = "YOUR_CHANNEL_NAME";
    public static String fbId = "YOUR_FACEBOOK_APP_ID";
    public static String googleLoginId = "YOUR_GOOGLE_LOGIN_CLIENT_ID";
    /** 0 none, 1 Google, 2 Facebook, 3 a dialog to choose between them. */
    public static int loginType = 3;
    /**
     * The three event tokens are sent with their analytics events.
     */
    public static String adjustActivation = "YOUR_ADJUST_ACTIVATION_TOKEN";
    public static String adjustPayUiPop = "YOUR_ADJUST_PAY_UI_POP_TOKEN";
    public static String adjustPayEvent = "YOUR_ADJUST_PAY_EVENT_TOKEN";
}
