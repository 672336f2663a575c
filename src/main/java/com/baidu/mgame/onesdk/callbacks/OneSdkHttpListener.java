package com.baidu.mgame.onesdk.callbacks;

/**
 * Answer of a request to the SDK server; code 1001 in onError means no network.
 */
public interface OneSdkHttpListener {
    /**
     * The code is always 0 when the answer comes through OneSDKAbstract's Answer.
     */
    void onResponse(int code, String response);

    void onError(int code, String errorMsg);
}
