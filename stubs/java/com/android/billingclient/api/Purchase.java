// Stand-in for Play Billing's purchase record (see BillingClient).
package com.android.billingclient.api;

/**
 * Built in this stub from package name, SKU and token, whereas Play Billing's Purchase parses
 * purchase JSON and a signature.
 */
public class Purchase {
    private final String packageName;
    private final String sku;
    private final String purchaseToken;

    public Purchase(String packageName, String sku, String purchaseToken) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
