// Stand-in for the Play Billing library 3.x API (not served here): which purchase to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // Accepts a null token, whereas the Play Billing library's build rejects one.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
