/*
 * Builds the SDK's two kinds of dialog. The first is an alert that cannot be cancelled, whose one
 * button closes it and reports a login failure to a OneSdkFunListener. The second is a full-screen
 * WebView dialog with JavaScript turned on and the object from JsBridge.getInstance exposed to the
 * page under the name "JsBridge". All four public web methods lead into showWebDialog. They differ
 * only in whether they pass a close callback, an OneSDKAbstract that hears load results, or
 * neither. The bridge is given the dialog before the page starts loading.
 */
package com.baidu.mgame.onesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mgame.onesdk.OneSDKAbstract;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.notice.PopupUtil;

/**
 * The SDK's dialogs: a message with one button, and web pages that talk back through JsBridge.
 */
public class ViewUtils {

    /**
     * Shows the message; its button closes it and reports code and msg to the listener.
     */
    public static void showDialog(Activity activity, String title, String buttonText, String dialogText,
                                  final int code, final String msg, final OneSdkFunListener listener) {
        // With setCancelable(false), back and outside taps do not close the alert, so its button
        // is the only user path out, and that path is what reports to the listener.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(dialogText)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener must not be null, or the click throws. It runs after
                        // dismiss, with the code and msg that were captured when the dialog was
                        // shown.
                        listener.onLoginFail(code, msg);
                    }
                })
                .show();
    }

    public static void showH5WebViewDialog(Activity activity, String url) {
        // With neither a callback nor an sdk, the page only shows: nothing hears when it loads,
        // fails or closes.
        showWebDialog(activity, url, null, null);
    }

    /** The callback hears when the page is closed. */
    public static void showH5WebViewDialog(Activity activity, String url, PopupUtil.H5ShowCallBack callBack) {
        showWebDialog(activity, url, callBack, null);
    }

    /** A page opened from a link in a popup; closing it goes on with nothing else. */
    public static void showH5WebViewDialogNothing(Activity activity, String url, PopupUtil.H5ShowCallBack callBack) {
        showWebDialog(activity, url, callBack, null);
    }

    /** The game's page: the SDK reports 109 when it has loaded, 110 when it fails. */
    public static void CPshowH5WebViewDialog(Activity activity, String url, OneSDKAbstract sdk) {
        showWebDialog(activity, url, null, sdk);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private static void showWebDialog(Activity activity, String url, final PopupUtil.H5ShowCallBack callBack,
                                      final OneSDKAbstract sdk) {
        // The full-screen, no-title theme lets the WebView fill the whole screen.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        JsBridge jsBridge = JsBridge.getInstance(activity);
        webView.addJavascriptInterface(jsBridge, "JsBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (sdk != null) {
                    // pageUrl is the page that finished loading, which after redirects can differ
                    // from the url that was passed in.
                    sdk.onCallBack(OneSDKListener.LOADING_H5WEB_SUCCESS, pageUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (sdk != null) {
                    sdk.onCallBack(OneSDKListener.LOADING_H5WEB_FAIL, description);
                }
            }
        });
        dialog.setContentView(webView);
        // This listener fires however the dialog is dismissed, so a non-null callBack hears every
        // close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callBack != null) {
                    callBack.onCancelShow();
                }
            }
        });
        // This runs before loadUrl, so the bridge already holds the dialog when the page's script
        // starts calling it.
        jsBridge.setDialog(dialog);
        webView.loadUrl(url);
        dialog.show();
    }
}
