package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's purchase flow parameters (see BillingClient): the SKU to buy and, for a
 * subscription change, the old SKU, its purchase token and the proration mode.
 */
public final class BillingFlowParams {
    final SkuDetails skuDetails;
    final String oldSku;
    final String oldPurchaseToken;
    final int prorationMode;

    private BillingFlowParams(Builder builder) {
        skuDetails = builder.skuDetails;
        oldSku = builder.oldSku;
        oldPurchaseToken = builder.oldPurchaseToken;
        prorationMode = builder.prorationMode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String oldSku;
        private String oldPurchaseToken;
        private int prorationMode;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            this.oldSku = oldSku;
            this.oldPurchaseToken = purchaseToken;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int prorationMode) {
            this.prorationMode = prorationMode;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
