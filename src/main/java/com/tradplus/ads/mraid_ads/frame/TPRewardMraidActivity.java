/*
 * Hosts a rewarded MRAID ad in an activity that shares state with the pre-render step through
 * static fields. A caller first runs preRenderHtml, which stores the listener and the HTML body
 * statically and hands off to the inherited pre-render overload; start then launches the activity.
 * getAdView builds a RewardedMraidController from the stored HTML and returns its container. It
 * wires the controller's MRAID events to finishing the activity, click reporting and the appear
 * and close scripts. Lifecycle callbacks forward pause, resume and destroy to that controller and
 * report shown and dismissed to the stored listener.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.common.util.Intents;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mraid_ads.PlacementType;

public class TPRewardMraidActivity extends TPMraidActivity {
    /**
     * Static, so it is set by preRenderHtml before any activity exists and is read by whichever
     * instance runs next; each later pre-render overwrites it.
     */
    private static CustomEventInterstitial.CustomEventInterstitialListener mCEIListener;
    /**
     * HTML body that getAdView renders; if it is null or empty, the activity finishes at once.
     */
    private static String mHtmlData;
    /**
     * Stays null until getAdView builds it, which is why every lifecycle method checks for null
     * first.
     */
    private RewardedMraidController mRewardedMraidController;

    /**
     * The three checks run before either static field is written; htmlData is not checked here, so
     * it may be stored as null.
     */
    public static void preRenderHtml(final TPResponseBodyInterstitial baseInterstitial, final Context context, final String htmlData,
                                     final CustomEventInterstitial.CustomEventInterstitialListener listener, final int timeout) {
        Preconditions.checkNotNull(baseInterstitial);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listener);

        mCEIListener = listener;
        mHtmlData = htmlData;

        // This pre-render controller gets the caller's timeout, while the controller built in
        // getAdView always uses 30.
        preRenderHtml(baseInterstitial, listener, htmlData, new TPMraidWebView(context),
                new RewardedMraidController(context, PlacementType.INTERSTITIAL, timeout));
    }

    public static void start(final Context context, String htmlData, int timeout, boolean clickToClose) {
        final Intent intent = createIntent(context, htmlData, timeout, clickToClose);
        // Any exception from the launch is caught and only logged, so the caller gets no failure
        // signal.
        try {
            Intents.startActivity(context, intent);
        } catch (Exception e) {
            Log.d("RewardedMraidActivity", "RewardedMraidActivity.class not found. Did you declare " +
                    "RewardedMraidActivity in your manifest?");
        }
    }

    protected static Intent createIntent(final Context context, String htmlData, int timeout, boolean clickToClose) {
        // The intent names only the activity class; the activity takes its HTML from the static
        // field, not from intent extras.
        return new Intent(context, TPRewardMraidActivity.class);
    }

    @Override
    public View getAdView() {
        // TextUtils.isEmpty covers both null and "". finish() does not end this method, so a blank
        // placeholder View is still returned.
        if (TextUtils.isEmpty(mHtmlData)) {
            Log.i("mraid", "getAdView: RewardedMraidActivity received a null HTML body. Finishing the activity.");
            finish();
            return new View(this);
        }
        mRewardedMraidController = new RewardedMraidController(this, PlacementType.INTERSTITIAL, 30);
        mRewardedMraidController.setMraidListener(new TPMraidController.MraidListener() {
            @Override
            public void onLoaded(View view) {
                // Tells the page it has appeared once its content has loaded.
                mRewardedMraidController.loadJavascript(JavaScriptWebViewCallbacks.WEB_VIEW_DID_APPEAR.getJavascript());
            }

            @Override
            public void onFailedToLoad() {
                Log.i("mraid", "onFailedToLoad: RewardedMraidActivity failed to load. Finishing the activity");
                finish();
            }

            @Override
            public void onRenderProcessGone(TradPlusErrorCode tradPlusErrorCode) {
                Log.i("mraid", "Finishing the activity due to a problem: " + tradPlusErrorCode);
                finish();
            }

            @Override
            public void onClose() {
                // The close script is sent before finish(), while the controller still exists; it
                // is destroyed only later, in onDestroy.
                mRewardedMraidController.loadJavascript(JavaScriptWebViewCallbacks.WEB_VIEW_DID_CLOSE.getJavascript());
                finish();
            }

            @Override
            public void onOpen() {
                // An MRAID open is reported to the listener as a click, and the playable close
                // button is then shown.
                if (mCEIListener != null) {
                    mCEIListener.onInterstitialClicked();
                }
                mRewardedMraidController.showPlayableCloseButton();
            }

            @Override
            public void onExpand() {

            }

            @Override
            public void onResize(boolean toOriginalSize) {

            }
        });
        mRewardedMraidController.fillContent(mHtmlData);
        mRewardedMraidController.onShow(this);

        Log.i("RewardedMraidActivity", "getAdView: " + mRewardedMraidController.getAdContainer().getClass().getName());
        return mRewardedMraidController.getAdContainer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fires on every onCreate, including when the activity is recreated after a
        // configuration change.
        if (mCEIListener != null) {
            mCEIListener.onInterstitialShown();
        }
        // The controller is attached to the closeable layout only if getAdView has already built
        // it.
        if (mRewardedMraidController != null) {
            mRewardedMraidController.create(this, getCloseableLayout());
        }
    }

    @Override
    protected void onPause() {
        // The controller is paused before the activity's own pause step, and onResume resumes it
        // after the activity's resume step.
        if (mRewardedMraidController != null) {
            mRewardedMraidController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRewardedMraidController != null) {
            mRewardedMraidController.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down first and dismissal is reported after. The static listener
        // is not cleared, so it stays set after the activity ends.
        if (mRewardedMraidController != null) {
            mRewardedMraidController.destroy();
        }
        if (mCEIListener != null) {
            mCEIListener.onInterstitialDismissed();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is honoured when there is no controller or when the controller allows it; otherwise
        // the press is ignored.
        if (mRewardedMraidController == null || mRewardedMraidController.backButtonEnabled()) {
            super.onBackPressed();
        }
    }

    @Deprecated
    public RewardedMraidController getRewardedMraidController() {
        return mRewardedMraidController;
    }
}
