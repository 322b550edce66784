/*
 * Plain stand-in for the Google Play Billing library (com.android.billingclient.api, not served
 * here): the product query.
 */
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {

    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static final class Builder {

        private List<String> skusList;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        /**
         * The type is ignored here; the library uses it to choose in-app or subscription products.
         */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
