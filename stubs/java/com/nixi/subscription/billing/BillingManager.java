// Stand-in for the Play Billing wrapper and the store behind it (billing services are not rebuilt).
// The store answers unpaid: setup finishes, it knows no product details, a restore finds no
// purchase and a purchase fails. Only test code changes that, through paid, products and owned,
// or makes the store unreachable through available.
package com.nixi.subscription.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingManager {
    public static boolean paid = false;
    public static boolean available = true;
    public static final List<SkuDetails> products = new ArrayList<>();
    public static final List<Purchase> owned = new ArrayList<>();

    private static final int BILLING_UNAVAILABLE = 3;
    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchasesCancelled();

        void onBillingConnectedFailed(int responseCode);
    }

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        post(() -> {
            if (!available) {
                listener.onBillingConnectedFailed(BILLING_UNAVAILABLE);
                return;
            }
            listener.onBillingClientSetupFinished();
            listener.onPurchasesUpdated(new ArrayList<>(paid ? owned : Collections.emptyList()));
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (SkuDetails product : products) {
            if (skuList.contains(product.getSku())) {
                details.add(product);
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(0, details));
    }

    public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String billingType) {
        initiatePurchaseFlow(skuId, billingType);
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        List<Purchase> bought = new ArrayList<>();
        if (paid && skuId != null) {
            Purchase purchase = new Purchase(activity.getPackageName(), skuId, UUID.randomUUID().toString());
            owned.add(purchase);
            bought.add(purchase);
        }
        post(() -> listener.onPurchasesUpdated(bought));
    }

    public void destroy() {
        destroyed = true;
    }

    private void post(Runnable callback) {
        handler.post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
