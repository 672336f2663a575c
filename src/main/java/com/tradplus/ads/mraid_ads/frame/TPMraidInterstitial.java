/*
 * Supplies an interstitial whose page is always the fixed HTML held in htmData, whatever the
 * server sends. The base class's loadInterstitial first calls extractExtral, which keeps the
 * serverExtras value under "placementId" in apId. It then calls preRenderHtml, which hands the
 * fixed page and apId to TPMraidActivity for pre-rendering. showInterstitial later starts
 * TPMraidActivity with that same page in portrait orientation. A load must therefore come before a
 * show for the activity to receive a placement id; otherwise it gets null.
 */
package com.tradplus.ads.mraid_ads.frame;

import com.tradplus.ads.common.CreativeOrientation;
import com.tradplus.ads.mobileads.CustomEventInterstitial;

import java.util.Map;

public class TPMraidInterstitial extends TPResponseBodyInterstitial {
    /**
     * Fixed page rendered by both preRenderHtml and showInterstitial. It is public and static and
     * not final, so every instance shares it, and reassigning it changes what all later loads and
     * shows display.
     */
    public static String htmData =
            "<!DOCTYPE html> <html> <head>  <!-- Adgroup is YOUR_ADGROUP_ID -->  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">  <style type='text/css'> .mp_center { position: fixed; top: 50%; left: 50%; margin-left: -196px !important; margin-top: -411px !important; } </style>  <script type=\"text/javascript\"> function mopubFinishLoad(){ setTimeout(function() { window.location = 'mopub://finishLoad'; }, 0); } </script>  <script type=\"text/javascript\"> function webviewDidClose(){ if (typeof webviewDidCloseHelper == 'function') { webviewDidCloseHelper(); } } function webviewDidAppear(){  if(typeof webviewDidAppearHelper == 'function') { webviewDidAppearHelper(); } } window.addEventListener(\"load\", function() { var links = document.getElementsByTagName('a'); for(var i=0; i < links.length; i++) { links[i].setAttribute('target','_blank'); } }, false);  </script>  </head> <body style=\"margin:0;padding:0;\"> <div id=\"player-YOUR_PLAYER_ID\"></div>\n" +
                    "<script>\n" +
                    "  (function () {\n" +
                    "    window.srAsyncInit = function () {\n" +
                    "      SR(\"player-YOUR_PLAYER_ID\", {\n" +
                    "        \"playerId\": \"YOUR_PLAYER_ID\",\n" +
                    "        \"apiKey\": \"YOUR_API_KEY\",\n" +
                    "        \"version\": \"1.0\",\n" +
                    "        \"macros\": {\n" +
                    "          \"rand\": Math.random().toString(),\n" +
                    "          \"ifa\": \"{{ifa}}\",\n" +
                    "          \"user_lon\": \"{{long}}\",\n" +
                    "          \"user_lat\": \"{{lat}}\",\n" +
                    "          \"app_category\": \"{{appToken}}\",\n" +
                    "          \"width\": \"250\",\n" +
                    "          \"height\": \"300\",\n" +
                    "          \"sub_id\": \"{{sub_id}}\"\n" +
                    "        }\n" +
                    "      }).then(eventsSR);\n" +
                    "    };\n" +
                    "\n" +
                    "    (function (d, s, id) {\n" +
                    "      var js, srjs = d.getElementsByTagName(s)[0];\n" +
                    "      if (d.getElementById(id)) { return; }\n" +
                    "      js = d.createElement(s); js.id = id;\n" +
                    "      js.src = \"https://sdk.streamrail.com/blade/sr.blade.js\";\n" +
                    "      srjs.parentNode.insertBefore(js, srjs);\n" +
                    "    }(document, \"script\", \"streamrail-jssdk\"));\n" +
                    "  })();\n" +
                    "\n" +
                    "  function eventsSR(player) {\n" +
                    "    if (!player.hasAds) {\n" +
                    "      if (window.top.Pw && typeof window.top.Pw.externalFailover === 'function') { window.top.Pw.externalFailover(); }\n" +
                    "    }\n" +
                    "    player.on('AdImpression', function () {\n" +
                    "      if (window.top.Pw && typeof window.top.Pw.externalFill === 'function') { window.top.Pw.externalFill(); }\n" +
                    "    });\n" +
                    "    player.on('AdError', function () {\n" +
                    "      if (window.top.Pw && typeof window.top.Pw.externalFailover === 'function') { window.top.Pw.externalFailover(); }\n" +
                    "    });\n" +
                    "  }\n" +
                    "</script> <script type=\"text/javascript\"> if (typeof htmlWillCallFinishLoad == \"undefined\" || !htmlWillCallFinishLoad) { if(typeof mopubFinishLoad == 'function') { window.onload = mopubFinishLoad; } }  if(typeof trackImpressionHelper == 'function') { trackImpressionHelper(); }  </script>  </body> </html>";

    /**
     * Placement id read by extractExtral and passed to TPMraidActivity by both preRenderHtml and
     * showInterstitial. It stays null until a load sees a non-null serverExtras, and is also null
     * when that map has no "placementId" key.
     */
    private String apId;
    @Override
    protected void extractExtral(Map<String, String> serverExtras) {
        // With a null map apId keeps its previous value, so a second load on the same instance
        // without extras reuses the last placement id.
        if (serverExtras != null) {
            apId = serverExtras.get("placementId");
        }
    }

    @Override
    protected void preRenderHtml(CustomEventInterstitialListener customEventInterstitialListener, String htmlData, String adsourceId) {
        // The htmlData and adsourceId arguments from the base class are not used here; the fixed
        // htmData and apId go to TPMraidActivity instead. mContext was set by the base class
        // before this call, and the listener is passed on unchanged.
        TPMraidActivity.preRenderHtml(this, mContext, customEventInterstitialListener,htmData,apId);
    }

    @Override
    public void showInterstitial() {
        // Orientation is always portrait; mContext is still null if show is called before any
        // load.
        TPMraidActivity.start(mContext, htmData, CreativeOrientation.PORTRAIT,apId);
    }
}
