/*
 * Preloads MRAID HTML into a new web view and controller, and reports load or failure to a
 * listener stored under the placement ID. Separately, start records the ID in a static field and
 * launches the activity in a new task with the HTML in the intent. getAdView then builds a
 * different controller from that HTML, forwards MRAID events and switches the activity's close
 * button when the creative's custom-close setting changes. onDestroy reports dismissed to the
 * listener of the last started ID, so the preload must store the listener before the activity is
 * closed.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tradplus.ads.common.CreativeOrientation;
import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mraid_ads.PlacementType;

import java.util.HashMap;
import java.util.Map;

public class TPMraidActivity extends BaseInterstitialActivity {

    private static String TAG = TPMraidActivity.class.getSimpleName();
    /**
     * Sentinel URLs: the fail URL maps to NO_FILL and the finish URL to a loaded callback; no
     * other event here reports loaded.
     */
    static final String MOPUB_FAIL_LOAD = "mopub://failLoad";
    static final String MOPUB_FINISH_LOAD = "mopub://finishLoad";
    /**
     * Created in getAdView and left null when the intent has no HTML, which is why onCreate,
     * onPause, onResume and onDestroy check it.
     */
    private TPMraidController mMraidController;
    private String htmlData;

    @Override
    public View getAdView() {
        // htmlData comes from the intent that start built. Null or empty htmlData finishes the
        // activity and returns a placeholder view.
        htmlData = getIntent().getStringExtra("html_data");
        if (TextUtils.isEmpty(htmlData)) {
            finish();
            return new View(this);
        }

        // Built with no asset timeout, unlike the preload controller in the interstitial activity.
        mMraidController = new TPMraidController(
                this, PlacementType.INTERSTITIAL);
        mMraidController.setMraidListener(new TPMraidController.MraidListener() {
            @Override
            public void onLoaded(final View view) {
                mMraidController.loadJavascript(JavaScriptWebViewCallbacks.WEB_VIEW_DID_APPEAR.getJavascript());
            }

            @Override
            public void onFailedToLoad() {
                Log.i(TAG, "onFailedToLoad: MraidActivity failed to load. Finishing the activity");
                finish();
            }

            @Override
            public void onRenderProcessGone(final TradPlusErrorCode errorCode) {
                Log.i(TAG, "onRenderProcessGone: Finishing the activity due to a problem: " + errorCode);
                finish();
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {
                Log.i("mraid================MA", "onClose: ");
                mMraidController.loadJavascript(JavaScriptWebViewCallbacks.WEB_VIEW_DID_CLOSE.getJavascript());
                finish();
            }

            @Override
            public void onResize(boolean resize) {

            }
        });

        // When the creative takes over closing, the activity's close button is hidden; when it
        // gives that up, the button is shown again.
        mMraidController.setUseCustomCloseListener(new TPMraidController.UseCustomCloseListener() {
            @Override
            public void useCustomCloseChanged(boolean isUseCustomClose) {
                if (isUseCustomClose) {
                    hideInterstitialCloseButton();
                } else {
                    showInterstitialCloseButton();
                }
            }
        });

        mMraidController.fillContent(htmlData);

        // The container becomes the activity's ad view.
        return mMraidController.getAdContainer();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing the same flag as value and mask turns on hardware acceleration for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // onShow runs only when getAdView built a controller.
        if (mMraidController != null) {
            mMraidController.onShow(this);
        }
    }
    /**
     * Listeners by apID; a later preload with the same ID replaces the earlier one, and onDestroy
     * reads the entry for the ID recorded by start.
     */
    private static Map<String, CustomEventInterstitial.CustomEventInterstitialListener> mCEIListeners = new HashMap<>();
    /**
     * Checks response, context and listener (apID and htmlData are not checked), stores the
     * listener, then delegates with a new web view and controller. Neither is kept in a field, so
     * only the installed client refers to them.
     */
    public static void preRenderHtml(
            final TPResponseBodyInterstitial response,
            final Context context,
            final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            final String htmlData,
            final String apID) {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(customEventInterstitialListener);
        mCEIListeners.put(apID, customEventInterstitialListener);
        Log.i(TAG, "preRenderHtml Custom: " + customEventInterstitialListener);
        preRenderHtml(
                response,
                customEventInterstitialListener,
                htmlData,
                new TPMraidWebView(context),
                new TPMraidController(context, PlacementType.INTERSTITIAL));
    }

    static void preRenderHtml(
            TPResponseBodyInterstitial response,
            final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            final String htmlData,
            final TPBaseWebView tpBaseWebView,
            final TPMraidController tpMraidController) {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(customEventInterstitialListener);
        Preconditions.checkNotNull(tpBaseWebView);
        Preconditions.checkNotNull(tpMraidController);

        tpBaseWebView.enableJavascriptCaching();
        // Intercepted URLs are consumed, page finish marks the preload done on its own controller,
        // load errors report MRAID_LOAD_ERROR, and HTTP and SSL errors are only logged after the
        // default handling.
        tpBaseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);
                if (MOPUB_FAIL_LOAD.equals(url)) {
                    customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.NO_FILL);
                } else if (MOPUB_FINISH_LOAD.equals(url)) {
                    customEventInterstitialListener.onInterstitialLoaded();
                }
                // True for every URL, so the WebView never leaves the preloaded content;
                // non-sentinel URLs are dropped silently.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished: ");
                // mraid 修改Mraidcontroller的状态
                tpMraidController.onPreloadFinished(tpBaseWebView);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.MRAID_LOAD_ERROR);
                Log.i(TAG, "onReceivedError: ");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.i(TAG, "onReceivedHttpError: ");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.i(TAG, "onReceivedSslError: ");

            }
        });

        // Null base URL; HTML loaded as UTF-8 text/html, with results delivered through the client
        // above.
        tpBaseWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }

    private static int count = 0;
     /**
      * Static, so it holds the ID from the most recent start, shared by every instance.
      */
     private static String apid = "";
    /**
     * Only ActivityNotFoundException is caught and logged; any other exception from startActivity
     * reaches the caller.
     */
    public static void start(Context context, final String htmlData, CreativeOrientation orientation, String apid) {
        TPMraidActivity.apid = apid;
        Log.i(TAG, "start: ");
        final Intent intent = createIntent(context, htmlData, orientation);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "start: " + e.getMessage());
        }
    }

    protected static Intent createIntent(Context context, final String htmlData, CreativeOrientation orientation) {
        Intent intent = new Intent(context, TPMraidActivity.class);
        intent.putExtra("html_data", htmlData);
        // NEW_TASK lets start launch from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onPause() {
        if (mMraidController != null) {
            // isFinishing is passed so the controller can tell a final pause from a temporary one.
            mMraidController.pause(isFinishing());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMraidController != null) {
            mMraidController.resume();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: " + mCEIListeners.get(apid));
        // Dismissed goes to the listener stored for the last started ID, before the controller is
        // destroyed.
        CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener = mCEIListeners.get(apid);
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialDismissed();
        }
        if (mMraidController != null) {
            mMraidController.destroy();
        }

        super.onDestroy();
    }
}
