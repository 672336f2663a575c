/*
 * Status codes for payment, product queries and native Google login, shared as constants visible
 * only within this package.
 */
package com.baidu.mgame.onesdk;

interface StatusCode {
    /* 支付与商品查询状态码 */
    int ONESDK_GOOGLE_FAILED = -30002;
    int ONESDK_GOOGLE_ERROR = -30003;
    int GOOGLE_PURCHASES_FAILED = -30004;
    int GOOGLE_NOT_VALIDPURCHASE= -30005;
    int ONESDK_GOOGLE_REP_FAILED = -30006;
    int ONESDK_SYNC_PRODUCT_EMPTY = -30001;
    int ONESDK_SYNC_ERROR = -30011;
    int GET_PRODUCT_SUCCESS = 200;
    int GET_PRODUCT_PARAMETER_ERROR = -12001;
    int GET_PRODUCT_FAILED = -12002;

    /* google 原生登录状态 */
    int GOOGLE_LOGIN_CODE = 1016;

}
