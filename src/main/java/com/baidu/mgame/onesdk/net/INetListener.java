package com.baidu.mgame.onesdk.net;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

/**
 * Answers of the HTTP transport, delivered on the main thread.
 */
public interface INetListener {
    void onNetResponse(BaseResult result, int requestID);

    void onNetResponseErr(int requestID, int errorCode, String errorMsg);

    /**
     * The shown transport never calls the two download methods.
     */
    void onDownLoadProgressCurSize(long progress, long contentLength, int requestID);

    void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestID);
}
