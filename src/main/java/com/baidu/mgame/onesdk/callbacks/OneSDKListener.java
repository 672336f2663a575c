package com.baidu.mgame.onesdk.callbacks;

/**
 * Codes are grouped by feature in tens (1x login, 2x logout, 3x and 4x payment, 8x account
 * switch), and each group keeps its own success, failure and cancel values.
 */
public interface OneSDKListener {
    // 成功
    int INIT_SUCCESS = 1;// 初始化成功
    int LOGIN_SUCCESS = 11;// 登录成功
    int PAYMENT_WAITING = 41;// 排队等待支付结果
    /**
     * Out of numeric order: waiting is 41 and success is 31, so callers must compare against the
     * named constants.
     */
    int PAYMENT_SUCCESS = 31;// 支付成功
    int EXIT_GAME = 91;// 退出游戏
    int LOGOUT_SUCCESS = 21;// 注销成功
    int QUERY_ORDER_STATUS_SUCCESS = 101;// 订单状态查询成功
    int REPLACEMENT_SUCCESS = 32;// 补单成功
    int USERINFO_VALID = 61;// 检测登陆状态有效
    int USERINFO_SUCCESS = 62;// 获取用户信息成功
    int ADDICTION_INFO = 111;// 防沉迷登陆返回信息
    int UNNAMED_TIME = 112;// 当未进行实名认证时实名认证的累积游戏时间
    int ADDICTION_STATUS = 113;// 成年人认证,未成年人可在游戏中购买游戏道具,无需实名
    int LOADING_H5WEB_SUCCESS = 109;// 游戏页面加载成功并发放游戏
    int SYNCORDER_SUCCESS = 44;// 返回账户余额、游戏订单号、订单状态
    int PAYMENT_PRODUCTDETAIL_SUCCESS = 45;// 返回单个商品详细
    int PAYMENT_SUBS_PRODUCT_STATUS_SUCCESS = 47;// 返回查询订阅商品的订阅状态
    int ACCOUNTSWITCH_SUCCESS = 81;// 账号切换成功
    int ACTION_TRACKING_STATISTICS = 201;// 统计采集成功

    // 失败
    int INIT_FAIL = 2;// 初始化失败
    int LOGIN_FAIL = 12;// 登录失败
    int PAYMENT_FAIL = 33;// 支付失败
    int PAYMENT_FAIL_GET_ORDERNO = 34;// 获取游戏订单号失败
    int PAYMENT_FAIL_REPEAT = 35;// 重复充值
    int PAYMENT_FAIL_UNKNOWN = 36;// 支付未发起的情况
    int LOGOUT_FAIL = 22;// 注销失败
    int QUERY_ORDER_STATUS_FAIL = 102;// 订单状态查询失败
    int QUERY_ORDER_STATUS_DEALING = 103;// 订单处理中
    int QUERY_ORDER_STATUS_UNKNOWN = 104;// 订单状态未知
    int REPLACEMENT_FAIL = 39;// 补单失败
    int USERINFO_FAIL = 63;// 检测登陆状态无效
    int LOADING_H5WEB_FAIL = 110;// 游戏页面加载失败
    int PAYMENT_PRODUCTDETAIL_FAIL = 46;// 获取单个商品详细失败
    int ACCOUNTSWITCH_FAIL = 82;// 账号切换失败
    int EXITGAME_FAIL = 108;// 退出游戏失败
    int PAYMENT_SUBS_PRODUCT_STATUS_FAILED = 48;// 查询订阅商品的订阅状态失败
    /**
     * Codes from 1001 on are shared conditions reported across features, not tied to one group.
     */
    int ONESDK_NO_NET = 1001;//无网络
    /**
     * The only negative code, used for invalid arguments.
     */
    int PARAM_ERROR = -1; //参数错误
    int PAYMENT_LIMIT = 1055;//支付次数受限

    //进入防沉迷收费以游戏内为准
    int LOGIN_LIMIT_NEW = 1053;//登录受限（新防沉迷）
    int LOGIN_LIMIT_OLD = 1054;//登录受限（老防沉迷）
    int PAMENT_ADDICTION_LIMIT_A = 1056;//支付限制（防沉迷A类）
    int PAMENT_ADDICTION_LIMIT_B = 1057;//支付限制（防沉迷B类）
    int PAMENT_ADDICTION_LIMIT_C = 1058;//支付限制（防沉迷C类）
    int PAMENT_ADDICTION_LIMIT_D = 1059;//支付限制（防沉迷D类）
    // 取消
    int ACCOUNTSWITCH_CANCEL = 83;// 账号切换取消
    int LOGIN_CANCEL = 13;// 登陆取消
    int PAYMENT_CANCEL = 42;// 支付取消
    int LOGOUT_CANCEL = 23;// 注销取消

    /**
     * msg carries the detail for the code; its format depends on which code is sent.
     */
    void onCallBack(int code, String msg);
}
