/*
 * Connects the Tapjoy SDK to the TradPlus interstitial-video adapter contract. loadInterstitial
 * reads the server and local extras and registers the caller's listener and reward parameters with
 * the shared TapjoyInterstitialCallbackRouter under placementId. If Tapjoy is already connected,
 * or the SDK key is already recorded as initialised, it calls load right away. Otherwise it
 * applies the privacy settings and connects, and calls load only after the connect succeeds. load
 * creates the TJPlacement, can attach auction data from a bidding payload, and requests content.
 * The two listener fields pass Tapjoy placement and video events back through router lookups, and
 * showInterstitial and isReadyInterstitial act on the placement that load created.
 */
package com.tradplus.ads.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlus;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listeners are not kept on the instance. Every callback fetches them from the router by placement
 * id or placement name, so a callback can only reach a listener that loadInterstitial registered
 * under that key.
 */
public class TapJoyInterstitialVideo extends CustomEventInterstitial {
    private String appId;
    private String payload;
    private String placementId;
    private String mVideoType;
    private String mCurrencyName;
    private String mAmount;
    private String mPassScan;
    private String mAdUnitId;
    private String mSdkKey;
    /**
     * Only load assigns this field. Until load has run it is null, so showInterstitial reports
     * SHOW_FAILED and isReadyInterstitial returns false.
     */
    private TJPlacement mPlacement;
    private TradPlusErrorCode tradPlusErrorCode;

