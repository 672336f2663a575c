/*
 * Holds the base address for the SDK's network requests, the endpoint URLs built from it, and
 * final key names for JSON fields and web switches. Each URL field is built once at class load by
 * appending a path to SERVER_HOST, so assigning SERVER_HOST directly leaves every URL on the old
 * base. refreshHost reassigns the base and then rebuilds the dependent URLs in one pass. The
 * crash, point and H5 certification addresses are written out in full rather than built from
 * SERVER_HOST, and refreshHost leaves them alone.
 */
package com.baidu.mgame.onesdk.net;

import com.baidu.mgame.onesdk.utils.LogUtils;

/**
 * 网络常量类，各种网络请求行为常量
 * 
 */
public class NConstants {

    /**
     * 版本是否是debug版本
     */
    public static boolean DEBUG = false;

    /**
     * 所有网络请求的基地址。如果需要在代码里修改SDK的地址，调用refreshHost(String host)
     */
    public static String SERVER_HOST = "http://onesdk.u.sdkhost.example/onesdk/";
    /**
     * refreshHost compares its argument against this value. When the new host equals it, only the
     * first group of URLs is rebuilt. The certification, pop, subscription, signing and log URLs
     * then keep their previous values.
     */
    public static String OLD_SERVER_HOST = "http://sdk.one.sdkhost.example/onesdk/";

    /**
     * 获取渠道方私钥的url
     */
    public static String getPrivateKey_Url = SERVER_HOST + "proxy/channelMsg";

    /**
     * 由应用向应用平台请求用户session校验url
     */
    public static String sessionVerification_url = SERVER_HOST + "loginProxy";

    /**
     * 静默推广请求到游戏平台的url
     */
    public static String SLIENTPROMOTION_SERVER = SERVER_HOST + "genOnesdkOrderId";

    /**
     * 请求vivo服务器 下订单的url
     */
    public static String sendOrderForVivo_Url = SERVER_HOST + "notifyVivo";

    /**
     * 请求金立服务器 下订单的url
     */
    public static String sendOrderForAmigo_Url = SERVER_HOST + "notifyGionee";

    /**
     * 请求魅族游戏平台 下订单的url
     */
    public static String sendOrderForFlyme_Url = SERVER_HOST + "notifyMeizu";

    /**
     * 请求当乐游戏平台 下订单的url
     */
    public static String sendOrderForDownjoy_Url = SERVER_HOST + "downjoyOrderSign";

    /**
     * 请求uc游戏平台 下订单的url
     */
    public static String sendOrderForUc_Url = SERVER_HOST + "ucSign";

    /**
     * 请求nubia游戏平台 下订单的url
     */
    public static String sendOrderForNubia_Url = SERVER_HOST + "nubiaSign";

    /**
     * 请求bs游戏平台 下订单的url
     */
    public static String sendOrderForBs_Url = SERVER_HOST + "bsOrder";

    /**
     * Built from SERVER_HOST at class load like its neighbours. refreshHost rebuilds it with the
     * same path, so a change to the path here must be repeated there or the URL will differ before
     * and after a refresh.
     */
    public static String sendOrderForKuaikan_Url = SERVER_HOST + "kuaikanOrder";

    /**
     * 请求samsung游戏平台 下订单的url
     */
    public static String sendOrderForSamsung_Url = SERVER_HOST + "samsungOrder";

    /**
     * 请求服务器检查当前的sdk是否是最新的，下载包链接
     */
    public static String checkVersion = SERVER_HOST + "checkVersion";

    /**
     * 获取vivo单机版渠道串
     */
    public static String sendOrderForVivo_Single_Url = SERVER_HOST + "vivoOrder";

    /**
     * 获取金立单机版渠道串
     */
    public static String sendOrderForAmigo_Single_Url = SERVER_HOST + "amigoOrder";

    /**
     * 支付成功回调
     **/
    public static String sendPaymentSuccess_Url = SERVER_HOST + "proxy/payProxy/pps";

