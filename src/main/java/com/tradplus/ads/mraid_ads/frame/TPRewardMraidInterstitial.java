/*
 * Adapts the MRAID interstitial base class so its ad is shown in TPRewardMraidActivity.
 * preRenderHtml runs the parent's step, then the activity's static pre-render with a timeout of
 * 30. That static call stores the listener and the HTML the activity later displays.
 * showInterstitial runs the parent's step and then launches the activity, so the pre-render must
 * come first or the activity has no content and finishes. Loading and invalidation only delegate
 * to the parent.
 */
package com.tradplus.ads.mraid_ads.frame;

import android.content.Context;

import com.tradplus.ads.mobileads.CustomEventInterstitial;

import java.util.Map;

public class TPRewardMraidInterstitial extends TPMraidInterstitial {
    /**
     * Fixed HTML page handed to start as the show body. It defines hook functions for finish-load,
     * web view appear and web view close, and makes every link open in a new target once the page
     * loads. It sets aside two helper functions before the ad tag runs and registers tag settings
     * keyed by a per-page counter. It then loads an external ad tag script and calls the
     * finish-load hook on window load, unless the page has declared that it will call the hook
     * itself.
     */
    String showHtmlData=" <!DOCTYPE html> <html> <head>  <!-- Adgroup is e6f6a08dcf9e4189a3f43233e6dd1659 -->  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">  <style type='text/css'> .mp_center { position: fixed; top: 50%; left: 50%; margin-left: -196px !important; margin-top: -411px !important; } </style>  <script type=\"text/javascript\"> function mopubFinishLoad(){ setTimeout(function() { window.location = 'mopub://finishLoad'; }, 0); } </script>  <script type=\"text/javascript\"> function webviewDidClose(){ if (typeof webviewDidCloseHelper == 'function') { webviewDidCloseHelper(); } } function webviewDidAppear(){  if(typeof trackImpressionHelper == 'function') { trackImpressionHelper(); }  if(typeof webviewDidAppearHelper == 'function') { webviewDidAppearHelper(); } } window.addEventListener(\"load\", function() { var links = document.getElementsByTagName('a'); for(var i=0; i < links.length; i++) { links[i].setAttribute('target','_blank'); } }, false);  </script>  </head> <body style=\"margin:0;padding:0;\">" +
            " <script>\n" +
            "  var trackImpressionHelperResume = window.trackImpressionHelper;\n" +
            "  window.trackImpressionHelper = null;\n" +
            "  var mopubFinishLoadResume = window.mopubFinishLoad;\n" +
            "  window.mopubFinishLoad = null;\n" +
            "</script>\n" +
            "<script class=\"pn-ad-tag\" type=\"text/javascript\">\n" +
            "  (function () {\n" +
            "    window.PnTagCount = window.PnTagCount || 0;\n" +
            "    var appToken = 'YOUR_APP_TOKEN';\n" +
            "    var currentScript = document.currentScript || document.querySelectorAll('.pn-ad-tag')[0];\n" +
            "    currentScript.className = '';\n" +
            "    currentScript.id = 'pn-ad-tag-' + appToken + '-' + window.PnTagCount;\n" +
            "    window.PnTagSettings = window.PnTagSettings || {};\n" +
            "    window.PnTagSettings[appToken + '-' + window.PnTagCount] = {\n" +
            "      click_macro: 'https://ads.mopub.com/m/aclk?appid=&cid=6824daaacc604c25990b746d7d928282&city=Sampletown&ckv=2&country_code=CN&cppck=8237C¤t_consent_status=explicit_yes&dev=Redmi%20Note%207&exclude_adgroups=e6f6a08dcf9e4189a3f43233e6dd1659&gdpr_applies=1&id=418882b24d06401d8450fa48370ef33d&is_mraid=0&os=Android&osv=9.0.0&priority=11&req=4bd3f9440c24429288f210cc6c6530ce_0029bd820080d4d1&reqt=1597127874.0&rev=0&udid=ifa%3A00000000-0000-0000-0000-000000000000&video_type=&r=',\n" +
            "      apiParams: {\n" +
            "          \"device_id\": '00000000-0000-0000-0000-000000000000',\n" +
            "          \"lat\": '0.0000',\n" +
            "          \"long\": '0.0000',\n" +
            "          \"bundleid\": 'com.example.sampleapp'\n" +
            "      },\n" +
            "      passback: '<scr' + 'ipt type=\"text/javascript\" charset=\"utf-8\">loaded=true;' +\n" +
            "        'window.location=\"mopub://failLoad\";</scr' + 'ipt>'\n" +
            "    };\n" +
            "    ++window.PnTagCount;\n" +
            "  })();\n" +
            "</script>\n" +
            "<script type=\"text/javascript\" src=\"https://cdn.pubnative.net/adtags/1746623/743714/adtag-latest.js\"></script> <script type=\"text/javascript\"> if (typeof htmlWillCallFinishLoad == \"undefined\" || !htmlWillCallFinishLoad) { if(typeof mopubFinishLoad == 'function') { window.onload = mopubFinishLoad; } }  </script>  </body> </html>";
    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        super.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
    }

    @Override
    protected void preRenderHtml(CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, String htmlData, String adsourceId) {
        super.preRenderHtml(customEventInterstitialListener, htmlData, adsourceId);
        // Runs after the parent, so both pre-render steps see the same listener and HTML; the
        // static call replaces any HTML stored by an earlier load.
        TPRewardMraidActivity.preRenderHtml(this, mContext, htmlData,
                customEventInterstitialListener, 30);
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        // The activity shows the HTML stored by the last pre-render, because createIntent puts
        // none of these arguments into the intent.
        TPRewardMraidActivity.start(mContext, showHtmlData, 30, false);
    }

    @Override
    protected void onInvalidate() {
        super.onInvalidate();
    }
    /**
     * Adds an MRAID completion callback to the standard interstitial listener events.
     */
    public interface RewardedMraidInterstitialListener extends CustomEventInterstitial.CustomEventInterstitialListener {
        void onMraidComplete();
    }
}