    /**
     * loadInterstitial reads these same names as string literals and does not use these constants.
     */
    public final static String VIDEO_TYPE_KEY = "vedioType";//视频类型
    public final static String CURRENCY_NAME_KEY = "currencyName";
    public final static String AMOUNT_KEY = "amount";
    public final static String PASS_SCAN_KEY = "passScan";
    private WeakReference<Context> contextWeakReference;
    private long mAdLoadTimeStamp;
    private String mParams;
    private TapjoyInterstitialCallbackRouter tapjoyInterstitialCallbackRouter;
    private TJPlacement examplePlacement;

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        contextWeakReference = new WeakReference<>(context);
        tapjoyInterstitialCallbackRouter = TapjoyInterstitialCallbackRouter.getInstance();
        mAdLoadTimeStamp = System.currentTimeMillis();
        // Only the presence of appId and placementId is required. The other extras may be missing
        // and then stay null, including Sdk_Key, which is later passed to connect.
        if (!extrasAreValid(serverExtras)) {
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        appId = serverExtras.get("appId");
        placementId = serverExtras.get("placementId");
        mVideoType = serverExtras.get("vedioType");
        mCurrencyName = serverExtras.get("currencyName");
        mAmount = serverExtras.get("amount");
        mPassScan = serverExtras.get("passScan");
        mSdkKey = serverExtras.get("Sdk_Key");
        mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
        // A non-empty payload switches load to the bidding request. A missing key gives null,
        // which load treats as a normal load.
        payload = (String) localExtras.get("Bidding-Payload");
        mParams = serverExtras.toString();
        Hashtable<String, Object> connectHashtable = new Hashtable<String, Object>();
        connectHashtable.put("TJC_OPTION_USER_ID", "true");
        // This registration must come before connect or load. Every later callback resolves its
        // listener through the router, and onConnectFailure calls getListener without a null
        // check.
        tapjoyInterstitialCallbackRouter.addListener(placementId, customEventInterstitialListener);
        // The currency and amount are stored in the router so that onVideoComplete can read them
        // back by placementId.
        TapJoyPidRewardPara tapJoyPidRewardPara = new TapJoyPidRewardPara(mCurrencyName, mAmount);
        tapjoyInterstitialCallbackRouter.addPidListener(placementId, tapJoyPidRewardPara);
        // The SDK key is recorded only after a successful connect, so later loads with the same
        // key skip the connect path and its privacy and user-id setup.
        if (Tapjoy.isConnected() || AppKeyManager.getInstance().isInited(mSdkKey, AppKeyManager.AdType.INTERSTITIALVIDEO)) {
            load();
        } else {
            suportGDPR(context, localExtras);
            // The isEmpty check already rules out an empty string, so the length test adds nothing
            // beyond it.
            if (!TextUtils.isEmpty(TradPlus.getUserId()) && TradPlus.getUserId().length() > 0) {
                Tapjoy.setUserID(TradPlus.getUserId());
            }

            // The context is cast to Activity here, so on this path the caller must pass an
            // Activity or the cast throws.
            Tapjoy.setActivity((Activity) context);
            Tapjoy.connect((Activity) context,
                    mSdkKey,
                    connectHashtable,
                    new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            android.util.Log.d("TradPlus", "Tapjoy connect success，placementId is "+placementId);
                            // load runs before the key is recorded, so the request starts even
                            // when mSdkKey is empty and never gets recorded.
                            load();
                            if (!TextUtils.isEmpty(mSdkKey)) {
                                AppKeyManager.getInstance().addAppKey(mSdkKey, AppKeyManager.AdType.INTERSTITIALVIDEO);
                            }

                        }

                        @Override
                        public void onConnectFailure() {
                            android.util.Log.d("TradPlus", "Tapjoy connect call failed，placementId is "+placementId);
                            tradPlusErrorCode = TradPlusErrorCode.INIT_FAILED;
                            tradPlusErrorCode.setErrormessage("Tapjoy connect call failed");
                            tapjoyInterstitialCallbackRouter.getListener(placementId).onInterstitialFailed(tradPlusErrorCode);
                        }
                    });
        }

    }


    private void load() {
        // Each call creates a new placement and replaces the previous one. Its events go to the
        // two listener fields declared below.
        mPlacement = Tapjoy.getPlacement(placementId, placementListener);
        mPlacement.setVideoListener(placementVideoListener);
        if (TextUtils.isEmpty(payload)) {
            LogUtil.ownShow("normal load");
        } else {
            LogUtil.ownShow("bidding load");
            Map<String, String> auctionDataMap = new HashMap<String, String>();
            // The payload must be JSON holding the string fields id and ext_data. Both puts come
            // after both reads, so a parse failure or a missing field leaves the map empty. An
            // empty map is still passed to setAuctionData.
            try {
                JSONObject jsonObject = new JSONObject(payload);
                String id = jsonObject.getString("id");
                String extendDataBase64 = jsonObject.getString("ext_data");
                auctionDataMap.put("id", id);
                auctionDataMap.put("ext_data", extendDataBase64);
            } catch (Exception ignore) {
            }
            mPlacement.setAuctionData(auctionDataMap);
        }

        // The outcome arrives asynchronously in placementListener as onRequestSuccess,
        // onContentReady or onRequestFailure.
        mPlacement.requestContent();
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    private void suportGDPR(Context context, Map<String, Object> localExtras) {
        //  gdpr
        if (localExtras != null && localExtras.size() > 0) {
            TJPrivacyPolicy tjPrivacyPolicy = Tapjoy.getPrivacyPolicy();
            // GDPR is applied only when both keys are present. A gdpr_consent of 0 sends consent
            // "1", and any other integer sends "0". The values must be an Integer and a Boolean,
            // or the casts throw.
            if (localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")) {
                boolean consent=false;
                if (((int) localExtras.get("gdpr_consent")) == 0){
                    consent = true;
                }
                boolean isUe = (boolean) localExtras.get("isue");
                Log.i("gdpr", "suportGDPR: "+consent+":isUe:"+isUe);
                tjPrivacyPolicy.setSubjectToGDPR(isUe);
                tjPrivacyPolicy.setUserConsent(consent?"1":"0");
            }
            //  ccpa
            Log.i("TapJoyInterstitialVideo", "suportGDPR ccpa: "+localExtras.get("CCPA") + ":COPPA:" +localExtras.get("COPPA"));
            if (localExtras.containsKey("COPPA")) {
                // The COPPA value must be a Boolean. It is passed directly as the
                // below-consent-age flag.
                tjPrivacyPolicy.setBelowConsentAge((boolean) localExtras.get("COPPA"));
            }
            if (localExtras.containsKey("CCPA")) {
                // A CCPA value of true and a value of false each map to their own fixed US privacy
                // string.
                if ((boolean) localExtras.get("CCPA")) {
                    tjPrivacyPolicy.setUSPrivacy("1YYY");
                } else {
                    tjPrivacyPolicy.setUSPrivacy("1YNN");
                }
            }

        }
    }

    @Override
    protected void showInterstitial() {
        // The placement is shown without checking whether content is available. That check is done
        // by isReadyInterstitial.
        if (mPlacement != null) {
            mPlacement.showContent();
        } else {
            if (tapjoyInterstitialCallbackRouter.getListener(placementId) != null) {
                tapjoyInterstitialCallbackRouter.getListener(placementId).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }

        }
    }

    /**
     * Always check your {@link TJPlacement} to determine if there is content available to show.
     */
    @Override
    protected boolean isReadyInterstitial() {
        // The ad is ready only after load has created a placement and the SDK reports that its
        // content is available.
        if (mPlacement == null) {
            return false;
        } else {
            return mPlacement.isContentAvailable();
        }

    }

    /**
     * No router entry is removed and no placement is cleared here, so the registered listeners
     * stay in the router.
     */
    @Override
    protected void onInvalidate() {
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Only the presence of the keys is checked, so empty or null values still pass.
        return (serverExtras.containsKey("appId"))
                && (serverExtras.containsKey("placementId"));
    }

    TJPlacementVideoListener placementVideoListener = new TJPlacementVideoListener() {

        @Override
        public void onVideoComplete(TJPlacement placement) {
            android.util.Log.d("TradPlus", "Tapjoy rewardedvideo ad onVideoComplete，the placementId is "+placementId);

            // A reward is reported only when both currency and amount are non-null. The amount
            // is parsed as an int, for example "10" gives 10; a non-integer amount gives 0.
            if (null != tapjoyInterstitialCallbackRouter.getTapJoyPidRewardPara(placementId).getCurrency()
                    && null != tapjoyInterstitialCallbackRouter.getTapJoyPidRewardPara(placementId).getAmount()) {

                String currency = tapjoyInterstitialCallbackRouter.getTapJoyPidRewardPara(placementId).getCurrency();
                String amount = tapjoyInterstitialCallbackRouter.getTapJoyPidRewardPara(placementId).getAmount();
                int rewardAmount = 0;
                try {
                    rewardAmount = Integer.parseInt(amount);
                } catch (NumberFormatException e) {
                }
                // This call has no null check on the listener, unlike the other callbacks in this
                // file.
                tapjoyInterstitialCallbackRouter.getListener(placementId).onInterstitialRewarded(currency, rewardAmount);
            }
            // The balance query's result is discarded, because both of its callbacks are empty.
            Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                @Override
                public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                }

                @Override
                public void onGetCurrencyBalanceResponseFailure(String error) {
                }
            });
        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String error) {
            // Video errors are only logged and do not reach any listener.
            android.util.Log.d("TradPlus", "TJPlacement:" + tjPlacement.getName() + " , Error :" + error);
        }

        @Override
        public void onVideoStart(TJPlacement placement) {
            android.util.Log.d("TradPlus", "Showing TJPlacement interstitial ad, the TJPlacement is " + placement.getName());
            // The router key here is placement.getName(). The lookup matches only when the SDK
            // reports the same name that load passed as placementId.
            if (tapjoyInterstitialCallbackRouter.getListener(placement.getName()) != null) {
                tapjoyInterstitialCallbackRouter.getListener(placement.getName()).onInterstitialShown();
            }
        }
    };
    TJPlacementListener placementListener = new TJPlacementListener() {

        // Purchase and reward action requests are ignored. The reward is reported from
        // onVideoComplete instead.
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        }

        public void onContentShow(TJPlacement placement) {
        }

        public void onRequestSuccess(TJPlacement placement) {
            // A successful request with no content is reported as NETWORK_NO_FILL. When content is
            // available, the loaded callback comes from onContentReady instead.
            if (!placement.isContentAvailable()) {
                android.util.Log.d("TradPlus", "Tapjoy request call failed，the placementId is "+placementId);
                if (tapjoyInterstitialCallbackRouter.getListener(placement.getName()) != null) {
                    tapjoyInterstitialCallbackRouter.getListener(placement.getName()).onInterstitialFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                }
            }
        }

        public void onRequestFailure(TJPlacement placement, TJError error) {
            android.util.Log.d("TradPlus", "Tapjoy request call failed，the placementId is "+placementId);
            if (tapjoyInterstitialCallbackRouter.getListener(placement.getName()) != null) {
                // The Tapjoy error is converted by TapjoyErrorUtil, with NETWORK_NO_FILL as the
                // base code.
                tapjoyInterstitialCallbackRouter.getListener(placement.getName()).onInterstitialFailed(TapjoyErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL, error));
            }
        }

        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {

        }

        public void onContentReady(TJPlacement placement) {
            android.util.Log.d("TradPlus", "Tapjoy rewardedvideo ad loaded successfully，the placementId is "+placementId);
            if (tapjoyInterstitialCallbackRouter.getListener(placement.getName()) != null) {
                // This is the only place that reports a successful load to the registered
                // listener.
                tapjoyInterstitialCallbackRouter.getListener(placement.getName()).onInterstitialLoaded();
            }
        }

        public void onContentDismiss(TJPlacement placement) {
            android.util.Log.d("TradPlus", "Tapjoy rewardedvideo ad closed，the placementId is "+placementId);
            if (tapjoyInterstitialCallbackRouter.getListener(placement.getName()) != null) {
                // Dismissal is forwarded through a name-keyed lookup, like the other placement
                // events.
                tapjoyInterstitialCallbackRouter.getListener(placement.getName()).onInterstitialDismissed();
            }
        }

        public void onClick(TJPlacement placement) {
            android.util.Log.d("TradPlus", "Tapjoy rewardedvideo ad clicked，the placementId is "+placementId);
            if (tapjoyInterstitialCallbackRouter.getListener(placement.getName()) != null) {
                tapjoyInterstitialCallbackRouter.getListener(placement.getName()).onInterstitialClicked();
            }
        }
    };

}
