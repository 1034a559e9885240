// Stand-in for Google Play Billing, which is not served here: the billing client that PurchaseManager calls.
// It answers unpaid: setup finishes OK with no purchases, a purchase flow answers BILLING_UNAVAILABLE (3),
// consuming answers ITEM_NOT_OWNED (8). Only a test's own call to addPurchaseForTest adds a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final List<h> testPurchases = new ArrayList<h>();

    private final i listener;
    private boolean ready;

    b(i listener) {
        this.listener = listener;
    }

    // For tests only: a purchase that queryPurchases then returns
    public static void addPurchaseForTest(h purchase) {
        testPurchases.add(purchase);
    }

    public static void clearPurchasesForTest() {
        testPurchases.clear();
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public static class Builder {
        private i listener;

        public Builder a(i listener) {
            this.listener = listener;
            return this;
        }

        public b a() {
            return new b(listener);
        }
    }

    public static class PurchasesResult {
        private final List<h> purchases;

        PurchasesResult(List<h> purchases) {
            this.purchases = purchases;
        }

        public List<h> a() {
            return purchases;
        }
    }

    // isReady
    public boolean a() {
        return ready;
    }

    // startConnection
    public void a(d setupListener) {
        ready = true;
        setupListener.a(0);
    }

    // queryPurchases
    public PurchasesResult a(String skuType) {
        return new PurchasesResult(new ArrayList<h>(testPurchases));
    }

    // consumeAsync
    public void a(String purchaseToken, f consumeListener) {
        consumeListener.a(8, purchaseToken);
    }

    // launchBillingFlow: nothing can be bought here
    public void a(Activity activity, e params) {
        listener.a(3, null);
    }

    // endConnection
    public void b() {
        ready = false;
    }
}
