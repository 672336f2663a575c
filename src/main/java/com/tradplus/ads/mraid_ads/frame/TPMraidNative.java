/*
 * Renders server-supplied HTML as an inline MRAID ad view of a set size and relays its events to
 * the ad view listener. loadAdView reads the size from localExtras and the HTML and ids from
 * serverExtras, and fails at once if there is no HTML. Otherwise it builds a TPMraidController,
 * sets a listener that maps controller events to listener calls, and fills the controller with the
 * HTML. When the web view is ready and the context is an Activity, a viewability session is
 * created. trackMpxAndThirdPartyImpressions later fires the appear script and starts that session,
 * and onInvalidate ends the session and destroys the controller.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mraid_ads.PlacementType;

import java.util.Map;

public class TPMraidNative extends CustomEventAdView {
    /**
     * Created in loadAdView only when HTML is present and null otherwise, which
     * trackMpxAndThirdPartyImpressions and onInvalidate both check.
     */
    private TPMraidController mController;
    private CustomEventAdViewListener mCEBListener;
    /**
     * Set only in the fill callback when the context is an Activity, and cleared again by
     * onInvalidate.
     */
    private ExternalViewabilitySessionManager mExternalViewabilitySessionManager;

    /**
     * adSId comes from the "adsource_Id" key and is passed to fillContent along with the HTML.
     */
    private String adSourceId, adSId;
    private String htmlContent;
    /**
     * Display density used in onLoaded to convert the dp size in mWidth and mHeight to pixels.
     */
    private float density;
    private String mLayoutName;
    /**
     * Ad size in dp, taken from localExtras or else the 320 by 250 default.
     */
    private double mWidth;
    private double mHeight;


    private String TAG = TPMraidNative.class.getSimpleName();
    /**
     * Not used in this class; loadAdView renders htmlContent from server extras.
     */
    private String hData =
            "<!DOCTYPE html> <html> <head>  <!-- Adgroup is YOUR_ADGROUP_ID -->  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">  <style> body { margin:0; padding:0; overflow:hidden; background:transparent; } </style> <script src=\"mraid.js\"></script>  <script type=\"text/javascript\"> function webviewDidAppear() { if (typeof trackImpressionHelper == 'function') { trackImpressionHelper(); } }  var handleViewableChangeHasFired = false; var handleViewableChange = function() { if (handleViewableChangeHasFired) { return; } if (mraid.isViewable() === 'true' || mraid.isViewable() === true) { handleViewableChangeHasFired = true; webviewDidAppear();  } }; mraid.addEventListener(mraid.EVENTS.READY, function (e) { mraid.addEventListener('viewableChange', handleViewableChange); handleViewableChange(); });  </script> </head> <body> <script type=\"text/javascript\">\n" +
                    "var dioParams = {\n" +
                    "   url: 'https://appsrv.display.io',\n" +
                    "   data: {\n" +
                    "       appId: 'YOUR_APP_ID',\n" +
                    "       placementId: 'YOUR_PLACEMENT_ID',\n" +
                    "   },\n" +
                    "   macros: {\n" +
                    "       lat: '0.0',\n" +
                    "       lon: '0.0',\n" +
                    "       deviceId: '00000000-0000-0000-0000-000000000000',\n" +
                    "       bundleId: 'com.example.app',\n" +
                    "       doNotTrack: '0',\n" +
                    "       requestId: 'YOUR_REQUEST_ID',\n" +
                    "       userAgent: 'Mozilla%2F5.0%20%28Linux%3B%20Android%209%3B%20Redmi%20Note%207%20Build%2FPKQ1.180904.001%3B%20wv%29%20AppleWebKit%2F537.36%20%28KHTML%2C%20like%20Gecko%29%20Version%2F4.0%20Chrome%2F85.0.4183.101%20Mobile%20Safari%2F537.36',\n" +
                    "       keywords: '',\n" +
                    "   }\n" +
                    "};\n" +
                    "</script>\n" +
                    "<img id=\"initjstag-beacon\" style=\"display:none;\" src=\"https://appsrv.display.io/imp?metric=initJs&placementId=YOUR_PLACEMENT_ID\"/>\n" +
                    "<script type=\"text/javascript\" src=\"https://cdn.display.io/js/preGlobalTag.js\"></script> </body> </html>";

    @Override
    protected void loadAdView(final Context context, CustomEventAdViewListener customEventImagesBannerListener, Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        Log.i(TAG, "loadAdView: ");
        // An empty or null map is skipped, so the size fields keep their earlier values, which
        // start at 0 and then fall back to the default below.
        if (localExtras != null && localExtras.size() > 0) {
            mLayoutName = (String) localExtras.get("com_mopub_ad_layout_name");
            mWidth = (int) localExtras.get("com_mopub_ad_width");
            mHeight = (int) localExtras.get("com_mopub_ad_height");
        }
        // The default applies only when both sides are zero or less; a width of 300 with a height
        // of 0 is kept as is.
        if (mWidth <= 0 && mHeight <= 0) {
            mWidth = 320;
            mHeight = 250;
        }
        // Absent keys leave the matching fields unchanged, so a later load without "html_data"
        // reuses the HTML from an earlier load on this instance.
        if (serverExtras != null && serverExtras.size() > 0) {
            if (serverExtras.containsKey("html_data")) {
                Log.i(TAG, "loadAdView: 000");
                htmlContent = serverExtras.get("html_data");
            }
            if (serverExtras.containsKey("adsource_placement_id")) {
                adSourceId = serverExtras.get("adsource_placement_id");
            }
            if (serverExtras.containsKey("adsource_Id")) {
                adSId = serverExtras.get("adsource_Id");
            }
        }

        this.mCEBListener = customEventImagesBannerListener;
        // Empty covers both a null and a zero-length string, and the failure is reported before
        // any controller is created.
        if (TextUtils.isEmpty(htmlContent)) {
            mCEBListener.onAdViewFailed(TradPlusErrorCode.JSTAG_CONTENT_INVALID);
            return;
        }

        density = context.getResources().getDisplayMetrics().density;
        mController = TPMraidContollerFactory.craete(context, PlacementType.INLINE);
        // The listener is set before fillContent so that load results reported by the controller
        // find a listener in place.
        mController.setMraidListener(new TPMraidController.MraidListener() {
            @Override
            public void onLoaded(View view) {
                Log.i(TAG, "onLoaded: ");
                if (mCEBListener != null) {
                    // Rounds dp to pixels: at density 2.0 a 320 by 250 ad gives (int) 640.5 = 640
                    // by (int) 500.5 = 500 pixels.
                    view.setLayoutParams(new FrameLayout.LayoutParams((int) (mWidth * density + 0.5), (int) (mHeight * density + 0.5)));
                    mCEBListener.onAdViewLoaded(view);
                }
            }

            @Override
            public void onFailedToLoad() {
                Log.i(TAG, "onFailedToLoad: ");
                if (mCEBListener != null) {
                    // A failed content load is reported as NO_FILL.
                    mCEBListener.onAdViewFailed(TradPlusErrorCode.NO_FILL);
                }
            }

            @Override
            public void onRenderProcessGone(TradPlusErrorCode error) {
                Log.i(TAG, "onRenderProcessGone: ");
                if (mCEBListener != null) {
                    mCEBListener.onAdViewFailed(error);
                }
            }

            @Override
            public void onExpand() {
                Log.i(TAG, "onExpand: ");
                Log.i("mraid", "onExpand: ");
                if (mCEBListener != null) {

                }
            }

            @Override
            public void onResize(boolean toOriginalSize) {
                Log.i(TAG, "onResize: ");

            }

            @Override
            public void onOpen() {
                Log.i(TAG, "onOpen: ");
                if (mCEBListener != null) {
                    // An MRAID open is reported to the listener as a click.
                    mCEBListener.onAdViewClicked();
                }
            }

            @Override
            public void onClose() {
                Log.i(TAG, "onClose: ");
                if (mCEBListener != null) {
                    // An MRAID close is reported to the listener as a collapse.
                    mCEBListener.onAdViewCollapsed();
                }
            }
        });

        mController.fillContent(htmlContent, adSId, new TPMraidController.MraidWebViewCacheListener() {
            @Override
            public void onReady(TPMraidWebView webView, ExternalViewabilitySessionManager externalViewabilitySessionManager) {
                // JavaScript is switched on for the web view the controller hands back.
                webView.getSettings().setJavaScriptEnabled(true);
                // Viewability is set up only for an Activity context. With any other context
                // mExternalViewabilitySessionManager stays null, and the impression path skips it.
                if (context instanceof Activity) {
                    mExternalViewabilitySessionManager = new ExternalViewabilitySessionManager(context);
                    mExternalViewabilitySessionManager.createDisplaySession(context, webView);
                }
            }
        });
    }

    @Override
    protected void trackMpxAndThirdPartyImpressions() {
        // The controller is null when loadAdView stopped on empty HTML or was never called, so
        // nothing has been rendered to track.
        if (mController == null) {
            return;
        }
        // send JS to fire webview appear event
        mController.loadJavascript(JavaScriptWebViewCallbacks.WEB_VIEW_DID_APPEAR.getJavascript());

        if (mCEBListener != null) {
            // The view is reported as expanded on impression, after the appear script has been
            // sent.
            mCEBListener.onAdViewExpanded();
        }

        if (mExternalViewabilitySessionManager != null) {
            // The controller holds the activity weakly, so it may already be gone, in which case
            // the deferred session is dropped.
            Activity activity = (Activity) mController.getWeakActivity().get();
            if (activity != null) {
                mExternalViewabilitySessionManager.startDeferredDisplaySession(activity);
            } else {
                Log.i(TAG, "trackMpxAndThirdPartyImpressions: Lost the activity for deferred Viewability tracking. Dropping session.");
            }
        }
    }

    @Override
    protected void onInvalidate() {
        Log.i(TAG, "onInvalidate: ");
        if (mExternalViewabilitySessionManager != null) {
            // Nulled after ending so that a second invalidate does not end the session twice.
            mExternalViewabilitySessionManager.endDisplaySession();
            mExternalViewabilitySessionManager = null;
        }

        if (mController != null) {
            // The listener is removed before destroy so that no callbacks reach mCEBListener from
            // a controller being torn down.
            mController.setMraidListener(null);
            mController.destroy();
        }
    }

}
