package google.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What the billing layer reports to the SDK: BillingController turns the billing client's updates
 * into these calls.
 */
public interface BillingProvider {

    void onBillingClientSetupFinished();

    /** Purchases from a purchase flow or from queryPurchases. */
    void onPurchasesSuccess(List<Purchase> purchaseList);

    /**
     * code is any billing response other than OK or USER_CANCELED, or OK when the list was null.
     */
    void onPurchasesFailed(int code);

    void onPurchasesCancel();

    /** result is the billing response code of the consumption. */
    void onConsumeFinished(String token, int result);
}
