package com.bridetra.alone.ssp.ad;

/**
 * The ad SDK's settings: server addresses, timeouts, default ad id, log switches, mode and
 * channel.
 */
public class AdConfig {
    // 服务器地址
    public static String initUrl = "http://ssp.bridetra.example/ssp/init";
    public static String adUrl = "http://ssp.bridetra.example/ssp/ad";
    public static String reportUrl = "http://report.bridetra.example/ssp/report";
    // 联网超时，秒
    public static int timeout = 10;
    public static int videoTimeout = 20;
    /**
     * Kept as a String, unlike the int seat ids.
     */
    public static String defaultAdId = "0";
    // 调试时提示广告商名字
    public static boolean debug = false;
    /**
     * LogUtils writes to logcat only while this is on; it is read on every call.
     */
    public static boolean logEnabled = false;
    public static boolean printLog = false;
    /**
     * Static and not final: a change here reaches every later InitConfig.getSdkMode and
     * getSdkChannel call.
     */
    public static int sdkMode = 1;
    public static int sdkChannel = 1;
}