    /** 单机版支付成功回调 **/
    public static String notifyPaymentForCommon_single_Url = SERVER_HOST
            + "proxy/payProxy/recordSingleOrder";

    /**
     * tencent 的支付成功回调
     **/
    public static String notifyPaymentForTencent_Url = SERVER_HOST + "proxy/payProxy/tencent";

    /**
     * 华为的支付成功回调
     **/
    public static String notifyPaymentForHuaWei_Url = SERVER_HOST + "proxy/payProxy/iap";

    /**
     * The path suffix here must match the one assigned in refreshHost. Otherwise this URL takes a
     * different path once the host is refreshed.
     */
    public static String getOrderSign_Url = SERVER_HOST + "biliOrderSign";

    /**
     * 获取参数签名
     */
    public static String getParamSign_Url = SERVER_HOST + "samsungSign";

    /**
     * 获取美图订单 签名
     */
    public static String sendOrderForMeitu_Url = SERVER_HOST + "meituSign";

    /**
     * 获取校验隐私协议接口
     */
    public static String checkPrivacyProtection_url = SERVER_HOST + "checkPrivacyProtection";

    /**
     * 请求联想游戏平台 下订单的url
     */
    public static String getLenovoOrder_Url = SERVER_HOST + "lenovoOrder";

    /**
     * A complete address that is not derived from SERVER_HOST, so refreshHost never changes it.
     */
    public static String CRASH_URL = "http://mlog.bi.sdkhost.example";

    /**
     * A format template with two %s slots, filled in order with the ac value and then the data
     * value. The caller must supply both arguments when formatting.
     */
    public static String POINT_URL = "http://state.sdkhost.example/bilog?ac=%s&data=%s";

    /**
     * Also independent of SERVER_HOST and untouched by refreshHost.
     */
    public static String POINT_GAME_URL = "http://state.sdkhost.example/alonedudailog";

    /**
     * Rebuilt in refreshHost's unconditional group, so it follows any new host, including
     * OLD_SERVER_HOST.
     */
    public static String sendOrderForTT_Url = SERVER_HOST + "ttSign";
    /**
     * Rebuilt only when the new host differs from OLD_SERVER_HOST. Switching to that host keeps
     * whatever value this field held before.
     */
    public static String sendGoogleOrder = SERVER_HOST + "proxy/payProxy/google";

    /**
     * Rebuilt by refreshHost only for hosts other than OLD_SERVER_HOST.
     */
    public static String genUserPubSubInfo = SERVER_HOST + "subscription/genUserPubSubInfo";
    /**
     * Rebuilt only in the conditional group of refreshHost.
     */
    public static String initPopConfig = SERVER_HOST + "pop/initPopConfig";

    /** YXFan 签名接口 **/
    public static String getSignForYXFan_Url = SERVER_HOST + "yxFanSign";

    /** x7sy 订单号签名 **/
    public static String getX7syOrderSign_Url = SERVER_HOST + "x7syOrderSign";

    /** H5 弹出窗 **/
    public static String getShowH5BeforeLogin_Url = SERVER_HOST + "pop/showH5BeforeWindow";
    /**
     * Rebuilt only in refreshHost's conditional group, together with the other pop URLs.
     */
    public static String getShowH5AfterLogin_Url = SERVER_HOST + "pop/showH5AfterWindow";
    /**
     * Same conditional rebuild as the other pop URLs.
     */
    public static String getShowH5ForCP_Url = SERVER_HOST + "pop/getGameRecommend";

    /** SDK日志配置开关接口 **/
    public static String getQuerySdkLogConfig_Url = SERVER_HOST + "querySdkLogConfig";

    /**
     * Paired with getQuerySdkLogConfig_Url. refreshHost rebuilds both only when the host is not
     * OLD_SERVER_HOST.
     */
    public static String getRecordSdkLog_Url = SERVER_HOST + "recordSdkLog";

