// Stand-in for Google Play Billing (not served here, and no store to pay): it answers unpaid.
// Nothing is owned and a purchase flow ends with BILLING_UNAVAILABLE; only a test's own call to
// setPurchasedForTesting() can record a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private final SharedPreferences owned;

    private BillingClient(Context context) {
        // Ownership lives in this app's own preferences file, so it lasts only as long as the
        // app's data. Google Play, by contrast, keeps purchases with the user's account.
        owned = context.getApplicationContext().getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE);
    }

    public static BillingClient newInstance(Context context) {
        return new BillingClient(context);
    }

    /** Whether the product is owned. */
    public boolean isPurchased(String productId) {
        return owned.getBoolean(productId, false);
    }

    /** Starts buying a product: there is no store here, so nothing is bought. */
    public int launchBillingFlow(Activity activity, String productId) {
        return BILLING_UNAVAILABLE;
    }

    /** For tests only: records (or drops) a purchase. */
    public static void setPurchasedForTesting(Context context, String productId, boolean purchased) {
        new BillingClient(context).owned.edit().putBoolean(productId, purchased).commit();
    }
}
