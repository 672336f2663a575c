package com.baidu.mgame.onesdk.net;

/**
 * Its implementation here is NetManager's, obtained through getHttpConnect.
 */
public interface IHttpInterface {
    /**
     * Sends the request and returns its id at once; the answer comes to the listener later.
     *
     * @param decode whether the reply is parsed by JsonHelper under the tag, or passed on raw
     * @param body   POST body, or null for a GET
     */
    int sendRequest(boolean decode, String url, int tag, String body, INetListener listener);
}
