// Stand-in for Google Play Billing's SkuDetails: one product of the stand-in store's catalogue.
package com.android.billingclient.api;

import java.util.Locale;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String title;

    SkuDetails(String sku, String type, long priceAmountMicros, String title) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This gives the title, because the stub has no separate description.
     */
    public String getDescription() {
        return title;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * The currency is always USD here, while Play gives the currency of the user's store.
     */
    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getPrice() {
        return String.format(Locale.US, "$%.2f", priceAmountMicros / 1000000.0);
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + type + " " + getPrice() + " " + title;
    }
}
