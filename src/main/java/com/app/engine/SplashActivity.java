/*
 * Runs the launch screen: it checks runtime permissions, shows a fading splash with a start button
 * and terms on first launch, gathers consent, loads full-screen and banner ads, then hands off to
 * a password page, the launch-ad screen or the permission screen. Control meets at
 * proceedAfterSplash, reached from the start button, a password result, ad callbacks or a ten
 * second fallback, and the navigated flag lets only the first caller navigate. Ad events move the
 * flow on only once both fullAdsResponded and adStateChanged are set, and prefs must exist before
 * setupViews or any ad callback runs.
 */
package com.app.engine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.ads.AdUtils;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder.activities.PermissionActivityNew;
import app.base.BaseActivity;
import app.fragments.OtherAppsFragment;
import app.ads.AdsHelper;
import app.callrecorder.AppLogger;
import app.callrecorder.Prefs;
import app.analytics.AnalyticsKt;
import com.calldorado.Calldorado;
import com.google.android.material.snackbar.Snackbar;

import ads.AdManager;
import core.AppPrefs;
import banner.BannerView;
import data.AdSdkHelper;
import consent.ConsentCallback;
import consent.ConsentHelper;
import listeners.AdCallback;
import listeners.AdStateListener;
import flags.AppFlags;

