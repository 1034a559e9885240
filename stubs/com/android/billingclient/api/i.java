// Stand-in for Google Play Billing, which is not served here: the purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface i {
    // onPurchasesUpdated
    void a(int responseCode, List<h> purchases);
}
