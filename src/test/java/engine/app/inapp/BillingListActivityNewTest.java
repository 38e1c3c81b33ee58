/*
 * Opens BillingListActivityNew with a flag extra naming where it was opened from. The tests check
 * the plan rows, the buy button and the result the screen returns on closing.
 */
package engine.app.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.app.autocallrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class BillingListActivityNewTest {

    /**
     * The extra is put as the string "true" under the given key; idling afterwards runs work
     * posted during setup before views are read.
     */
    private BillingListActivityNew open(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingListActivityNew.class).putExtra(extra, "true");
        BillingListActivityNew activity = Robolectric.buildActivity(BillingListActivityNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(BillingListActivityNew activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_plans);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would make this line throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsThePlansAndBuyingUnlocksNothing() {
        BillingListActivityNew activity = open(BillingListActivityNew.EXTRA_FLAG);
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_plans)).getAdapter().getItemCount());
        activity.findViewById(R.id.rv_plans).measure(0, 0);
        // Clicking row 3's parent layout selects plan 3, read back through the package-visible
        // selectedPlan field.
        row(activity, 3).findViewById(R.id.rl_parentPro).performClick();
        assertEquals(3, activity.selectedPlan);

        activity.findViewById(R.id.btn_buy).performClick();
        // With no billing available, buying shows the billing_unavailable toast, keeps the screen
        // open and leaves the user not premium.
        assertEquals(activity.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(AdUtils.isPremium(activity));
    }

    @Test
    public void anOwnedPlanIsMarkedAndNotBoughtAgain() {
        // With weekly marked as bought, row 0 shows btn_pro and row 1 does not, and buying gives
        // the already_purchased toast.
        BillingClient.setPurchasedForTesting(RuntimeEnvironment.getApplication(), "weekly", true);
        BillingListActivityNew activity = open(BillingListActivityNew.EXTRA_FLAG);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.btn_pro).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.btn_pro).getVisibility());

        activity.findViewById(R.id.btn_buy).performClick();
        assertEquals(activity.getString(R.string.already_purchased), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingLetsTheLaunchGoOnButCancelsAFeatureScreen() {
        // Opened from the launch, closing returns RESULT_OK, which lets the launch screen go on;
        // opened for a feature, going back returns RESULT_CANCELED.
        BillingListActivityNew launch = open(BillingListActivityNew.EXTRA_FROM_LAUNCH);
        launch.findViewById(R.id.btn_close).performClick();
        assertTrue(launch.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(launch).getResultCode());

        BillingListActivityNew feature = open(BillingListActivityNew.EXTRA_FLAG);
        feature.onBackPressed();
        assertTrue(feature.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(feature).getResultCode());
    }
}