    /**
     * H5实名认证接口
     **/
    public static String certificationWebH5Url = "http://passport.u.sdkhost.example/a/toCertificationPage";
    /**
     * 查询账号实名信息接口
     **/
    public static String getCertificationState_Url = SERVER_HOST + "getCertificationState";
    /**
     * 获取身份信息接口
     **/
    public static String getIdentityInfo_Url = SERVER_HOST + "getIdentityInfo";
    /**
     * 获取游戏状态接口
     **/
    public static String getGameState_Url = SERVER_HOST + "getGameState";
    /**
     * 上报游戏时长接口
     **/
    public static String reportGameDuration_Url = SERVER_HOST + "reportGameDuration";

    /** 实名制 **/
    public static String CERTIFICATION = "certification/";

    /**
     * 获取实名开关接口
     **/
    public static String GET_VERIFIEDISOPEN = SERVER_HOST + CERTIFICATION + "verifiedIsOpen";

    /**
     * 获取实名信息接口
     **/
    public static String GET_CERTIFICATIONINFO = SERVER_HOST + CERTIFICATION + "getCertificationInfo";
    /**
     * Built as SERVER_HOST + CERTIFICATION + path. With a base "h/", for example, this gives
     * "h/certification/getOnlineTime".
     */
    public static String GET_ONLINE_TIME = SERVER_HOST + CERTIFICATION + "getOnlineTime";
    /**
     * Uses the same prefix composition and the same conditional rebuild as GET_ONLINE_TIME.
     */
    public static String ONLINE_TIME = SERVER_HOST + CERTIFICATION + "onlineTime";

    //--------------------------------------------//

    /**
     * JSON必要的数据 APPKEY
     */
    public static final String JSON_APPKEY = "appkey";

    /**
     * JSON必要的数据 APPID
     */
    public static final String JSON_APPID = "appid";

    /**
     * JSON必要的数据 CPSID
     */
    public static final String JSON_SERVERID = "cpsid";

    /**
     * JSON必要的数据 IMEI
     */
    public static final String JSON_IMEI = "imei";

    /**
     * JSON必要的数据 ORDERID
     */
    public static final String JSON_ORDERID = "orderid";


    /**
     * JSON必要的数据 EXT
     */
    public static final String JSON_EXT = "ext";

    /**
     * JSON数据 errmsg 错误信息
     */
    public static final String JSON_ERROR_MSG = "errmsg";

    /**
     * JSON数据 errno 错误码
     */
    public static final String JSON_ERROR_CODE = "errno";


    //--------------------------------------------//

    /**
     * 不同协议的白名单开关
     */
    public static final String WEB_OPEN = "authenticate";

    /**
     * 支付总量限制开关
     */
    public static final String WEB_PAY_LIMIT = "paylimit";

    /**
     * 不同协议的单笔还是包月的标识
     */
    public static final String WEB_PAY_TYPE_SINGLE = "single";
    /**
     * The alternative value to WEB_PAY_TYPE_SINGLE for the single-or-monthly marker.
     */
    public static final String WEB_PAY_TYPE_MONTH = "month";

    /**
     * 登录时间限制
     */
    public static final String WEB_TIME_LIMIT = "timelimit";
    /**
     * A key name used alongside WEB_TIME_LIMIT.
     */
    public static final String WEB_TIME_LIMIT_TYPE = "interval";

