/*
 * Checks how BillingAdapter treats a four-plan list for an unpaid user and for one who owns the
 * yearly plan. setUp builds the plans and records every click and selection the adapter reports.
 * Each test then clicks through the static onItemClicked, or binds fresh holders to read what the
 * row shows. The outcomes asserted are the chosen position, the checkbox, the buy button and the
 * row alpha.
 */
package app.billing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdUtils;
import billing.BillingData;
import listener.OnItemClickListener;

@RunWith(RobolectricTestRunner.class)
public class BillingAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> clicked = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private BillingAdapter adapter;

    @Before
    public void setUp() {
        // Picasso lets its singleton be set once per process, so later calls throw
        // IllegalStateException and the first instance stays in use.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
        }
        // The four plans sit at positions 0..3 as free, monthly, yearly and pro. The offer text
        // repeats the type so the rows can be told apart.
        ArrayList<BillingData> plans = new ArrayList<>();
        for (String type : new String[]{"free", "monthly", "yearly", "pro"}) {
            BillingData plan = new BillingData();
            plan.billing_type = type;
            plan.image_url = "file:///plan.png";
            plan.product_price = "<b>1.99</b>";
            plan.iap_product_trial_des = "";
            plan.product_offer_sub_text = "";
            plan.product_offer_text = type;
            plans.add(plan);
        }
        // The listener only records positions, so the tests can assert which callbacks the adapter
        // made.
        adapter = new BillingAdapter(context, plans, new OnItemClickListener() {
            @Override public void onItemClick(View view, int position) { clicked.add(position); }
            @Override public void onItemSelected(int position) { selected.add(position); }
        });
    }

    /**
     * Creates a fresh holder and binds it, so each assert sees the row as the adapter draws that
     * position.
     */
    private BillingAdapter.BillingViewHolder bind(int position) {
        BillingAdapter.BillingViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void unpaidUserMayChooseAnyPlan() {
        assertFalse(AdUtils.isPremium(context));
        // Unpaid case: the click on yearly (2) is accepted, becomes the selection and reaches the
        // click listener.
        BillingAdapter.onItemClicked(adapter, adapter.billingList.get(2), 2, null);
        assertEquals(2, adapter.getSelectedPosition());
        assertEquals(List.of(2), clicked);
        // As asserted, row 0 stays checked, yearly's buy button is hidden, and the rows stay fully
        // opaque.
        assertTrue(bind(0).getCheckBox().isChecked());
        assertEquals(View.GONE, bind(2).getBuyButton().getVisibility());
        assertEquals(1f, bind(1).getParentLayout().getAlpha(), 0f);
    }

    @Test
    public void ownedYearlyPlanIsMarkedAndCoversTheShorterOnes() {
        // Owning yearly makes the user premium, and that changes the click and bind results below.
        BillingClient.setPurchasedForTesting(context, "yearly", true);
        assertTrue(AdUtils.isPremium(context));

        // A click on monthly is refused with a toast. The selection stays at 0, and the click
        // listener hears nothing.
        BillingAdapter.onItemClicked(adapter, adapter.billingList.get(1), 1, null);
        assertEquals(0, adapter.getSelectedPosition());
        assertTrue(clicked.isEmpty());
        assertEquals("Already purchased", ShadowToast.getTextOfLatestToast());

        // Binding the owned yearly row shows its buy button, hides its checkbox and reports
        // position 2 through onItemSelected.
        BillingAdapter.BillingViewHolder yearly = bind(2);
        assertEquals(View.VISIBLE, yearly.getBuyButton().getVisibility());
        assertEquals(View.GONE, yearly.getCheckBox().getVisibility());
        assertEquals(List.of(2), selected);
        // Monthly, a shorter plan, is dimmed to half alpha, while pro stays opaque and free is
        // unchecked.
        assertEquals(0.5f, bind(1).getParentLayout().getAlpha(), 0f);
        assertEquals(1f, bind(3).getParentLayout().getAlpha(), 0f);
        assertFalse(bind(0).getCheckBox().isChecked());
    }
}
