/*
 * getHttpConnect lazily builds one shared transport. Its sendRequest numbers the request, runs it
 * on a cached thread pool and returns the number at once. The worker posts the body if there is
 * one, reads the reply and, on status 200, either parses it with JsonHelper or wraps the raw text
 * in a BaseResult. A success, any other status and an IOException are each posted to the listener
 * on the main looper.
 */
package com.baidu.mgame.onesdk.net;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.json.JsonHelper;
import com.baidu.mgame.onesdk.netresponse.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The HTTP transport: each request runs on a worker thread and is answered on the main thread, so
 * the caller has registered the returned request id by the time the answer arrives.
 */
public class NetManager {

    private static IHttpInterface sHttp;

    /**
     * Synchronized so that two first calls at the same moment cannot build two transports.
     */
    public static synchronized IHttpInterface getHttpConnect() {
        if (sHttp == null) {
            sHttp = new HttpConnect();
        }
        return sHttp;
    }

    private static class HttpConnect implements IHttpInterface {
        /**
         * incrementAndGet makes the first id 1, and every request shares this counter.
         */
        private final AtomicInteger mIds = new AtomicInteger();
        /**
         * Requests run side by side, so their answers may arrive in any order; the id tells them
         * apart.
         */
        private final ExecutorService mWorker = Executors.newCachedThreadPool();

        @Override
        public int sendRequest(final boolean decode, final String url, final int tag, final String body,
                               final INetListener listener) {
            final int requestId = mIds.incrementAndGet();
            mWorker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL target = new URL(url);
                        if (target.getPath().isEmpty()) { // a host's root, as "http://host"
                            target = new URL(target, "/");
                        }
                        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                        // Ten seconds each to connect and to read; a timeout is an IOException and
                        // ends in the no-network error below.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        if (body != null) {
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            // A body that starts with "{" is sent as JSON; anything else, such as
                            // "a=1&b=2", is sent as a form.
                            conn.setRequestProperty("Content-Type", body.startsWith("{")
                                    ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                            OutputStream out = conn.getOutputStream();
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                            out.close();
                        }
                        final int status = conn.getResponseCode();
                        // From 400 on, getInputStream throws, so the error stream is read instead;
                        // read turns a null stream into "".
                        final String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                        // Any status but 200, 204 included, reaches the listener as an error: the
                        // code is the status and the message is the reply text.
                        if (status != HttpURLConnection.HTTP_OK) {
                            answer(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onNetResponseErr(requestId, status, text);
                                }
                            });
                            return;
                        }
                        final BaseResult result;
                        if (decode) {
                            result = JsonHelper.parserWithTag(tag, text);
                        } else {
                            result = new BaseResult();
                            result.setmContent(text);
                        }
                        answer(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNetResponse(result, requestId);
                            }
                        });
                    } catch (final IOException e) {
                        answer(new Runnable() {
                            @Override
                            public void run() {
                                // A bad URL, a failed connection or a timeout is reported as
                                // ONESDK_NO_NET, with the exception's text as the message.
                                listener.onNetResponseErr(requestId, OneSDKListener.ONESDK_NO_NET, String.valueOf(e));
                            }
                        });
                    }
                }
            });
            return requestId;
        }

        private static void answer(Runnable runnable) {
            // When sendRequest runs on the main thread, the posted answer can only run after
            // sendRequest has returned the id.
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
    }
}
