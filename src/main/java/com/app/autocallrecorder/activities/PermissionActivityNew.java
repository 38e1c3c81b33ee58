/*
 * Runs the first-run permission screen. Each row requests one runtime permission group, the next
 * and skip-first buttons request the whole set under one code, and the overlay grant goes through
 * an external library callback instead of the runtime permission API. Grant state lives in five
 * boolean fields: onCreate fills them from live checks, onRequestPermissionsResult and
 * onOverlayResult update them, and onResume re-reads them through refreshPermissionState. Once the
 * state allows it, animateAndProceed or proceedToLaunch records the launch in AppPrefs and hands
 * off to routeLaunch, which picks a click-target launch, a file or notification detail launch, or
 * the home launch. A denial opens a dialog that either asks again or, when no rationale is shown,
 * opens the app's settings page.
 */
package com.app.autocallrecorder.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ads.AdManager;
import app.analytics.AnalyticsKt;
import app.base.BaseActivity;

import com.app.autocallrecorder.R;
import com.app.engine.TransLaunchFullAdsActivity;
import com.calldorado.Calldorado;

import app.ads.AdUtils;
import androidx.core.app.ActivityCompat;
import flags.AppFlags;
import listeners.AdStateListener;
import core.AppPrefs;
import app.callrecorder.AppLogger;
import app.callrecorder.Prefs;

/**
 * Implements View.OnClickListener so that every row and button goes through one switch on the view
 * id.
 */
