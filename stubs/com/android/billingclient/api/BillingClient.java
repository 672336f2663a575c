// Stand-in for Google Play Billing's client: products come from catalogue.txt, and no payment is taken.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The purchase flow ends unpaid (BILLING_UNAVAILABLE), or cancelled after cancelNextPurchase(); it
 * delivers a purchase only after a test's own deliverNextPurchase(). Answers come on the main
 * thread. The store account (owned purchases, issued tokens, consumed and acknowledged tokens) is
 * kept for the process, as the device keeps it across restarts of the app.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> CATALOGUE = loadCatalogue();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Set<String> issued = new HashSet<>();
    /** The tokens consumed and acknowledged, in order. */
    public static final List<String> consumed = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> acknowledged = Collections.synchronizedList(new ArrayList<>());
    private static String nextFlowEnd;
    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here, and build() checks nothing. Play Billing's build() throws when
         * the listener is missing or pending purchases were never enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** A test's own call: the next purchase flow delivers a purchase of its product. */
    public static synchronized void deliverNextPurchase() {
        nextFlowEnd = "deliver";
    }

    /** A test's own call: the user cancels the next purchase flow. */
    public static synchronized void cancelNextPurchase() {
        nextFlowEnd = "cancel";
    }

    /** A test's own call: the account holds an unacknowledged purchase of the product, bought earlier. */
    public static synchronized Purchase own(String packageName, String sku) {
        Purchase purchase = new Purchase("GPA.local-" + (++orders), packageName, sku, "token-" + UUID.randomUUID());
        owned.put(purchase.getPurchaseToken(), purchase);
        issued.add(purchase.getPurchaseToken());
        System.out.println("[billing] the account owns " + sku + " (" + purchase.getPurchaseToken() + ")");
        return purchase;
    }

    /** Whether this store issued the purchase token (the stand-in server verifies with it). */
    public static synchronized boolean isIssued(String purchaseToken) {
        return issued.contains(purchaseToken);
    }

    /** Forgets the account: owned purchases, tokens, records and the next flow's end. */
    public static synchronized void reset() {
        owned.clear();
        issued.clear();
        consumed.clear();
        acknowledged.clear();
        nextFlowEnd = null;
    }

    /**
     * The connection always succeeds on the main thread's next turn, and
     * onBillingServiceDisconnected is never called. The real service can fail to connect or drop
     * later.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        System.out.println("[billing] connect");
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        System.out.println("[billing] end connection");
        ready = false;
    }

    /**
     * This method and the ones below never check isReady(). Play Billing answers
     * SERVICE_DISCONNECTED when the client is not connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = CATALOGUE.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        System.out.println("[billing] query " + params.type + " products " + params.skus + ": " + found.size() + " found");
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        final String end;
        synchronized (BillingClient.class) {
            end = nextFlowEnd;
            nextFlowEnd = null;
        }
        if ("deliver".equals(end)) {
            final Purchase purchase = own(context.getPackageName(), sku);
            System.out.println("[billing] purchase flow for " + sku + ": delivered " + purchase.getOrderId());
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } else if ("cancel".equals(end)) {
            System.out.println("[billing] purchase flow for " + sku + ": cancelled");
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null));
        } else {
            System.out.println("[billing] purchase flow for " + sku + ": unpaid");
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no payment is taken here"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                SkuDetails details = CATALOGUE.get(purchase.getSku());
                if (details != null && details.getType().equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        System.out.println("[billing] query " + skuType + " purchases: " + list.size());
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final int code;
        synchronized (BillingClient.class) {
            code = owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            if (code == BillingResponseCode.OK) {
                consumed.add(token);
            }
        }
        System.out.println("[billing] consume " + token + ": " + (code == BillingResponseCode.OK ? "consumed" : "not owned"));
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(code, ""), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        String token = params.purchaseToken;
        final int code;
        synchronized (BillingClient.class) {
            Purchase purchase = owned.get(token);
            code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            if (purchase != null) {
                purchase.acknowledged = true;
                acknowledged.add(token);
            }
        }
        System.out.println("[billing] acknowledge " + token + ": " + (code == BillingResponseCode.OK ? "acknowledged" : "not owned"));
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code, "")));
    }

    private static Map<String, SkuDetails> loadCatalogue() {
        Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", 4);
                long micros = Math.round(Double.parseDouble(f[2]) * 1000000);
                catalogue.put(f[0], new SkuDetails(f[0], f[1], micros, f[3]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalogue;
    }
}
