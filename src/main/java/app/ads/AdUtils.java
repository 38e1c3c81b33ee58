/*
 * Keeps the owned plans and the remote ad flags in static fields that any screen reads.
 * updatePurchases overwrites all six plan flags from a new BillingClient. isPremium calls it
 * before answering, so every premium check also refreshes the flags for later readers.
 */
package app.ads;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

/**
 * Purchase state and the remote ad flags. The plan flags come from the store's purchases (the
 * product id of each plan is its billing type), refreshed by each premium check.
 */
public final class AdUtils {
    /**
     * Java starts these at false, and each premium check overwrites them.
     */
    public static boolean proPurchased;
    public static boolean yearlyPurchased;
    public static boolean halfYearPurchased;
    public static boolean quarterlyPurchased;
    public static boolean monthlyPurchased;
    public static boolean weeklyPurchased;

    // Values that the remote ad config sets; with no config server, these defaults stay.
    /** "1" lets the caller-ID screen force its interstitial. */
    public static String callerIdFlag = "0";
    /** "5" hides the caller-ID settings card, "6" shows it. */
    public static String callerIdMode = "6";
    /** "1" shows the permission screen's skip button. */
    public static String skipFirstFlag = "0";
    /** "1" groups the recordings list (with its ad rows). */
    public static String groupedListFlag = "0";
    /** Free caller-ID lookups before the plans are offered; "0" is unlimited. */
    public static String TRACK_SOURCE = "3";

    /** Reads the owned plans from the store. */
    public static void updatePurchases(Context context) {
        // A new client is made for each refresh; the plan product ids are the literal strings
        // below.
        BillingClient client = BillingClient.newInstance(context);
        proPurchased = client.isPurchased("pro");
        yearlyPurchased = client.isPurchased("yearly");
        halfYearPurchased = client.isPurchased("halfYear");
        quarterlyPurchased = client.isPurchased("quarterly");
        monthlyPurchased = client.isPurchased("monthly");
        weeklyPurchased = client.isPurchased("weekly");
    }

    /** True when any plan is owned: no ads, and the paid features. */
    public static boolean isPremium(Context context) {
        updatePurchases(context);
        // Owning any one of the six plans is enough; for example, owning only the weekly plan
        // still makes this true.
        return proPurchased || yearlyPurchased || halfYearPurchased || quarterlyPurchased
                || monthlyPurchased || weeklyPurchased;
    }
}
