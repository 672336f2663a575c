/*
 * Adapts BillingManager's listener interface onto a BillingProvider. A BillingManager is built
 * with getUpdateListener(), and its setup, consume and purchase callbacks are forwarded to the
 * provider, with purchase updates sorted into three outcomes.
 */
package google.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Turns BillingManager's updates into BillingProvider calls: purchases on success, a cancel when
 * the user backed out, a failure with the response code otherwise.
 */
public class BillingController {
    private final BillingProvider mProvider;
    /**
     * One listener per controller, so getUpdateListener returns the same object every time.
     */
    private final UpdateListener mUpdateListener = new UpdateListener();

    public BillingController(BillingProvider provider) {
        this.mProvider = provider;
    }

    public BillingManager.BillingUpdatesListener getUpdateListener() {
        return mUpdateListener;
    }

    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            mProvider.onBillingClientSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            mProvider.onConsumeFinished(token, result);
        }

        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
            // OK with a null purchase list matches neither of the first two branches, so it
            // reaches onPurchasesFailed with the OK code.
            if (resultCode == BillingResponseCode.OK && purchases != null) {
                mProvider.onPurchasesSuccess(purchases);
            } else if (resultCode == BillingResponseCode.USER_CANCELED) {
                mProvider.onPurchasesCancel();
            } else {
                mProvider.onPurchasesFailed(resultCode);
            }
        }
    }
}
