/*
 * Sends SDK HTTP requests through a shared IHttpInterface and routes each asynchronous reply back
 * to the caller's listener. Each request method builds a body, usually a JSON string from the
 * params map. It then calls sendRequest with a boolean flag, a fixed numeric type and this object
 * as the callback, and stores the caller's listener in a SparseArray under the returned id. When
 * the transport calls onNetResponse or onNetResponseErr, the listener for that id is looked up,
 * invoked and removed, so each registration is answered at most once.
 */
package com.baidu.mgame.onesdk.net;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.mgame.onesdk.json.JSONManager;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.utils.LogUtils;

import java.util.Map;

/**
 * 网络请求功能，封装网络请求流程。将网络请求返回的结果，解析为固定数据类型
 * <p/>
 * 使用流程: <br>
 * 1. 提供网络请求所需参数, 调用相应网络请求 <br>
 * 2. 网络请求接口回调 INetListener的 onNetResponse,或 onNetResponseErr,
 */
public class NetUtil implements INetListener {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static NetUtil mInstance;

    /**
     * Taken from NetManager once in the constructor and reused for every request.
     */
    private IHttpInterface mHttpIml;

    /**
     * Maps each request id to its caller's listener. An entry is added after each send and removed
     * when a response or an error arrives for that id.
     */
    private SparseArray<IRequestListener> mObservers = new SparseArray<IRequestListener>();

    /**
     * Holds only the id of the most recent request. Each send overwrites it, so the return value
     * of each method is the reliable id.
     */
    private int mCurrentRequestId;

    private NetUtil() {
        mHttpIml = NetManager.getHttpConnect();
    }

    public static NetUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NetUtil();
        }
        return mInstance;
    }

    /**
     * Putting a listener under an id that is already present replaces the earlier listener.
     */
    private void addObserver(int requestID, IRequestListener requestListener) {
        mObservers.put(requestID, requestListener);
    }

    private void removeObserver(int requestID) {
        mObservers.remove(requestID);
    }

    /**
     * Builds the body with buildGetOrderId and sends it with the flag true and type 1001. Returns
     * the id that is later stamped on the result passed to the listener.
     */
    public int requestGetOrderId(String url, Map<String, String> params, IRequestListener requestListener) {
        String json = JSONManager.getJsonBuilder().buildGetOrderId(params);

        LogUtils.i(url + json);
        LogUtils.log_release("上行ACT=1", json);

        // The listener can only be registered after sendRequest returns, because the id comes from
        // that call.
        mCurrentRequestId = mHttpIml.sendRequest(true, url, 1001, json, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    /**
     * 上报异常数据
     */
    public int uploadData(Context context, String url, IRequestListener requestListener) {
        // The body is built from the Context, not from a params map, and is sent with the flag
        // false.
        String json = JSONManager.getJsonBuilder().buildUploadCrash(context);
        mCurrentRequestId = mHttpIml.sendRequest(false, url, 1005, json, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    /**
     * Matches requestSimpleDataFromServer except for type 1003 and the extra release log line.
     */
    public int sessionVerification(String url, Map<String, String> params, IRequestListener requestListener) {
        String json = JSONManager.getJsonBuilder().buildSimpleRequest(params);
        LogUtils.i(url + json);
        LogUtils.log_release("上行ACT=0", json);

        mCurrentRequestId = mHttpIml.sendRequest(true, url, 1003, json, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    /**
     * 向服务端请求简单数据
     */
    public int requestSimpleDataFromServer(String url, Map<String, String> params, IRequestListener requestListener) {
        String json = JSONManager.getJsonBuilder().buildSimpleRequest(params);
        LogUtils.i(url + json);

        // Type 1005 is shared with uploadData and both dataStatistics overloads.
        mCurrentRequestId = mHttpIml.sendRequest(true, url, 1005, json, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    /**
     * 数据统计请求
     */
    public int dataStatistics(String url, IRequestListener requestListener) {

        // Sends a null body, so any data must already be encoded in the url.
        mCurrentRequestId = mHttpIml.sendRequest(false, url, 1005, null, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    /**
     * Passes the caller's postContent to the transport without building JSON.
     */
    public int dataStatistics(String url, String postContent, IRequestListener requestListener) {

        mCurrentRequestId = mHttpIml.sendRequest(false, url, 1005, postContent, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    public int requestGetOrderSign(String url, Map<String, String> params, IRequestListener requestListener) {
        String json = JSONManager.getJsonBuilder().buildSimpleRequest(params);

        LogUtils.i(url + json);
        LogUtils.log_release("上行ACT=5", json);

        // Differs from requestGetOrderSignDecode only in this false flag. Both use type 1006.
        mCurrentRequestId = mHttpIml.sendRequest(false, url, 1006, json, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    public int requestGetOrderSignDecode(String url, Map<String, String> params, IRequestListener requestListener) {
        String json = JSONManager.getJsonBuilder().buildSimpleRequest(params);

        LogUtils.i(url + json);
        LogUtils.log_release("上行ACT=5", json);

        // Same request as requestGetOrderSign, but with the flag set to true.
        mCurrentRequestId = mHttpIml.sendRequest(true, url, 1006, json, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    public int requestGetParamsSign(String url, Map<String, String> params, IRequestListener requestListener) {
        String json = JSONManager.getJsonBuilder().buildSimpleRequest(params);
        LogUtils.i(url + json);

        LogUtils.log_release("上行ACT=4", json);
        // Type 1007 is used only by this method.
        mCurrentRequestId = mHttpIml.sendRequest(true, url, 1007, json, this);
        addObserver(mCurrentRequestId, requestListener);
        return mCurrentRequestId;
    }

    @Override
    public void onNetResponse(BaseResult result, int requestID) {
        IRequestListener resultListener = mObservers.get(requestID);
        if (resultListener != null) {
            // The id is set on the result before delivery, so a listener shared by several
            // requests can tell which one answered.
            result.setRequestID(requestID);
            resultListener.onRequestSuccess(result);
        }
        // Removed even when no listener was found, so a late duplicate reply for the same id is
        // dropped.
        removeObserver(requestID);
    }

    @Override
    public void onNetResponseErr(int requestID, int errorCode, String errorMsg) {
        IRequestListener resultListener = mObservers.get(requestID);
        if (resultListener != null) {
            // Unlike the success path, the id is handed to the listener as an argument because
            // there is no result object to carry it.
            resultListener.onRequestError(requestID, errorCode, errorMsg);
        }
        removeObserver(requestID);
    }

    /**
     * Download callbacks are ignored, so progress and status never reach an IRequestListener.
     */
    @Override
    public void onDownLoadProgressCurSize(long progress, long contentLength, int requestID) {
        // 暂不实现
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestID) {
        // 暂不实现
    }


    /**
     * The caller's callback. For each registered request, at most one of its two methods is
     * invoked.
     */
    public interface IRequestListener {

        public void onRequestSuccess(BaseResult result);

        public void onRequestError(int requestId, int errorCode, String errorMsg);

    }

}
