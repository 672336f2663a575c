/*
 * Lists event codes 1 through 15 for login, payment, initialisation, exit, device activation and
 * product lookup, delivered with a detail map through onLifeCallBack.
 */
package com.baidu.mgame.onesdk.callbacks;

import java.util.Map;

public interface GameLifeListener {

    int LOGIN_SUCCESS = 1;
    int PAY_SYNCORDER = 2;
    int PAY_SUCCESS = 3;
    int EXITGAME_SUCCESS = 4;
    int INIT_SUCCESS = 5;
    int LOGIN_CANCEL = 6;
    int LOGIN_TRIGGER = 7;
    int LOGIN_CHANNEL_FAIL = 8;
    int PAY_ONESDK_FAIL = 9;
    int LOGIN_ONESDK_FAIL = 10;
    int PAY_TRIGGER = 11;
    int PAY_CANCEL = 12;
    int PAY_CHANNEL_FAIL = 13;
    int DEVICE_ACTIVE = 14;
    int GET_PRODUCT = 15;

    void onLifeCallBack(int code, Map<String, Object> map);
}
