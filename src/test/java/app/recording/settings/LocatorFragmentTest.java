/*
 * Drives the number-lookup screens inside a real hosted activity. Each lookup goes through a
 * confirmation dialog, shows a progress spinner, and starts the result activity. A counter kept in
 * preferences stops lookups once the free quota is used up, and then a plans screen is offered
 * instead. A purchased plan skips the quota entirely. The older screen is checked for refusing an
 * empty number and for needing a network.
 */
package app.recording.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.app.autocallrecorder.R;
import com.calldorado.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdUtils;
import app.base.BaseActivity;
import app.callrecorder.Prefs;
import engine.app.inapp.BillingListActivityNew;

@RunWith(RobolectricTestRunner.class)
public class LocatorFragmentTest {
    public static class Host extends BaseActivity {
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<Host> controller;

    /**
     * Builds and resumes a fresh Host and adds the fragment synchronously with commitNow, so its
     * view exists as soon as this returns; the controller is kept for the later pause and resume
     * calls.
     */
    private View open(Fragment fragment) {
        controller = Robolectric.buildActivity(Host.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Types a number and presses the track button, the same path a user takes.
     */
    private void track(View view, String number) {
        ((EditText) view.findViewById(R.id.et_number)).setText(number);
        view.findViewById(R.id.btn_track).performClick();
    }

    @Test
    public void looksUpUntilTheFreeQuotaEndsThenOffersThePlans() {
        View view = open(LocatorFragment.newInstance(0));
        Host host = controller.get();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ivPro).getVisibility());
        // The free quota is the constant parsed as a decimal int; each turn of the loop spends one
        // lookup.
        int limit = Integer.parseInt(AdUtils.TRACK_SOURCE);
        for (int used = 0; used < limit; used++) {
            track(view, "+1 555 010" + used);
            Dialog prompt = ShadowDialog.getLatestDialog();
            // The header counts down the lookups still left, trailing space included: with a limit
            // of 3, the first prompt reads "3 Call Track " and the last reads "1 Call Track ".
            assertEquals((limit - used) + " Call Track ", ((TextView) prompt.findViewById(R.id.tv_Header)).getText().toString());
            prompt.findViewById(R.id.call_tracker).performClick();
            // The lookup runs behind the progress spinner; its answer screen comes over the app,
            // and the pause under it closes the spinner.
            assertTrue(host.progressDialog.isShowing());
            // Idling the main looper runs the posted lookup, which starts the result screen
            // carrying the typed number.
            shadowOf(Looper.getMainLooper()).idle();
            Intent answer = shadowOf(host).getNextStartedActivity();
            assertEquals(SearchResultActivity.class.getName(), answer.getComponent().getClassName());
            assertEquals("+1 555 010" + used, answer.getStringExtra("number"));
            controller.pause().resume();
            assertFalse(host.progressDialog.isShowing());
        }
        // The stored counter must equal the limit, one increment per confirmed lookup.
        assertEquals(limit, Prefs.getInt2(context, "PREF_NUMBER_TRACKER_COUNTER", 0));

        track(view, "+1 555 0100");
        Dialog limitPrompt = ShadowDialog.getLatestDialog();
        // Once the quota is used up, the prompt has no lookup button at all, only the upgrade
        // path.
        assertNull(limitPrompt.findViewById(R.id.call_tracker));
        limitPrompt.findViewById(R.id.get_unlimited).performClick();
        Intent plans = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BillingListActivityNew.class.getName(), plans.getComponent().getClassName());
        // The plans screen is opened for a result, with its flag extra set to the string "true".
        assertEquals("true", plans.getStringExtra(BillingListActivityNew.EXTRA_FLAG));
        // Only a purchase closes the screen.
        shadowOf(host).receiveResult(plans, Activity.RESULT_CANCELED, null);
        assertFalse(host.isFinishing());
    }

    @Test
    public void aPlanSkipsTheQuotaAndABlankNumberIsRefused() {
        BillingClient.setPurchasedForTesting(context, "pro", true);
        // The counter is set far past any quota, so this test only passes if the purchase bypasses
        // the count.
        Prefs.putInt(context, "PREF_NUMBER_TRACKER_COUNTER", 99);
        View view = open(LocatorFragment.newInstance(0));
        assertEquals(View.GONE, view.findViewById(R.id.ivPro).getVisibility());
        track(view, "  ");
        assertNotNull(((EditText) view.findViewById(R.id.et_number)).getError());
        // A whitespace-only number is refused before any spinner exists, so progressDialog is
        // still null.
        assertNull(controller.get().progressDialog);
        track(view, "5550100");
        assertTrue(controller.get().progressDialog.isShowing());
        assertNull(((EditText) view.findViewById(R.id.et_number)).getError());
    }

    @Test
    public void theOlderScreenNeedsANetworkAndANumber() {
        View view = open(app.fragments.LocatorFragment.newInstance(0));
        EditText number = view.findViewById(R.id.et_number);
        // The editor action with the track action id behaves like pressing the button: an empty
        // field gets an error.
        number.onEditorAction(context.getResources().getInteger(R.integer.track));
        assertNotNull(number.getError());
        track(view, "");
        assertNotNull(((EditText) view.findViewById(R.id.et_number)).getError());
        // Clearing the active network makes a valid number fail with the connection-required toast
        // instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        track(view, "5550100");
        assertEquals(context.getString(R.string.internet_connection_required), ShadowToast.getTextOfLatestToast());
    }
}
