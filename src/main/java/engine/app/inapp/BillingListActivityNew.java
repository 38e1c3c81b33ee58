/*
 * Loads the plans from a raw JSON resource, refreshes purchase state through AdUtils, and hands
 * both to BillingAdapter, whose clicks and selections only move selectedPlan. Buy acts on the plan
 * at that index. An owned plan only shows a toast; otherwise the billing flow runs, and success
 * closes the screen with RESULT_OK. The close button and back share one path, and its result
 * depends on the EXTRA_FROM_LAUNCH string.
 */
package engine.app.inapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.app.autocallrecorder.R;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import app.ads.AdUtils;
import app.billing.ui.BillingAdapter;
import billing.BillingData;
import listener.OnItemClickListener;

/**
 * The plans screen: lists the plans, one of them selected and the owned ones marked, and buys the
 * selected plan through the store. Closing it answers RESULT_OK to the launch flow
 * (EXTRA_FROM_LAUNCH), so the app goes on, and RESULT_CANCELED to a feature screen; a purchase
 * answers RESULT_OK to both.
 */
public class BillingListActivityNew extends AppCompatActivity implements OnItemClickListener {
    public static final String EXTRA_FLAG = "EXTRA_FLAG";
    public static final String EXTRA_FROM_LAUNCH = "EXTRA_FROM_LAUNCH";

    public ArrayList<BillingData> plans;
    public BillingAdapter adapter;
    /**
     * An index into plans that starts at 0, so buy targets the first plan until the user picks
     * another.
     */
    public int selectedPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_list);
        plans = loadPlans();
        AdUtils.updatePurchases(this);
        adapter = new BillingAdapter(this, plans, this);
        RecyclerView planList = findViewById(R.id.rv_plans);
        planList.setLayoutManager(new LinearLayoutManager(this));
        planList.setAdapter(adapter);
        findViewById(R.id.btn_buy).setOnClickListener(v -> buy(plans.get(selectedPlan)));
        findViewById(R.id.btn_close).setOnClickListener(v -> close());
    }

    /** The plans that the app sells, from res/raw/billing_plans.json. */
    public final ArrayList<BillingData> loadPlans() {
        InputStreamReader reader = new InputStreamReader(getResources().openRawResource(R.raw.billing_plans));
        // Gson maps the JSON array to BillingData by field name. The fixed-size Arrays.asList view
        // is copied into an ArrayList, so the list can be changed.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(reader, BillingData[].class)));
    }

    public final void buy(BillingData plan) {
        // Checked by billing type, so an owned plan never starts a second purchase.
        if (adapter.isPlanUnlocked(plan.billing_type)) {
            Toast.makeText(this, R.string.already_purchased, Toast.LENGTH_SHORT).show();
            return;
        }
        int response = BillingClient.newInstance(this).launchBillingFlow(this, plan.billing_type);
        // Success needs both an OK launch and AdUtils reporting premium. Otherwise the screen
        // stays open and a toast shows.
        if (response == BillingClient.OK && AdUtils.isPremium(this)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    public final void close() {
        // The extra is compared as a string, so only the text "true" counts; a boolean extra or no
        // extra gives RESULT_CANCELED.
        setResult("true".equals(getIntent().getStringExtra(EXTRA_FROM_LAUNCH)) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so it gives the same result as the close button.
        close();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only records the position; nothing is bought until the buy button is pressed.
        selectedPlan = position;
    }

    @Override
    public void onItemSelected(int position) {
        selectedPlan = position;
    }
}
