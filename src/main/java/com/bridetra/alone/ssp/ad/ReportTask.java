/*
 * Posts a report body through AdApi.postReport on a worker thread, then logs the reply and sends
 * it to a Handler in a message with what set to 17. Request type 2 selects the video timeout.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ReportTask implements Runnable {

    private String url = "";
    private String jsonBody = null;
    private Handler callback = null;
    private String response = "";
    private int requestType = 0;
    private Context context;

    public ReportTask() {

    }

    public ReportTask(Context context, String url, String jsonBody, Handler callback, int requestType) {
        AppInfo.getInstance(context).init(context);
        this.context = context;
        this.url = url;
        this.jsonBody = jsonBody;
        this.callback = callback;
        this.requestType = requestType;
    }


    @Override
    public void run() {
        // No message reaches the callback in this case.
        if ("".equals(url) || this.jsonBody == null) {
            return;
        }

        if (NetworkUtil.isNetworkAvailable(this.context)) {
            int timeout = AdConfig.timeout;

            // request type 2 uses the longer video timeout
            if (requestType == 2) {
                timeout = AdConfig.videoTimeout;
            }

            this.response = AdApi.postReport(this.url, this.jsonBody, timeout);


        }

        // Without a network, response is still "", and that empty reply is both logged and sent to
        // the callback.
        AdLog.infoForClass(
                ReportTask.class, "数据上报接口返回：" + this.response);
        sendResult(callback, this.response);
    }

    /**
     * A null handler throws a NullPointerException here.
     */
    private static void sendResult(Handler handler, String response) {
        Message msg = new Message();
        msg.obj = response;
        msg.what = 17;
        handler.sendMessage(msg);
    }
}
