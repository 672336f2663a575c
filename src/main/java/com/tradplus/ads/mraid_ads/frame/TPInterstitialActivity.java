/*
 * Preloads interstitial HTML and shows it in an activity, keeping the listener, HTML and web view
 * for each placement ID in static maps. The public preRenderHtml fills those maps, replaces the
 * shared static controller and loads the page through a WebViewClient that reports load or failure
 * to the listener. start must come after it: start records the current placement ID, hands that
 * ID's web view to the static controller and launches the activity with the HTML in the intent.
 * The activity builds its own controller in getAdView, and its lifecycle callbacks report shown,
 * clicked and dismissed to the listener stored for the last started ID.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.common.util.Intents;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mraid_ads.PlacementType;

import java.util.HashMap;
import java.util.Map;

public class TPInterstitialActivity extends BaseInterstitialActivity {
    public static final String TAG = TPInterstitialActivity.class.getSimpleName();
    /**
     * Sentinel URLs the page navigates to: shouldOverrideUrlLoading turns the fail URL into
     * NO_FILL and the finish URL into a loaded callback.
     */
    static final String MOPUB_FAIL_LOAD = "mopub://failLoad";
    static final String MOPUB_FINISH_LOAD = "mopub://finishLoad";
    /**
     * Per-activity controller created in getAdView, separate from the static mMraidController; it
     * stays null until then, so every lifecycle method checks it.
     */
    private RewardedMraidController mRewardedMraidController;
    private static CustomEventInterstitial.CustomEventInterstitialListener mCEIListener;

    /**
     * Keyed by the preload's apID and read back through mAdSourcePlacementId; a second preload
     * with the same ID replaces the earlier listener.
     */
    private static Map<String, CustomEventInterstitial.CustomEventInterstitialListener> mCEIListeners
            = new HashMap<String, CustomEventInterstitial.CustomEventInterstitialListener>();

    private static Map<String, WebView> webViews
            = new HashMap<String, WebView>();

    /**
     * HTML per placement ID; getAdView decides whether to finish from this entry, not from the
     * intent extra.
     */
    private static Map<String, String> contentAdsources
            = new HashMap<String, String>();
    /**
     * Validates its arguments (htmlData is not checked), records listener, HTML and a new web view
     * under apID, then delegates to the overload below. Example: preloads for "a" then "b" leave
     * both IDs in every map, but mMraidController holds only the controller built for "b".
     */
    public static void preRenderHtml(
            final TPResponseBodyInterstitial response,
            final Context context,
            final String htmlData,
            final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            int assetTimeOut,
            final String apID) {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(customEventInterstitialListener);
        Preconditions.checkNotNull(apID);

        mCEIListeners.put(apID, customEventInterstitialListener);
        contentAdsources.put(apID, htmlData);
        TPBaseWebView tpBaseWebView = new TPMraidWebView(context);
        webViews.put(apID, tpBaseWebView);
        Log.i("mraid_data", "preRenderHtml ============: " + htmlData);

        // Replaced on every call, so start later hands the web view for its ID to the controller
        // of the latest preload.
        mMraidController = new RewardedMraidController(context, PlacementType.INTERSTITIAL, assetTimeOut);

        preRenderHtml(
                response,
                customEventInterstitialListener,
                htmlData,
                tpBaseWebView,
                mMraidController);

    }

    /**
     * Installs a WebViewClient that turns page events into listener callbacks, then loads the
     * HTML; diplayioLoaded is reset first so this preload's page finish can report loaded.
     */
    static void preRenderHtml(
            TPResponseBodyInterstitial response,
            final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            final String htmlData,
            TPBaseWebView tpBaseWebView,
            TPMraidController tpMraidController) {
        Log.i("mraid", "preRenderHtml==: ");
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(customEventInterstitialListener);
        Preconditions.checkNotNull(tpBaseWebView);
        Preconditions.checkNotNull(tpMraidController);

        // Each preload starts with no intercepted navigation, so page finish can report loaded.
        diplayioLoaded = 0;

        tpBaseWebView.enableJavascriptCaching();
        // Every intercepted navigation is consumed here, load errors report MRAID_LOAD_ERROR, and
        // HTTP and SSL errors are only logged after the default handling.
        tpBaseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);
                if (MOPUB_FAIL_LOAD.equals(url)) {
                    customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.NO_FILL);
                } else if (MOPUB_FINISH_LOAD.equals(url)) {
                    customEventInterstitialListener.onInterstitialLoaded();

                }
                // Set for every intercepted URL, not only the two sentinels, so any navigation
                // before page finish suppresses the loaded report there. Example: the page goes to
                // the finish URL, the listener gets loaded once here, and onPageFinished then
                // skips its call.
                diplayioLoaded = 1;
                // Returning true tells the WebView the URL was handled, so it stays on the
                // preloaded content.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished: ");

                // Page finish counts as loaded only while no navigation has been intercepted since
                // the latest preload began.
                if (diplayioLoaded != 1) {
                    customEventInterstitialListener.onInterstitialLoaded();
                }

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
        Log.i(TAG, "preRenderHtml===================: " + htmlData);

        // Null base URL; the HTML is loaded as UTF-8 text/html, and results arrive only through
        // the client installed above.
        tpBaseWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }

    /**
     * Set by start and read by getAdView, onCreate, onOpen and onDestroy; being static, every
     * instance uses the ID from the most recent start.
     */
    private static String mAdSourcePlacementId;
    /**
     * Null until the first public preRenderHtml; after that it holds the controller of the latest
     * preload.
     */
    private static RewardedMraidController mMraidController;
    // Hands the preloaded web view to the controller, then launches the activity.
    public static void start(Context context, String adSourcePlacementId, final String htmlData) {
        mAdSourcePlacementId = adSourcePlacementId;

        // With no static controller or no web view for the ID, the handoff is skipped but the
        // activity is still launched.
        if (mMraidController != null) {
            TPBaseWebView tpBaseWebView = (TPBaseWebView) webViews.get(mAdSourcePlacementId);
            if (tpBaseWebView != null) {
                mMraidController.onPreloadFinished(tpBaseWebView);
            }

        }

        // The HTML travels in the intent as well; getAdView fills it into the new controller when
        // it is non-null.
        final Intent intent = createIntent(context, htmlData);

        // Any exception from launching is only logged, so the caller gets no failure callback.
        try {
            Intents.startActivity(context, intent);
        } catch (Exception e) {
            Log.d("TPInterstitialActivity", "TPInterstitialActivity.class not found. Did you declare TPInterstitialActivity in your manifest?");
        }

    }

    /**
     * The "html_data" key must match the lookup in getAdView.
     */
    protected static Intent createIntent(Context context, String htmlData) {
        Intent intent = new Intent(context, TPInterstitialActivity.class);
        intent.putExtra("html_data", htmlData);
        return intent;
    }

    @Override
    public View getAdView() {
        String htmlData = getIntent().getStringExtra("html_data");
        Log.i("mraid=====", "getAdView: " + contentAdsources.get(mAdSourcePlacementId));
        // TextUtils.isEmpty treats null and "" alike, so a missing map entry finishes the activity
        // even when the intent carries HTML.
        if (TextUtils.isEmpty(contentAdsources.get(mAdSourcePlacementId))) {
            Log.i("mraid", "getAdView: TPInterstitialActivity received a null HTML body. Finishing the activity.");
            finish();
            return new View(this);
        }
        // A fresh controller, not the static one that received the preloaded web view.
        mRewardedMraidController = new RewardedMraidController(this, PlacementType.INTERSTITIAL, 30);
        Log.i("mraid========", "getAdView: setMraidListener ");

        mRewardedMraidController.setMraidListener(new TPMraidController.MraidListener() {
            @Override
            public void onLoaded(View view) {
                Log.i("mraid========", "onLoaded: ");
                // Once content loads, the page is told it has appeared.
                mRewardedMraidController.loadJavascript(JavaScriptWebViewCallbacks.WEB_VIEW_DID_APPEAR.getJavascript());
            }

            @Override
            public void onFailedToLoad() {
                Log.i("mraid", "onFailedToLoad: TPInterstitialActivity failed to load. Finishing the activity");
                finish();
            }

            @Override
            public void onRenderProcessGone(TradPlusErrorCode errorCode) {
                Log.i("mraid", "Finishing the activity due to a problem: " + errorCode);
                finish();
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onClose() {
                Log.i("mraid======", "onClose: ");
                // 发送javascrip
                mRewardedMraidController.loadJavascript(JavaScriptWebViewCallbacks.WEB_VIEW_DID_CLOSE.getJavascript());
                finish();
            }

            @Override
            public void onOpen() {
                Log.i("mraid====", " tp interstitial act onOpen: ");

                // Opening counts as a click for the current ID's listener, and the close button is
                // then shown.
                CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener = mCEIListeners.get(mAdSourcePlacementId);
                if (customEventInterstitialListener != null) {
                    customEventInterstitialListener.onInterstitialClicked();
                }
                mRewardedMraidController.showPlayableCloseButton();
            }

            @Override
            public void onResize(boolean isClose) {

            }
        });

        // Null intent HTML skips filling, but the controller is still shown and its container
        // returned.
        if (htmlData != null) {
            mRewardedMraidController.fillContent(htmlData);
        }

        mRewardedMraidController.onShow(this);
        Log.i(TAG, "getAdView: " + mRewardedMraidController.getAdContainer().getClass().getName());
        return mRewardedMraidController.getAdContainer();
    }
    /**
     * Shared by all preloads: reset to 0 by each preload, then 1 after an intercepted navigation.
     */
    static int diplayioLoaded = 0;
    /**
     * The controller is attached to the closeable layout only if getAdView created one. Shown is
     * reported whenever a listener is stored for the current ID, with or without a controller.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mRewardedMraidController != null) {
            mRewardedMraidController.create(this, getCloseableLayout());
        }
        CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener = mCEIListeners.get(mAdSourcePlacementId);
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    protected void onPause() {
        Log.i("mraid", "onPause: ");
        if (mRewardedMraidController != null) {
            mRewardedMraidController.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("mraid", "onResume: ");
        if (mRewardedMraidController != null) {
            mRewardedMraidController.resume();
        }

    }

    @Override
    protected void onStop() {
        Log.i("mraid", "onStop: ");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("mraid", "onDestroy: ");
        CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener = mCEIListeners.get(mAdSourcePlacementId);
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialDismissed();
        }
        if (mRewardedMraidController != null) {
            mRewardedMraidController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity when there is no controller or the controller enables back;
        // otherwise the press is ignored.
        if (mRewardedMraidController == null || mRewardedMraidController.backButtonEnabled()) {
            super.onBackPressed();
        }
    }

    @Deprecated
    public RewardedMraidController getRewardedMraidController() {
        return mRewardedMraidController;
    }
}