    /**
     * Stores host verbatim, then rebuilds the URLs by plain string concatenation. The host must
     * therefore end with the separator the paths expect: a base ending in "onesdk" without a
     * trailing slash yields "onesdkloginProxy". The host is used as given, with no validation.
     */
    public static void refreshHost(String host) {
        // Must be assigned before the lines below, because every one of them reads SERVER_HOST.
        SERVER_HOST = host;
        SLIENTPROMOTION_SERVER = SERVER_HOST + "genOnesdkOrderId";
        sessionVerification_url = SERVER_HOST + "loginProxy";
        sendOrderForVivo_Url = SERVER_HOST + "notifyVivo";
        sendOrderForAmigo_Url = SERVER_HOST + "notifyGionee";
        sendOrderForFlyme_Url = SERVER_HOST + "notifyMeizu";
        getPrivateKey_Url = SERVER_HOST + "proxy/channelMsg";
        sendPaymentSuccess_Url = SERVER_HOST + "proxy/payProxy/pps";
        notifyPaymentForTencent_Url = SERVER_HOST + "proxy/payProxy/tencent";
        sendOrderForDownjoy_Url = SERVER_HOST + "downjoyOrderSign";
        sendOrderForUc_Url = SERVER_HOST + "ucSign";
        sendOrderForNubia_Url = SERVER_HOST + "nubiaSign";
        sendOrderForBs_Url = SERVER_HOST + "bsOrder";
        sendOrderForKuaikan_Url = SERVER_HOST + "kuaikanOrder";
        sendOrderForSamsung_Url = SERVER_HOST + "samsungOrder";
        checkVersion = SERVER_HOST + "checkVersion";
        sendOrderForVivo_Single_Url = SERVER_HOST + "vivoOrder";
        sendOrderForAmigo_Single_Url = SERVER_HOST + "amigoOrder";
        notifyPaymentForCommon_single_Url = SERVER_HOST + "proxy/payProxy/recordSingleOrder";
        notifyPaymentForHuaWei_Url = SERVER_HOST + "proxy/payProxy/iap";
        getOrderSign_Url = SERVER_HOST + "biliOrderSign";
        getParamSign_Url = SERVER_HOST + "samsungSign";
        sendOrderForMeitu_Url = SERVER_HOST + "meituSign";
        checkPrivacyProtection_url = SERVER_HOST + "checkPrivacyProtection";
        getLenovoOrder_Url = SERVER_HOST + "lenovoOrder";
        sendOrderForTT_Url = SERVER_HOST + "ttSign";
        // When host equals OLD_SERVER_HOST this block is skipped. Its fields keep the values built
        // at class load or by an earlier refresh, so they can point at a different base than the
        // URLs above.
        if (!OLD_SERVER_HOST.equals(host)) {
            getCertificationState_Url = SERVER_HOST + "getCertificationState";
            getIdentityInfo_Url = SERVER_HOST + "getIdentityInfo";
            getGameState_Url = SERVER_HOST + "getGameState";
            reportGameDuration_Url = SERVER_HOST + "reportGameDuration";
            sendGoogleOrder = SERVER_HOST + "proxy/payProxy/google";

            // CERTIFICATION is read again here, so these URLs also pick up any change made to that
            // prefix.
            GET_VERIFIEDISOPEN = SERVER_HOST + CERTIFICATION + "verifiedIsOpen";
            GET_CERTIFICATIONINFO = SERVER_HOST + CERTIFICATION + "getCertificationInfo";
            GET_ONLINE_TIME = SERVER_HOST + CERTIFICATION + "getOnlineTime";
            ONLINE_TIME = SERVER_HOST + CERTIFICATION + "onlineTime";

            initPopConfig = SERVER_HOST + "pop/initPopConfig";
            getShowH5BeforeLogin_Url = SERVER_HOST + "pop/showH5BeforeWindow";
            getShowH5AfterLogin_Url = SERVER_HOST + "pop/showH5AfterWindow";
            getShowH5ForCP_Url = SERVER_HOST + "pop/getGameRecommend";

            genUserPubSubInfo = SERVER_HOST + "subscription/genUserPubSubInfo";

            getSignForYXFan_Url = SERVER_HOST + "yxFanSign";
            getX7syOrderSign_Url = SERVER_HOST + "x7syOrderSign";

            getQuerySdkLogConfig_Url = SERVER_HOST + "querySdkLogConfig";
            getRecordSdkLog_Url = SERVER_HOST + "recordSdkLog";
        }
        // Logged at error level on every call, whichever branch ran.
        LogUtils.e("refresh success");
    }
}