import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class SplashActivity extends BaseActivity implements AdStateListener {

    /**
     * Created only for a returning user who already has consent, so skipToNext and the delayed
     * check may find it null and skip cancelling fullAdTimeout.
     */
    public Handler fullAdHandler;
    public AppPrefs prefs;
    public RelativeLayout startLayout;
    /**
     * Requested together under request code 100; before Android P the last two entries fall back
     * to CALL_PHONE and INTERNET, so the array keeps the same length on every version.
     */
    public final String[] requiredPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Manifest.permission.CALL_PHONE,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Manifest.permission.ANSWER_PHONE_CALLS : Manifest.permission.CALL_PHONE,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Manifest.permission.FOREGROUND_SERVICE : Manifest.permission.INTERNET
    };
    public ImageView splashImage;

    /**
     * fullAdsResponded is set when the full ad load reports success or failure, adStateChanged 1.5
     * seconds after an ad loaded or closed event; whichever handler sets the second flag acts.
     */
    public boolean fullAdsResponded = false, adStateChanged = false;
    public Handler timeoutHandler = null;
    /**
     * Set when the first-launch timer gives up on ads and reveals the start button.
     */
    public boolean timeoutFlag = false;
    /**
     * Reset in setupViews and set by the first proceedAfterSplash call, so later triggers from
     * timers or callbacks return without opening a second screen.
     */
    public boolean navigated = false;

    /**
     * Fallback posted ten seconds after loadBannerAd for a returning user with consent, so the
     * splash moves on even if no ad event ever arrives.
     */
    public final Runnable fullAdTimeout = new Runnable() {
        @Override
        public void run() {
            proceedAfterSplash();

        }
    };

    /**
     * Any result from the password page, OK or cancelled, continues to goToNext; the launcher is
     * registered as a field initializer because it must be registered before the activity starts.
     */
    public ActivityResultLauncher<Intent> passwordLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            goToNext();
                        }
                    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that lands on top of an existing task closes at once instead of starting the
        // whole splash flow again.
        if (!isTaskRoot()) {
            finish();
        } else {
            showSplashLayout();
        }
    }

    public final void showSplashLayout() {
        setContentView(R.layout.activity_splash_screen);
        // Initialize SDK + start app flow
        startAppFlow();
    }

    public final void startAppFlow() {
        // Load settings
        if (prefs == null) {
            prefs = new AppPrefs(SplashActivity.this);
        }
        // The ad SDK starts only once the permission flag in prefs is set; the UI is set up either
        // way.
        if (prefs.isPermissionGranted()) {
            AdSdkHelper.getInstance().initialize(this);
        }
        // Setup UI
        setupViews();
    }

    public final void openActivity(Class cla) {
        Prefs.putText(this, "PREF_HOME_PAGE_ACTIVITY", cla.getName());
        Intent i = new Intent(getApplicationContext(), cla);
        i.putExtra("from_splash", true);
        i.putExtra("full_ads_type", "Launch");
        startActivity(i);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the code used by requirePermission and onSnackbarAction are handled,
        // and only the first grant result is read.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                // Rechecks the full list, so each grant leads to the next missing permission until
                // none is left and startAppFlow runs again.
                checkAllPermissions();
            } else {
                // A denial shows a dialog whose positive button opens the app's system settings
                // page; cancelling it closes the splash.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Required Permissions");
                alertDialog.setMessage("Please allow required PERMISSIONS to use call recorder.\nGo to App->Permissions and then enable all PERMISSIONS.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Enable", this::openAppSettings);
                alertDialog.setOnCancelListener(this::onDialogCancelled);
                alertDialog.show();
            }
        }
    }

    public void requirePermission(String permission, String explanation) {
        // When the system suggests a rationale, an indefinite snackbar waits for the user to tap
        // OK before asking again; otherwise the whole list is requested right away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_root), explanation, Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            TextView tv1 = snackbar.getView().findViewById(R.id.snackbar_text);
            tv1.setTextColor(Color.WHITE);
            snackbar.setAction(R.string.ok, this::onSnackbarAction);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 100);
        }
    }

    public void checkAllPermissions() {
        // Stops at the first permission not yet granted; the request still covers the whole array,
        // not just that entry.
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requirePermission(permission, "Permission required to use this app");
                return;
            }
        }
        startAppFlow();
    }

    public final void setupViews() {
        // Cleared here so a fresh pass through setupViews can navigate again.
        navigated = false;
        splashImage = findViewById(R.id.imageView);
        prefs = new AppPrefs(this);
        startLayout = findViewById(R.id.layoutStart);
        // Ads are loaded only after the consent helper reports ready, so every ad-driven path in
        // this class starts from this callback.
        new ConsentHelper(this, new ConsentCallback() {
            @Override
            public void onConsentReady() {
                loadBannerAd();
            }
        });
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_splash);
        // The stored string decides the first-launch boolean: exactly "true" means first launch,
        // any other value means returning user.
        if (prefs.getFirstLaunchValue().equals("true")) {
            prefs.setFirstLaunch(true);
        } else {
            prefs.setFirstLaunch(false);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For a returning user the consent state is read again once the fade ends; the
                // result is not used here.
                if (!prefs.isFirstLaunch()) {
                    hasConsent();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startLayout.setOnClickListener(this::onStartTapped);
        // A returning user who has accepted both conditions never sees the splash image or start
        // button, and waits for ads or the ten second fallback; everyone else gets the fade-in.
        if (!prefs.isFirstLaunch() && hasConsent()) {
            findViewById(R.id.imageView).setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        } else {
            splashImage.setAnimation(anim);
        }
        LinearLayout termsLayout = findViewById(R.id.layout_tnc);
        // Terms are shown on first launch or whenever either condition is still unaccepted.
        new AdsHelper().setUpTermsLayout(this, termsLayout, prefs.isFirstLaunch() || !hasConsent());
        if (prefs.isFirstLaunch()) {
            // Only a first launch needs the timer, since only then must the start button appear
            // eventually.
            startTimeoutTimer();
        }
    }

    private void onSnackbarAction(View view) {
        ActivityCompat.requestPermissions(SplashActivity.this,
                requiredPermissions, 100);
    }

    private void onStartTapped(View view) {
        onStartClicked();
    }

    public final void onStartClicked() {
        acceptConsent();
        Toast.makeText(SplashActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        // Navigation waits three seconds after the tap and then goes through the navigated guard,
        // so it cannot race a callback into a second screen.
        new Handler().postDelayed(this::proceedAfterSplash, 3000);
        // Both the boolean and its string form are cleared, so the next setupViews reads "false"
        // and treats the user as returning.
        prefs.setFirstLaunch(false);
        prefs.setFirstLaunchValue("false");
    }

    public final void acceptConsent() {
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.a(SplashActivity.this, conditions);
    }

    public final void goToNext() {
        if (prefs != null) {
            // Users with the permission flag go to the launch-ad screen, others to the permission
            // screen; with no prefs nothing happens and the splash stays open.
            launchHome(prefs.isPermissionGranted() ? TransLaunchFullAdsActivity.class : PermissionActivityNew.class);
            finish();
        }
    }


    public final void launchHome(Class<?> cla) {

        String tmpClickType = getIntent().getStringExtra("click_type");
        String tmpClickValue = getIntent().getStringExtra("click_value");
        String tmpType = getIntent().getStringExtra("type");
        String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean fromNoti = getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);
        AppLogger.log("splash..", "appLaunch.." + tmpClickValue + "  " + filePath + "  " + fileType + "  " + fromNoti);
        try {

            // Routes in priority order: click extras win, then notification extras (a file path
            // with a file type, or a type alone), then a plain launch.
            if (tmpClickType != null && tmpClickValue != null) {

                openWithClick(cla, tmpClickType, tmpClickValue);

            } else if ((filePath != null && fileType != null) || tmpType != null) {
                // Notification extras are copied to the next screen, and the stored
                // notification-play flag is cleared after the screen is started.
                AnalyticsKt.logEvent(this, "AN_SplashScreen_FromNotification");
                Prefs.putText(this, "PREF_HOME_PAGE_ACTIVITY", cla.getName());
                Intent i = new Intent(getApplicationContext(), cla);
                i.putExtra("PARAM_FILE_TYPE", fileType);
                i.putExtra("PARAM_FILE_PATH", filePath);
                i.putExtra("PARAM_FROM_NOTI", fromNoti);
                i.putExtra("full_ads_type", "Launch");
                i.putExtra("type", tmpType);
                startActivity(i);
                Prefs.putBoolean(this, "_from_notification_play", false);
                finish();

            } else {
                // A plain launch records the target class as the home page and forwards only the
                // from_splash and full_ads_type extras.
                AnalyticsKt.logEvent(this, "AN_SplashScreen_AppLaunch");
                openActivity(cla);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the click extras but does not call finish itself; goToNext finishes the splash
     * after this returns.
     */
    public final void openWithClick(Class<?> cla, String tmpClickType, String tmpClickValue) {

        Intent i = new Intent(getApplicationContext(), cla);
        i.putExtra("full_ads_type", "Launch")
                .putExtra("click_type", tmpClickType)
                .putExtra("click_value", tmpClickValue);
        startActivity(i);
    }

    public final void startTimeoutTimer() {

        timeoutHandler = new Handler(Looper.getMainLooper());
        // Ten seconds after a first-launch setup, timeoutTask shows the start button unless the ad
        // handshake cancelled it first.
        timeoutHandler.postDelayed(timeoutTask, 10_000L);
    }

    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing only if the first-launch flag was cleared and both ad flags were set;
            // otherwise the start button appears so the user is never stuck on the splash.
            if (!prefs.isFirstLaunch() && fullAdsResponded && adStateChanged) {
            } else {
                // Timeout reached: show the start button
                timeoutFlag = true;
                startLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    public final void proceedAfterSplash() {

        // Every route to the next screen comes through here, so this check makes duplicate
        // triggers harmless.
        if (navigated) {
            return;
        }
        navigated = true;

        // With the password option on, the password page is shown first and its result comes back
        // through passwordLauncher to goToNext.
        boolean askForPassword = Prefs.getBoolean2(this, "PREF_SHOW_PASSWORD", false);
        if (askForPassword) {
            Intent i = new Intent(SplashActivity.this, PasswordPageActivity.class);
            i.putExtra("from_splash", true).putExtra("full_ads_type", "Launch");
            passwordLauncher.launch(i);
        } else {
            goToNext();
        }
    }


    /**
     * Waits 1.5 seconds after an ad event before setting adStateChanged; if the full ad load has
     * already reported, it acts now, otherwise onAdsReady will act when it arrives.
     */
    public final void scheduleDelayedCheck() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adStateChanged = true;
                // First launch: show the start button and cancel the ten second timer, since ads
                // have now responded.
                if (prefs.isFirstLaunch() && fullAdsResponded) {
                    startLayout.setVisibility(View.VISIBLE);
                    try {
                        if (timeoutHandler != null) {
                            timeoutHandler.removeCallbacks(timeoutTask);
                        }
                    } catch (Exception e) {
                        DriverManager.println("exception splash 1 $e");
                    }
                }
                // Returning user: navigate now and cancel the ten second fallback so it does not
                // run later.
                if (!prefs.isFirstLaunch() && fullAdsResponded) {

                    proceedAfterSplash();

                    try {
                        if (fullAdHandler != null) {
                            fullAdHandler.removeCallbacks(fullAdTimeout);
                        }
                    } catch (Exception e) {
                        DriverManager.println("exception splash 1 $e");
                    }

                }

            }
        }, 1500);
    }

    @Override
    public void onFullAdLoaded() {
        scheduleDelayedCheck();

    }

    @Override
    public void onFullAdClosed() {

        scheduleDelayedCheck();
    }


    /**
     * Cancelling the permission dialog leaves no way to continue, so the splash closes.
     */
    private void onDialogCancelled(DialogInterface dialogInterface) {
        finish();
    }

    private void openAppSettings(DialogInterface dialogInterface, int i) {
        AppFlags.isResumeAdAllowed = false;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Called for both a loaded and a failed full ad, so a failed load still moves the flow on. For
     * example, if onFullAdLoaded came first, adStateChanged is already true and a returning user
     * goes straight on from here.
     */
    public final void onAdsReady() {
        fullAdsResponded = true;
        if (prefs.isFirstLaunch() && adStateChanged) {
            startLayout.setVisibility(View.VISIBLE);
            try {
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(timeoutTask);
                }
            } catch (Exception e) {
                DriverManager.println("exception splash 1 $e");
            }
        }
        // Returning user with both flags set: go on to the next screen.
        if (!prefs.isFirstLaunch() && adStateChanged) {

            try {
                skipToNext();
            } catch (Exception e) {
                DriverManager.println("exception splash 1 $e");
            }
        }
    }

    public final void skipToNext() {

        proceedAfterSplash();

        try {
            if (fullAdHandler != null) {
                fullAdHandler.removeCallbacks(fullAdTimeout);
            }
        } catch (Exception e) {
            DriverManager.println("exception splash 1 $e");
        }

    }

    public final void loadBannerAd() {
        LinearLayout bannerPlaceHolder = findViewById(R.id.adsbanner);

        // Both outcomes call onAdsReady, so the splash never waits on a failed load beyond the
        // handshake.
        AdManager.getInstance().loadFullAds(SplashActivity.this, new AdCallback() {
            @Override
            public void onAdLoaded() {
                onAdsReady();
            }

            @Override
            public void onAdFailed() {
                onAdsReady();
            }
        });
        // The banner view from AdManager is wrapped in a BannerView, and the placeholder is
        // emptied first so a repeated call does not stack banners.
        BannerView bannerView = new BannerView(this, this);
        View banner = AdManager.getInstance().getBannerAdView(SplashActivity.this, this);
        bannerView.addView(banner);

        bannerPlaceHolder.removeAllViews();
        bannerPlaceHolder.addView(bannerView);

        if (prefs.isFirstLaunch()) {
            showTncFragment();
        }
        // Returning users with consent get the ten second fallback; first-launch users rely on the
        // start button and timeoutTask instead.
        if (!prefs.isFirstLaunch() && hasConsent()) {

            fullAdHandler = new Handler();
            fullAdHandler.postDelayed(fullAdTimeout, 10_000);
        }
        if (AdUtils.isPremium(this)) {
            Calldorado.q(this);
        }
    }

    /**
     * True only when both EULA and PRIVACY_POLICY are recorded as accepted.
     */
    public final boolean hasConsent() {

        Map<Calldorado.Condition, Boolean> acceptedConditions = Calldorado.f(this);
        boolean eulaAccepted = acceptedConditions.get(Calldorado.Condition.EULA);
        boolean policyAccepted = acceptedConditions.get(Calldorado.Condition.PRIVACY_POLICY);
        boolean accepted = eulaAccepted && policyAccepted;
        System.out.println("SplashActivity.getCallDoRadoConditions " + accepted);
        return accepted;
    }

    public final void showTncFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        OtherAppsFragment privacyPopUpFragment = OtherAppsFragment.newInstance();
        privacyPopUpFragment.show(fragmentManager, OtherAppsFragment.class.getName());
    }

    /**
     * Left empty on purpose of the code: Back does nothing, so the splash cannot be left while the
     * flow is still running.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
