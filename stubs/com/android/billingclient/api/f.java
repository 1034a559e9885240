// Stand-in for Google Play Billing, which is not served here: the consume listener.
package com.android.billingclient.api;

public interface f {
    // onConsumeResponse
    void a(int responseCode, String purchaseToken);
}
