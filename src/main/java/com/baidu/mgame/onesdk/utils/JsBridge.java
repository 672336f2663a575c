/*
 * A singleton exposed to WebView JavaScript through @JavascriptInterface methods. It opens QQ or
 * external URLs and dismisses the dialog it is tracking. It forwards a message to EventBus as a
 * "js_transfer" event, and it can stop the timer service and end the process. The tracked dialog
 * is static and shared across all users of the bridge.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.service.TimerService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JsBridge {
    private static JsBridge jsBridge = null;
    /**
     * Only one dialog is tracked at a time; setDialog replaces it and closeOneSDKDialog clears it.
     */
    private static Dialog mDlg = null;
    private Context mContext;

    private JsBridge(Context context) {
        mContext = context;
    }

    public static JsBridge getInstance(Context context) {
        // The first context passed in is kept for all later calls, and later contexts are ignored.
        if (jsBridge == null) {
            jsBridge = new JsBridge(context);
        }
        return jsBridge;
    }

    public void setDialog(Dialog dialog) {
        // A dialog that is still showing is dismissed before it is replaced, so two tracked
        // dialogs are never open at once.
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
        }
        mDlg = dialog;
    }

    @JavascriptInterface
    public void openUrl(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 when "type" is missing or not numeric, so {"url":"x"} takes the QQ
            // branch.
            int clickType = jsonObject.optInt("type");
            String url = jsonObject.optString("url");
            LogUtils.d("onesdk", "js返回：type:" + clickType + "  url:" + url);

            switch (clickType) {
                case 0:
                    if (UtilTool.isQQInstall(mContext)) {
                        mContext.startActivity(mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
                    } else {
                        Toast.makeText(mContext, "请安装QQ客户端", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:

                    break;
                case 2:
                case 3:
                    // Types 2 and 3 open the URL in whatever app handles ACTION_VIEW. Bad JSON or
                    // a missing handler ends in the catch below.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                // Types 2 and 3 fall through here, which only breaks, so no other action runs
                // after the URL is opened.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void closeOneSDKDialog() {
        LogUtils.e("onesdk", "to closeOneSDKDialog");
        // The reference is cleared only when the dialog was showing; a dialog that is not showing
        // stays tracked.
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
            mDlg = null;
        }
    }


    @JavascriptInterface
    public void isMinor(String message) {
        LogUtils.e("onesdk", "to isMinor is " + message);
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setType("js_transfer");
        messageEvent.setCustomMsg(message);
        // The raw JavaScript string is passed through unchanged; subscribers pick it out by the
        // "js_transfer" type.
        EventBus.getDefault().post(messageEvent);
    }

    @JavascriptInterface
    public void stopOneSDKGame() {
        LogUtils.e("onesdk", "to stopOneSDKGame");
        // The timer service is stopped before System.exit terminates the whole process.
        TimerService.stopService(mContext);
        System.exit(0);
    }

}
