/*
 * Builds OkHttp requests and runs them synchronously on one shared, lazily created client. GET
 * requests carry only a URL; POST requests add JSON headers. Client timeouts come from
 * AdConfig.timeout, read in seconds when the client is first built.
 */
package com.bridetra.alone.ssp.ad;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    /**
     * volatile together with the double check under clientLock means one client is built and every
     * caller sees it fully constructed.
     */
    private static volatile OkHttpClient client;
    private static final Object clientLock = new Object();
    private static volatile boolean initialized = false;

    private HttpUtil() {
    }

    private static OkHttpClient getClient()
    {
        if (client == null)
        {
            synchronized (clientLock)
            {
                if (client == null)
                {
                    // AdConfig.timeout is read only here, so changing it later does not affect the
                    // existing client.
                    client = new OkHttpClient.Builder()
                            .readTimeout(AdConfig.timeout, TimeUnit.SECONDS)
                            .writeTimeout(AdConfig.timeout, TimeUnit.SECONDS)
                            .connectTimeout(AdConfig.timeout, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    private static Call newCall(Request request) {
        return getClient().newCall(request);
    }

    private static Call newCallForUrl(String url) {
        return newCall(buildGetRequest(url));
    }

    /**
     * Blocks the calling thread until the response arrives; the caller must close the returned
     * Response.
     */
    public static Response execute(Request request) throws IOException {
        return newCall(request).execute();
    }

    public static Response executeUrl(String url) throws IOException {
        return newCallForUrl(url).execute();
    }

    private static Request.Builder newRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        return builder;
    }

    private static Request.Builder newJsonRequestBuilder(String url)
    {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("Accept", "*/*");
        builder.addHeader("Content-Type", "application/json");
        // Setting Accept-Encoding explicitly stops OkHttp from adding gzip and decompressing
        // responses transparently.
        builder.addHeader("Accept-Encoding", "\"\"");
        builder.addHeader("ACCEPT-CHARSET", "UTF-8");
        return builder;
    }

    private static Request buildGetRequest(String url) {
        return newRequestBuilder(url).build();
    }

    public static Request buildPostRequest(String url, RequestBody body) {
        Request.Builder builder = newJsonRequestBuilder(url);
        builder.post(body);
        return builder.build();
    }
}
