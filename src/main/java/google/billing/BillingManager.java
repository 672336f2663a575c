/*
 * Wraps a Play Billing client for one activity and reports to a BillingUpdatesListener. Every
 * public request is wrapped in a Runnable and handed to executeServiceRequest, which runs it at
 * once while mConnected is true, or else starts a new connection with the request as its
 * on-connected step. Purchase flow results come back through onPurchasesUpdated, because the
 * manager itself is the client's purchases listener. Consume results go through onConsumeFinished.
 * destroy ends a ready connection and drops the client.
 */
package google.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing for the SDK: connects the billing client at creation, and runs each request
 * once the client is connected (reconnecting when it is not).
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mListener;
    private BillingClient mBillingClient;
    /**
     * Set on an OK setup and cleared on disconnect; executeServiceRequest reads it to choose
     * between running now and reconnecting. A setup that is not OK leaves it unchanged.
     */
    private boolean mConnected;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        // The client is built with this object as its purchases listener, so purchase flow results
        // arrive in onPurchasesUpdated below.
        this.mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mListener.onBillingClientSetupFinished();
            }
        });
    }

    private void startServiceConnection(final Runnable onConnected) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "setup finished: " + billingResult.getResponseCode());
                // Only an OK response runs the pending step. On any other code the step is not
                // run, and the listener hears nothing.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mConnected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable request) {
        if (mConnected) {
            request.run();
        } else {
            // While not connected, each request starts its own connection attempt and runs only
            // when that attempt finishes OK. So two requests made before setup lead to two
            // startConnection calls.
            startServiceConnection(request);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "purchases updated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // Passes on the raw response code and list; the list may be null, and the listener decides
        // what that means.
        mListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    /**
     * Reports the account's in-app and subscription purchases together, when there are any.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                // In-app purchases are gathered first, then subscriptions. A type whose query is
                // not OK, or has no list, adds nothing.
                for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(type);
                    if (result.getResponseCode() == BillingResponseCode.OK && result.getPurchasesList() != null) {
                        purchases.addAll(result.getPurchasesList());
                    }
                }
                Log.d(TAG, "query purchases: " + purchases.size());
                // An empty combined list reports nothing at all, not even a failure. A non-empty
                // one goes to the listener as OK, the same path a purchase flow takes.
                if (!purchases.isEmpty()) {
                    mListener.onPurchasesUpdated(BillingResponseCode.OK, purchases);
                }
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                // The token handed to the listener is the one the client returns in its callback.
                mBillingClient.consumeAsync(params, (billingResult, token) ->
                        mListener.onConsumeFinished(token, billingResult.getResponseCode()));
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                // Acknowledgement only logs its response code; no listener is told.
                mBillingClient.acknowledgePurchase(params, billingResult ->
                        Log.d(TAG, "acknowledge " + purchaseToken + ": " + billingResult.getResponseCode()));
            }
        });
    }

    public void destroy() {
        // The client is ended and cleared only when it reports ready; a client that is not ready
        // is kept as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
