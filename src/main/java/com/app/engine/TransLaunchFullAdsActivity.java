/*
 * Shows a launch full-screen ad, or first a billing page, between the splash and the dashboard,
 * then routes to the dashboard with the same extras the splash passed in. onCreate needs a
 * full_ads_type extra and an AdConfig instance or it closes at once; a billing OK result leads to
 * the ad step, and both the ad-closed callback and Back lead to the dashboard. Only the "Launch"
 * type is handled; any other value either shows nothing and stays open or closes without routing.
 */
package com.app.engine;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdUtils;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;

import app.ads.AdsHelper;
import app.callrecorder.AppLogger;
import app.callrecorder.Prefs;

import engine.app.inapp.BillingListActivityNew;

import config.AdConfig;
import ads.AdManager;

public class TransLaunchFullAdsActivity extends AppCompatActivity {

    public String fullAdsType = null;

    public AdConfig adConfig;

    public ActivityResultLauncher<Intent> billingLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Only RESULT_OK continues to the ad step; any other result leaves
                            // this screen as it is.
                            if (result.getResultCode() == RESULT_OK) {
                                checkAndShowAd();
                            }
                        }
                    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_full_ads_activity);

        adConfig = AdConfig.getInstance();
        Intent intent = getIntent();
        if (adConfig != null && intent != null)
            fullAdsType = intent.getStringExtra("full_ads_type");
        // Without a type or ad config there is nothing to show, so the screen closes without
        // routing anywhere.
        if (fullAdsType == null || adConfig == null) {
            finish();
            return;
        }
        if (AdManager.getInstance().shouldShowBillingPage(this)) {
            showBillingScreen();
        } else {
            checkAndShowAd();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("TransLaunchFullAdsActivityOn Destroy called");

    }

    public final void checkAndShowAd() {
        // Premium users or users for whom ads are not allowed skip the ad and go straight to the
        // dashboard route.
        if (!AdUtils.isPremium(this) && AdsHelper.canShowAds(this)) {
            System.out.println("TransLaunchFullAdsActivity.onCreate..." + fullAdsType);
            if ("Launch".equalsIgnoreCase(fullAdsType)) {
                // The dashboard is opened from the ad's callback, so the user sees the ad before
                // leaving.
                AdManager.getInstance().showFullAds(TransLaunchFullAdsActivity.this, () -> finishToDashboard());
            }
        } else {
            goToDashboardIfLaunch();
        }
    }

    public final void showBillingScreen() {
        Intent i = new Intent(TransLaunchFullAdsActivity.this, BillingListActivityNew.class);
        i.putExtra(BillingListActivityNew.EXTRA_FROM_LAUNCH, "true");
        billingLauncher.launch(i);
    }

    public final void openHomeActivity(Class cla) {
        Prefs.putText(TransLaunchFullAdsActivity.this, "PREF_HOME_PAGE_ACTIVITY", cla.getName());
        Intent i = new Intent(getApplicationContext(), cla);
        i.putExtra("from_splash", true);
        startActivity(i);
        finish();
    }

    public final void goToDashboardIfLaunch() {
        // Routes only for the "Launch" type but always finishes, so other types close without
        // opening a screen.
        if ("Launch".equalsIgnoreCase(fullAdsType)) {
            routeByIntent(DashBoardActivityNew.class);
        }
        finish();
    }

    /**
     * Reads the extras of the intent that started this screen and uses the same three-way choice
     * as the splash: click extras, then notification extras, then a plain launch; unlike the
     * splash it adds no full_ads_type extra.
     */
    public final void routeByIntent(Class<?> cla) {

        String tmpClickType = getIntent().getStringExtra("click_type");
        String tmpClickValue = getIntent().getStringExtra("click_value");
        String tmpType = getIntent().getStringExtra("type");
        String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean fromNoti = getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);
        AppLogger.log("splash..", "appLaunch.." + tmpClickValue + "  " + filePath + "  " + fileType + "  " + fromNoti);
        try {

            if (tmpClickType != null && tmpClickValue != null) {

                startWithClick(cla, tmpClickType, tmpClickValue);

            } else if ((filePath != null && fileType != null) || tmpType != null) {
                Prefs.putText(TransLaunchFullAdsActivity.this, "PREF_HOME_PAGE_ACTIVITY", cla.getName());
                Intent i = new Intent(getApplicationContext(), cla);
                i.putExtra("PARAM_FILE_TYPE", fileType);
                i.putExtra("PARAM_FILE_PATH", filePath);
                i.putExtra("PARAM_FROM_NOTI", fromNoti);
                i.putExtra("type", tmpType);
                startActivity(i);
                Prefs.putBoolean(this, "_from_notification_play", false);
                finish();
            } else {
                openHomeActivity(cla);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void startWithClick(Class<?> cla, String tmpClickType, String tmpClickValue) {

        Intent i = new Intent(getApplicationContext(), cla);
        i.putExtra("click_type", tmpClickType)
                .putExtra("click_value", tmpClickValue);
        startActivity(i);
    }

    /**
     * Back behaves like finishing the ad step instead of closing straight away.
     */
    @Override
    public void onBackPressed() {
        goToDashboardIfLaunch();
    }

    /**
     * finish only marks the activity for closing, so the routing call after it still runs and
     * starts the dashboard.
     */
    private void finishToDashboard() {
        finish();
        routeByIntent(DashBoardActivityNew.class);
    }
}