public class PermissionActivityNew extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the bulk runtime request of the whole allPermissions set.
     * The overlay grant itself goes through requestOverlayPermission and never reaches
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ALL = 103;
    /**
     * Per-group request codes. Each is answered by its own case in onRequestPermissionsResult,
     * which updates only that group's flag and check box.
     */
    private static final int REQUEST_PHONE = 10,
            REQUEST_CONTACTS = 11,
            REQUEST_STORAGE = 12,
            REQUEST_RECORD = 13;

    // Permission arrays for checking and requesting
    public final String[] allPermissionsLegacy = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest. permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.P ? Manifest.permission.ANSWER_PHONE_CALLS : Manifest.permission.CALL_PHONE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.P ? Manifest.permission.FOREGROUND_SERVICE : Manifest.permission.INTERNET,
    };
    /**
     * Used from API 33 (TIRAMISU) on, where READ_MEDIA_AUDIO takes the place of the two
     * external-storage permissions; the legacy set above is used below API 33. The SDK-dependent
     * last entry is resolved once, when the object is built: FOREGROUND_SERVICE from API 28 (P),
     * INTERNET before it. hasAllPermissions checks every entry of the chosen set, so any
     * permission added here becomes required before the next button will launch.
     */
    public final String[] allPermissions33 = {
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.P ? Manifest.permission.FOREGROUND_SERVICE : Manifest.permission.INTERNET,
    };
    /**
     * Requested from the ll_2 row. Its rationale is judged on WRITE_CONTACTS alone in
     * shouldShowContactsRationale.
     */
    public final String[] contactPermissions =
            {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * Besides RECORD_AUDIO this holds ACCESS_NETWORK_STATE, MODIFY_AUDIO_SETTINGS, VIBRATE and one
     * SDK-dependent entry, and all of them are requested from the ll_6 row. The rationale for this
     * group looks only at RECORD_AUDIO.
     */
    public final String[] recordPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Build.VERSION.SDK_INT<Build.VERSION_CODES.P ? Manifest.permission.INTERNET : Manifest.permission.FOREGROUND_SERVICE,
    };
    /**
     * Below API 28 the third entry falls back to CALL_PHONE, so the array then names CALL_PHONE
     * twice.
     */
    public final String[] phonePermissions =
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Build.VERSION.SDK_INT>=Build.VERSION_CODES.P ? Manifest.permission.ANSWER_PHONE_CALLS : Manifest.permission.CALL_PHONE};
    /**
     * onCreate, onClick, the storage denial dialog and refreshPermissionState each choose between
     * this pair and storagePermissions33 by SDK level.
     */
    public final String[] storagePermissionsLegacy =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final String[] storagePermissions33 =
            {Manifest.permission.READ_MEDIA_AUDIO};

    public Button skipButton, nextButton, skipFirstButton;
    public CheckBox contactsCheck, storageCheck, phoneStateCheck, recordCheck, overlayCheck;

    /**
     * Root of the permission panel. It is hidden only by the end callback of the slide animation.
     */
    public RelativeLayout permissionLayout;
    /**
     * Receives markLaunched(true) on both launch paths, animateAndProceed and proceedToLaunch.
     */
    public AppPrefs appPrefs;

    /**
     * Cached grant state, one flag per row. The skip, next and grant buttons and
     * refreshPermissionState read these flags without asking the system again.
     */
    public boolean contactsGranted, storageGranted,
            phoneStateGranted, recordGranted, overlayGranted;
    public Button grantButton;
    /**
     * Set by btn_grant_per when the overlay is not granted, and cleared by onOverlayResult.
     */
    public boolean grantPending = false;

    // Set once the launch sequence has been started
    public boolean slideShown = false;

    /**
     * Binds the views, seeds the five grant flags from live checks, copies them onto the check
     * boxes, wires every row and button to onClick, and adds a banner ad view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mendatory_permission);

        // Initialize AppPrefs
        appPrefs = new AppPrefs(this);

        permissionLayout = findViewById(R.id.rl_men_per);
        skipButton = findViewById(R.id.btn_skip);
        skipFirstButton = findViewById(R.id.btn_skip_first);
        RelativeLayout phone_layout = findViewById(R.id.ll_1),
                contacts_layout = findViewById(R.id.ll_2),
                overlay_layout = findViewById(R.id.ll_3),
                storage_layout = findViewById(R.id.ll_5),
                record_layout = findViewById(R.id.ll_6),
                accessibility_layout = findViewById(R.id.ll_4);
        nextButton = findViewById(R.id.btn_next);
        grantButton = findViewById(R.id.btn_grant_per);
        // The next button starts with the grant label. refreshPermissionState switches it to the
        // proceed label only on its auto-launch path.
        nextButton.setText(getResources().getString(R.string.grant_permission));
        contactsCheck = findViewById(R.id.cb2);
        storageCheck = findViewById(R.id.cb3);
        phoneStateCheck = findViewById(R.id.cb1);
        recordCheck = findViewById(R.id.cb4);
        overlayCheck = findViewById(R.id.cb6);

        // Initialize permission states
        phoneStateGranted = hasPermissions(phonePermissions);
        recordGranted = hasPermissions(recordPermissions);
        // API 33 split external storage into media permissions. The storage row is therefore
        // judged on READ_MEDIA_AUDIO there and on the read/write external storage pair below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storageGranted = hasPermissions(storagePermissions33);
        } else {
            storageGranted = hasPermissions(storagePermissionsLegacy);
        }
        contactsGranted = hasPermissions(contactPermissions);
        // The overlay is not a runtime permission, so it has its own check instead of
        // hasPermissions.
        overlayGranted = isOverlayPermissionGranted();

        // Sync check boxes with the permission states
        syncCheckBoxes();

        skipButton.setOnClickListener(this);
        skipFirstButton.setOnClickListener(this);

        // Accessibility section visibility for API ≥ Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            accessibility_layout.setVisibility(View.VISIBLE);
        } else {
            accessibility_layout.setVisibility(View.GONE);
        }

        // Listeners
        phone_layout.setOnClickListener(this);
        contacts_layout.setOnClickListener(this);
        overlay_layout.setOnClickListener(this);
        storage_layout.setOnClickListener(this);
        record_layout.setOnClickListener(this);
        accessibility_layout.setOnClickListener(this);
        grantButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        LinearLayout bannerLayout = findViewById(R.id.adsbanner);
        // Both listener callbacks are empty, and the returned view is added to the banner
        // container as it is.
        bannerLayout.addView(AdManager.getInstance().getBannerAdView(PermissionActivityNew.this, new AdStateListener() {
            @Override
            public void onFullAdLoaded() {

            }

            @Override
            public void onFullAdClosed() {

            }
        }));

    }

    /**
     * Passes the overlay-settings action to an external library method and returns its boolean as
     * the overlay state.
     */
    private boolean isOverlayPermissionGranted() {
        return Calldorado.h(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    }

    /**
     * Shows skip-first only when the flag string equals "1"; a null or other value hides it.
     * Callers run this once the runtime permissions are granted and the overlay is still missing.
     */
    public final void updateSkipFirstVisibility() {
        if (AdUtils.skipFirstFlag != null && AdUtils.skipFirstFlag.equals("1")) {
            skipFirstButton.setVisibility(View.VISIBLE);
        } else {
            skipFirstButton.setVisibility(View.GONE);
        }
    }

    /**
     * Row taps request only their own group and do nothing once its flag is set. Because the flags
     * are cached, a grant made outside this screen is only seen after onResume refreshes them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_1:
                if (!phoneStateGranted) {
                    requestPermissionsCompat(phonePermissions, REQUEST_PHONE);
                }
                break;
            case R.id.ll_2:
                if (!contactsGranted) {
                    requestPermissionsCompat(contactPermissions, REQUEST_CONTACTS);
                }
                break;
            case R.id.ll_3:
                if (!overlayGranted) {
                    requestOverlayPermission();
                }
                break;
            case R.id.ll_5:
                if (!storageGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPermissionsCompat(storagePermissions33, REQUEST_STORAGE);
                    } else {
                        requestPermissionsCompat(storagePermissionsLegacy, REQUEST_STORAGE);
                    }
                }
                break;
            case R.id.ll_6:
                if (!recordGranted) {
                    requestPermissionsCompat(recordPermissions, REQUEST_RECORD);
                }
                break;
            case R.id.btn_skip:
                // Launches on the four cached runtime flags alone. Unlike btn_next, the overlay is
                // not required here.
                if (recordGranted && phoneStateGranted && storageGranted && contactsGranted) {
                    proceedToLaunch();
                } else {
                    showShortToast("Please allow recording permission!!");
                }
                break;
            case R.id.btn_skip_first:
                // Queries the system through hasAllPermissions rather than the cached flags. It
                // launches without checking the overlay; otherwise it asks for the whole
                // SDK-matching set under REQUEST_ALL.
                if (hasAllPermissions()) {
                    animateAndProceed();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(PermissionActivityNew.this, allPermissions33, REQUEST_ALL);
                    } else {
                        ActivityCompat.requestPermissions(PermissionActivityNew.this, allPermissionsLegacy, REQUEST_ALL);
                    }
                }
                break;
            // When runtime permissions are complete but the overlay is missing, the overlay flow
            // starts instead of launching. The missing-permission path asks for the whole set at
            // once under REQUEST_ALL.
            case R.id.btn_next:
                if (hasAllPermissions()) {
                    if (!overlayGranted) {
                        // Re-evaluates skip-first before the overlay flow starts, so the user gets
                        // a way past the overlay step.
                        updateSkipFirstVisibility();
                        requestOverlayPermission();
                    } else {
                        animateAndProceed();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(PermissionActivityNew.this, allPermissions33, REQUEST_ALL);
                    } else {
                        ActivityCompat.requestPermissions(PermissionActivityNew.this, allPermissionsLegacy, REQUEST_ALL);
                    }
                }
                break;
            case R.id.btn_grant_per:
                // Both branches launch. The only difference is that grantPending is set when the
                // overlay is missing.
                if (overlayGranted) {
                    proceedToLaunch();
                } else {
                    grantPending = true;
                    proceedToLaunch();
                }
                break;
            case R.id.btn_info:
                // true keeps the layout's own text; false replaces it with the overlay header and
                // sub-text.
                showInfoDialog(true);
                break;
            case R.id.btn_info_overlay:
                showInfoDialog(false);
                break;
        }
    }

    public final void animateAndProceed() {
        // Set before anything else so that a later refreshPermissionState will not start a second
        // launch.
        slideShown = true;

        // The listener hides the permission panel when the animation ends; the launch below does
        // not wait for it.
        Animation animation = AnimationUtils.loadAnimation(PermissionActivityNew.this, R.anim.activity_slide_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                permissionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        appPrefs.markLaunched(true);

        // TransLaunchFullAdsActivity is passed as the default home, and routeLaunch may replace it
        // or add extras.
        routeLaunch(TransLaunchFullAdsActivity.class);
    }

    /**
     * Same launch as animateAndProceed, without the animation; slideShown keeps it to one launch.
     */
    public final void proceedToLaunch() {
        slideShown = true;
        appPrefs.markLaunched(true);

        routeLaunch(TransLaunchFullAdsActivity.class);
    }

    /**
     * Routes to the launch target, passing on click and notification extras.
     */
    public final void routeLaunch(Class<?> defaultHome) {
        // Extras come from the intent that started this screen, and three outcomes are tried in
        // order. If click_type and click_value are both present, launchWithClick runs. Otherwise a
        // file path with its type, or a type alone, opens the detail launch. Anything else is a
        // plain home launch. Example: click_type set but click_value null skips the first branch,
        // and with no file extras and no type it ends in startHomeActivity.
        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");
        String suggestedMediaType = intent.getStringExtra("type");
        String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean fromNoti = getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);

        AppLogger.log("splash..", "appLaunch.." + clickValue + "  " + filePath + "  " +
                fileType + "  " + fromNoti);
        // Any exception thrown while routing is caught and dropped, so a failed start leaves this
        // screen open.
        try {
            if (clickType != null && clickValue != null) {
                launchWithClick(defaultHome, clickType, clickValue);
            } else if ((filePath != null && fileType != null) || suggestedMediaType != null) {
                // The home name is stored before the password wrap, so the stored value is the
                // requested home even when PasswordPageActivity opens first.
                Prefs.putText(this, "PREF_HOME_PAGE_ACTIVITY", defaultHome.getName());
                Class<?> mHome = getPassActivity(defaultHome);
                Intent detailIntent = new Intent(this, mHome);
                detailIntent.putExtra("PARAM_FILE_TYPE", fileType);
                detailIntent.putExtra("PARAM_FILE_PATH", filePath);
                detailIntent.putExtra("PARAM_FROM_NOTI", fromNoti);
                detailIntent.putExtra("full_ads_type", "Launch");
                detailIntent.putExtra("type", suggestedMediaType);
                startActivity(detailIntent);
                // Clears the notification-play preference after the detail screen has been
                // started.
                Prefs.putBoolean(this, "_from_notification_play", false);
                finish();
            } else {
                AnalyticsKt.logEvent(this, "AN_SplashScreen_AppLaunch");
                startHomeActivity(defaultHome);
            }
        } catch (Exception e) {
        }
    }

    /** Applies the password-wrap to get the correct landing class. */
    private Class<?> getPassActivity(Class<?> clz) {
        // With PREF_SHOW_PASSWORD true, every route that uses this lands on PasswordPageActivity
        // instead of clz.
        return Prefs.getBoolean2(getApplicationContext(), "PREF_SHOW_PASSWORD", false)
                ? PasswordPageActivity.class : clz;
    }

    /** Starts the given home class and records it as the default. */
    public final void startHomeActivity(Class defaultActivity) {
        Prefs.putText(this, "PREF_HOME_PAGE_ACTIVITY", defaultActivity.getName());
        Class<?> mHome = getPassActivity(defaultActivity);
        Intent intent = new Intent(this, mHome);
        // Only this route adds from_splash; the detail route passes the file extras instead.
        intent.putExtra("from_splash", true);
        intent.putExtra("full_ads_type", "Launch");
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }

    public final void requestOverlayPermission() {
        // Clears AppFlags.permissionFlowActive before the hand-off, as every settings-opening path
        // in this class also does. onOverlayResult is then passed to an external library method as
        // the callback.
        AppFlags.permissionFlowActive = false;
        Calldorado.i(this, granted -> onOverlayResult(granted));

    }

    /** Handles the overlay permission result. */
    private void onOverlayResult(boolean granted) {
        // Only a true result updates the state and launches. On false, overlayGranted stays false
        // and the screen stays open, and grantPending is cleared either way.
        if (granted) {
            Calldorado.p(this);
            overlayCheck.setChecked(true);
            overlayGranted = true;

            proceedToLaunch();
        }
        if (grantPending) {
            grantPending = false;
        }
    }

    /**
     * Asks the system about each permission in the SDK-matching set, using this process's pid and
     * uid, and returns false at the first one not granted. The cached flags are not read. The
     * overlay is in neither set, so callers check overlayGranted separately.
     */
    public final boolean hasAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String perm : allPermissions33) {
                if (checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            for (String perm : allPermissionsLegacy) {
                if (checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens targetActivity with the click extras. Unlike the other routes, it does not store the
     * home class or apply the password wrap.
     */
    public final void launchWithClick(Class<?> targetActivity, String clickType, String clickValue) {
        Intent intent = new Intent(PermissionActivityNew.this, targetActivity);
        intent.putExtra("full_ads_type", "Launch");
        intent.putExtra("click_type", clickType);
        intent.putExtra("click_value", clickValue);
        startActivity(intent);
    }

    /**
     * Copies all five flags onto the check boxes, false values included, so it is the one place
     * that can clear a box. The result handlers and refreshPermissionState only ever check boxes.
     */
    public final void syncCheckBoxes() {
        contactsCheck.setChecked(contactsGranted);
        storageCheck.setChecked(storageGranted);
        phoneStateCheck.setChecked(phoneStateGranted);
        recordCheck.setChecked(recordGranted);
        overlayCheck.setChecked(overlayGranted);
    }

    /**
     * Each single-group case decides on grantResults[0] alone, so in a multi-permission group the
     * first permission's result stands for the whole group. On denial, the rationale check picks
     * the dialog path. With no rationale (never asked, or "don't ask again"), Grant opens the
     * app's settings page. Otherwise Grant asks for the same group again under the same code, and
     * that answer comes back here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CONTACTS:
                // An empty grantResults, as happens when a request is interrupted, falls to the
                // denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactsCheck.setChecked(true);
                    contactsGranted = true;
                } else {
                    System.out.println("permission checking for contact    " + contactsGranted);

                    // Judged on WRITE_CONTACTS alone, although both contacts permissions were
                    // requested.
                    showPermissionDialog(!shouldShowContactsRationale() ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.contact_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new PermissionDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            if (!shouldShowContactsRationale()) {
                                AppFlags.permissionFlowActive = false;
                                System.out.println("permission checking for contact positivebutton   " + contactsGranted);
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            } else {
                                requestPermissionsCompat(contactPermissions, REQUEST_CONTACTS);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            System.out.println("permission checking for contact negativebutton   " + contactsGranted);

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // The flag is cleared after the dialog is shown. The check box is not
                    // unchecked here.
                    contactsGranted = false;
                }
                System.out.println("permission checking for contact end     " + contactsGranted);

                break;

            case REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageCheck.setChecked(true);
                    storageGranted = true;
                } else {
                    // The rationale check follows the SDK split: READ_MEDIA_AUDIO from API 33,
                    // WRITE_EXTERNAL_STORAGE below.
                    showPermissionDialog(!shouldShowStorageRationale() ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.storage_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new PermissionDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            if (!shouldShowStorageRationale()) {
                                AppFlags.permissionFlowActive = false;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    requestPermissionsCompat(storagePermissions33, REQUEST_STORAGE);
                                } else {
                                    requestPermissionsCompat(storagePermissionsLegacy, REQUEST_STORAGE);
                                }
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    storageGranted = false;
                }
                break;

            case REQUEST_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneStateCheck.setChecked(true);
                    phoneStateGranted = true;
                } else {
                    // Checked across every permission the callback reported; it is true if any one
                    // of them would show a rationale.
                    showPermissionDialog(!shouldShowRationale(permissions) ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.phonestate_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new PermissionDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            if (!shouldShowRationale(permissions)) {
                                AppFlags.permissionFlowActive = false;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            } else {
                                requestPermissionsCompat(phonePermissions, REQUEST_PHONE);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Only the flag is cleared. The check box keeps whatever state it had.
                    phoneStateGranted = false;
                }
                break;

            case REQUEST_RECORD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordCheck.setChecked(true);
                    recordGranted = true;
                } else {
                    // Only RECORD_AUDIO decides the header and the Grant path, although the whole
                    // recordPermissions group was requested.
                    showPermissionDialog(!shouldShowRecordRationale() ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.record_audio_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new PermissionDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            if (!shouldShowRecordRationale()) {
                                AppFlags.permissionFlowActive = false;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            } else {
                                requestPermissionsCompat(recordPermissions, REQUEST_RECORD);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    recordGranted = false;
                }
                break;

            case REQUEST_ALL:
                // An empty grantResults does nothing. Otherwise hasAllPermissions queries the
                // system again instead of reading the results array, so grants made earlier also
                // count. Example: on API 33, with every entry of allPermissions33 granted and
                // overlayGranted false, skip-first is re-evaluated and the overlay flow starts.
                // With the overlay already granted, the launch runs at once.
                if (grantResults.length > 0) {
                    if (hasAllPermissions()) {
                        storageGranted = phoneStateGranted = contactsGranted = true;
                        if (!overlayGranted) {
                            updateSkipFirstVisibility();
                            requestOverlayPermission();
                        } else {
                            animateAndProceed();
                        }
                    } else {
                        // A single reported permission that can still show a rationale is enough
                        // to pick the ask-again path instead of the settings page.
                        showPermissionDialog(!shouldShowRationale(permissions) ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new PermissionDialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                if (!shouldShowRationale(permissions)) {
                                    AppFlags.permissionFlowActive = false;
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                } else {
                                    // Retries with exactly the array this callback reported, using
                                    // the platform call rather than ActivityCompat.
                                    requestPermissions(permissions, REQUEST_ALL);
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Clears three of the cached flags after the dialog is shown, while the
                        // check boxes stay as they were.
                        storageGranted = phoneStateGranted = contactsGranted = false;
                    }
                }
                break;
        }
    }

    /**
     * Both cases use the accessibility layout; when isAccessibility is false, only the header and
     * sub-text change. The OK listener is attached after show and cancels the same dialog
     * instance.
     */
    public final void showInfoDialog(boolean isAccessibility) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionActivityNew.this, R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.accessibility_permission_use, null);
        final AlertDialog dialog;
        TextView mTxtOk = dialogLayout.findViewById(R.id.tv_ok);

        if (!isAccessibility) {
            TextView mTxtHeader = dialogLayout.findViewById(R.id.tv_header);
            TextView mTxtSubText = dialogLayout.findViewById(R.id.subtext);
            mTxtHeader.setText(getResources().getString(R.string.req_overlay));
            mTxtSubText.setText(getResources().getString(R.string.overlay_sub));
        }

        builder.setTitle(null);
        builder.setView(dialogLayout);
        dialog = builder.create();
        dialog.show();

        mTxtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first start and again after the user returns from the settings page or the
        // overlay flow. This is how grants made outside the app reach the cached flags.
        refreshPermissionState();

    }

    /**
     * Stops at the first permission that would show a rationale. An empty array returns false,
     * which callers treat as the settings-page case.
     */
    public boolean shouldShowRationale(String[] perms) {
        boolean shouldShow = false;
        for (String perm : perms) {
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivityNew.this, perm);
            if (shouldShow) break;
        }
        return shouldShow;
    }

    public boolean shouldShowContactsRationale() {
        // Looks only at WRITE_CONTACTS.
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS);
    }
    public boolean shouldShowStorageRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
    public boolean shouldShowRecordRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The buttons delegate to the listener, which handles dismissal. Back can cancel, touches
     * outside cannot, and the cancel listener does nothing. The dialog is not shown while the
     * activity is finishing, and an exception from show is printed instead of thrown.
     */
    public void showPermissionDialog(String message, String positive, String negative, final PermissionDialogListener permissionDialogListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionActivityNew.this, R.style.AlertDialogCustomNew);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Concatenation turns a null message into the text "null" instead of failing.
        builder.setMessage("" + message);
        builder.setCancelable(true);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                permissionDialogListener.onPositive(dialog);

            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionDialogListener.onNegative(dialog);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Re-reads the permission states and updates the UI.
     * Proceeds when everything is granted and the launch has not started yet.
     */
    public final void refreshPermissionState() {
        // The auto-launch test reads the flags as they were before the checks below. A grant first
        // seen by this refresh therefore launches only on a later resume. Example: after returning
        // from settings with the four runtime groups newly granted and the overlay already
        // granted, this pass sets the flags but does not launch, and the next resume does.
        if (recordGranted && phoneStateGranted && storageGranted && contactsGranted
                && overlayGranted && !slideShown) {
            nextButton.setText(getResources().getString(R.string.proceed));
            animateAndProceed();
        }

        // From API 33, a missing READ_MEDIA_AUDIO still lets the else-if test the legacy pair.
        // Every check here only sets flags to true, never back to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermissions(storagePermissions33)) {
            storageGranted = true;
            storageCheck.setChecked(true);
        } else if (hasPermissions(storagePermissionsLegacy)) {
            storageGranted = true;
            storageCheck.setChecked(true);
        }

        if (hasPermissions(contactPermissions)) {
            contactsGranted = true;
            contactsCheck.setChecked(true);
        }

        if (hasPermissions(recordPermissions)) {
            recordGranted = true;
            recordCheck.setChecked(true);
        }

        if (hasPermissions(phonePermissions)) {
            phoneStateGranted = true;
            phoneStateCheck.setChecked(true);
        }

        // Skip-first is re-evaluated only when the four runtime groups are granted and the overlay
        // is still missing.
        if (contactsGranted && phoneStateGranted && storageGranted && recordGranted
                && !overlayGranted) {
            updateSkipFirstVisibility();
        }
    }

    /**
     * Callbacks for the two buttons of showPermissionDialog. Each implementation in this class
     * dismisses the dialog itself.
     */
    public interface PermissionDialogListener {
        void onPositive(DialogInterface dialog);
        void onNegative(DialogInterface dialog);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRestart() {
        super.onRestart();

    }
}
