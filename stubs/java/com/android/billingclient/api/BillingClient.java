// Stand-in for the Play Billing library at the API this app calls (billing 4.0.0+ lacks
// Purchase.getSku()); see com.nixi.subscription.billing.BillingManager.
package com.android.billingclient.api;

public class BillingClient {
    public static final class SkuType {
        public static final String SUBS = "subs";
    }
}
