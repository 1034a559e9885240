// Stand-in for Google Play Billing, which is not served here: the purchase flow parameters.
package com.android.billingclient.api;

public class e {
    String sku;
    String skuType;

    public static Builder h() {
        return new Builder();
    }

    public static class Builder {
        private final e params = new e();

        public Builder b(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public Builder a(String sku) {
            params.sku = sku;
            return this;
        }

        public e a() {
            return params;
        }
    }
}
