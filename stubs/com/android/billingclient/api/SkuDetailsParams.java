// Stand-in for Google Play Billing's SkuDetailsParams: the product ids and type of a query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    final List<String> skus = new ArrayList<>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus.addAll(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * build() checks neither the type nor the product list, unlike Play Billing, which throws.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
