// Stand-in for Play Billing's BillingFlowParams: the product to buy and, for a subscription change, the old purchase token.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final SubscriptionUpdateParams updateParams;

    private BillingFlowParams(SkuDetails skuDetails, SubscriptionUpdateParams updateParams) {
        this.skuDetails = skuDetails; this.updateParams = updateParams;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private SkuDetails skuDetails;
        private SubscriptionUpdateParams updateParams;

        public Builder setSkuDetails(SkuDetails skuDetails) { this.skuDetails = skuDetails; return this; }
        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams p) { this.updateParams = p; return this; }
        /**
         * This builds with no SkuDetails set, unlike Play Billing 4, which throws
         * IllegalArgumentException; launchBillingFlow then answers ITEM_UNAVAILABLE.
         */
        public BillingFlowParams build() { return new BillingFlowParams(skuDetails, updateParams); }
    }

    public static class SubscriptionUpdateParams {
        final String oldToken;

        private SubscriptionUpdateParams(String oldToken) { this.oldToken = oldToken; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private String oldToken;

            public Builder setOldSkuPurchaseToken(String token) { this.oldToken = token; return this; }
            public SubscriptionUpdateParams build() { return new SubscriptionUpdateParams(oldToken); }
        }
    }
}
