/*
 * Static helpers for Android WebView. One pauses a web view and, when the host is finishing, halts
 * its loading first; the other installs a chrome client that answers every JavaScript dialog
 * without showing it.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViews {
    public static final String TAG = WebViews.class.getSimpleName();

    public static void onPause(WebView webView, boolean isFinishing) {

        Log.i(TAG, "onPause: " + isFinishing);
        // When the host is not finishing, the page keeps its loaded content and is only paused, so
        // it can resume later.
        if (isFinishing) {
            // Stop loading anything when the hosting activity is finishing.
            webView.stopLoading();
            webView.loadUrl("");
        }

        // onPause runs in both cases, after any stop, so the view ends up paused whichever branch
        // ran.
        webView.onPause();
    }


    public static void setDisableJSChromeClient(WebView mWebView) {
        Log.i(TAG, "setDisableJSChromeClient: ");
        // Auto-confirm every JS dialog instead of showing it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, String url, String message,
                                     final JsResult result) {
                Log.i(TAG, "onJsAlert message: " + message);
                // Returning true after confirm() tells WebView the dialog is handled, so no native
                // dialog appears and the script goes on as if the user pressed OK.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message,
                                       final JsResult result) {
                Log.i(TAG, "onJsConfirm message: " + message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message,
                                      final String defaultValue, final JsPromptResult result) {
                Log.i(TAG, "onJsPrompt message: " + message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, final String url,
                                            final String message, final JsResult result) {
                Log.i(TAG, "onJsBeforeUnload message: " + message);
                // Confirming beforeunload lets navigation away from the page go ahead without
                // asking the user.
                result.confirm();
                return true;
            }
        });
    }


}
