// Stand-in for Google Play Billing, which is not served here: the billing setup listener.
package com.android.billingclient.api;

public interface d {
    // onBillingServiceDisconnected
    void a();

    // onBillingSetupFinished
    void a(int responseCode);
}
