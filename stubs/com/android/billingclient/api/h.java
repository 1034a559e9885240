// Stand-in for Google Play Billing, which is not served here: a purchase (made only by tests).
package com.android.billingclient.api;

/**
 * Stores five purchase fields given separately and returns each unchanged; nothing checks them
 * against originalJson.
 */
public class h {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final boolean autoRenewing;
    private final String originalJson;

    public h(String orderId, String sku, long purchaseTime, boolean autoRenewing, String originalJson) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.autoRenewing = autoRenewing;
        this.originalJson = originalJson;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        return sku;
    }

    public long c() {
        return purchaseTime;
    }

    public boolean d() {
        return autoRenewing;
    }

    public String e() {
        return originalJson;
    }
}
