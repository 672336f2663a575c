package com.bridetra.alone.ssp.ad;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the SDK's JSON requests and reports through HttpUtil's shared client and returns the
 * answer's body; an error or a failed request gives an empty string. The client's timeouts are
 * AdConfig.timeout, so the timeout argument is not applied per call.
 */
public class AdApi {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String postRequest(String url, String json, int timeout) {
        return post(url, json);
    }

    public static String postReport(String url, String json, int timeout) {
        return post(url, json);
    }

    private static String post(String url, String json) {
        // try-with-resources closes the response, releasing its connection on success and on error
        // alike.
        try (Response response = HttpUtil.execute(HttpUtil.buildPostRequest(url, RequestBody.create(JSON, json)))) {
            if (response.isSuccessful() && response.body() != null) {
                // The body can be read only once.
                return response.body().string();
            }
            AdLog.error("AdApi", url + " : " + response.code());
        } catch (Exception e) {
            AdLog.error("AdApi", url + " : " + e);
        }
        // A non-2xx code and an exception both end here.
        return "";
    }
}
