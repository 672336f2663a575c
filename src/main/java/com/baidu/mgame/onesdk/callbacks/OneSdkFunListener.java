/*
 * Told of a failed login, with its error code and message.
 */
package com.baidu.mgame.onesdk.callbacks;

public interface OneSdkFunListener {
    void onLoginFail(int code, String msg);
}
