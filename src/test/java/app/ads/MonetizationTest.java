/*
 * Checks the monetization layer under Robolectric. Premium status follows the owned billing plan.
 * Every ad request ends in its failure or close callback, so callers keep going. The rating and
 * exit dialogs start the store page or finish the activity. Analytics events reach the log with an
 * "AN_" prefix. Each test drives the AdManager and AdUtils singletons and idles the main looper,
 * so that work queued there runs before the asserts.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import ads.AdManager;
import app.analytics.AnalyticsKt;
import app.monetize.RatingPrompt;
import listeners.AdCallback;
import listeners.AdStateListener;

@RunWith(RobolectricTestRunner.class)
public class MonetizationTest {

    @Test
    public void premiumChecksAnswerUnpaidUntilAPlanIsOwned() {
        // Before any purchase the user counts as unpaid, and the billing page is wanted.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AdUtils.isPremium(context));
        assertTrue(AdManager.getInstance().shouldShowBillingPage(context));

        // Marking the monthly plan owned turns on premium and the monthly flag and removes the
        // need for the billing page. The yearly flag stays false.
        BillingClient.setPurchasedForTesting(context, "monthly", true);
        assertTrue(AdUtils.isPremium(context));
        assertTrue(AdUtils.monthlyPurchased);
        assertFalse(AdUtils.yearlyPurchased);
        assertFalse(AdManager.getInstance().shouldShowBillingPage(context));
    }

    @Test
    public void everyAdRequestAnswersNoFillSoTheFlowGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counters, in order: full ad loaded, full ad failed, banner listener's full ad closed,
        // and the showFullAds completion.
        int[] calls = new int[4];
        AdManager.getInstance().loadFullAds(activity, new AdCallback() {
            @Override public void onAdLoaded() { calls[0]++; }
            @Override public void onAdFailed() { calls[1]++; }
        });
        ViewGroup banner = (ViewGroup) AdManager.getInstance().getBannerAdView(activity, new AdStateListener() {
            @Override public void onFullAdLoaded() { }
            @Override public void onFullAdClosed() { calls[2]++; }
        });
        AdManager.getInstance().showFullAds(activity, () -> calls[3]++);
        // Runs the callbacks still queued on the main looper, so they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing filled, only the fallback paths fire. The load fails once, the banner
        // listener gets one close, showFullAds still runs its completion, and the banner view gets
        // no child.
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals(1, calls[2]);
        assertEquals(1, calls[3]);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void rateOpensTheStorePageAndExitFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RatingPrompt().show(true, activity);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the rating prompt should open a view intent for this package's
        // store details page.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));

        // A new exit prompt is shown for each try. The negative button leaves the activity
        // running, and only the positive button finishes it.
        AdManager.getInstance().showExitPrompt(activity, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        AdManager.getInstance().showExitPrompt(activity, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsEventsArePrefixedAndLogged() {
        // A one-name event is logged as "AN_<name> <name>=<name>". A full event is logged as
        // "AN_<event> <key>=<value>", one line per event under the analytics tag.
        AnalyticsKt.logEvent(RuntimeEnvironment.getApplication(), "open");
        AnalyticsKt.logEventFull(RuntimeEnvironment.getApplication(), "Filter", "RECENT_CALL", "AN_Recent");
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            log.append(item.msg).append('\n');
        }
        assertEquals("AN_open open=open\nAN_Filter RECENT_CALL=AN_Recent\n", log.toString());
    }
}
