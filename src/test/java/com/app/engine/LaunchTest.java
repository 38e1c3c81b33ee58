/*
 * Walks the app's launch flow with Robolectric. Each test starts SplashActivity from a launcher
 * intent, then follows each queued intent by building the activity it targets from it. Helpers
 * advance the main looper's clock, read or drain an activity's queue of started intents, and seed
 * preferences and the Calldorado terms map so a launch looks like a returning user's. The tests
 * cover a first launch through permissions and the plans screen, skipping finished permissions,
 * the password gate, extras forwarded to the dashboard, and a launch screen started without its
 * type.
 */
package com.app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder.activities.PermissionActivityNew;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.android.billingclient.api.BillingClient;
import com.calldorado.Calldorado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.HashMap;

import app.callrecorder.Prefs;
import core.AppPrefs;
import engine.app.inapp.BillingListActivityNew;

/** The launch: splash, permissions screen, launch screen, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The normal permissions of the manifest, which a device grants at install. */
    @org.junit.Before
    public void install() {
        // Runs before every test, so each launch starts with these already granted and only the
        // permissions screen's own request is left to answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.VIBRATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.FOREGROUND_SERVICE);
    }

    static void wait(int millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // span, so delayed splash callbacks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent next(Activity activity) {
        // Each call removes the oldest queued intent, so repeated calls walk the starts in order,
        // and null means none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** How many times the activity started the given screen. */
    static int starts(Activity activity, Class<?> screen) {
        int n = 0;
        // Reads until the queue is empty, so the activity has no pending starts afterwards;
        // intents without a component, such as action-only ones, are skipped rather than counted.
        for (Intent i; (i = next(activity)) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) n++;
        }
        return n;
    }

    static String target(Intent intent) {
        // An intent with no explicit component would make this throw a NullPointerException.
        return intent.getComponent().getClassName();
    }

    static SplashActivity splash(Intent extras) {
        // putExtras copies the given intent's extras onto the launcher intent; an empty Intent
        // adds none.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** What a returning user's device holds: the first launch done and its terms accepted. */
    void returning(boolean permissionsDone) {
        AppPrefs prefs = new AppPrefs(app);
        prefs.setFirstLaunchValue("false");
        // The flag passed here decides whether the splash goes to the permissions screen or
        // straight to the launch screen, as the true and false tests below show.
        prefs.markLaunched(permissionsDone);
        // Both conditions true is the same state the first test checks after a first-launch Start
        // click.
        HashMap<Calldorado.Condition, Boolean> terms = new HashMap<>();
        terms.put(Calldorado.Condition.EULA, true);
        terms.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.a(app, terms);
    }

    @Test
    public void aNewUserGoesFromStartThroughThePermissionsAndThePlansToTheDashboard() {
        SplashActivity splash = splash(new Intent());
        // On a first launch the dialog listing other recording apps is already open after setup,
        // before any clock is advanced.
        assertNotNull("the other recording apps", ShadowDialog.getLatestDialog().findViewById(R.id.other_app_recycler_view));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_tnc).getVisibility());
        assertEquals(View.GONE, splash.startLayout.getVisibility());
        wait(1600); // the ad answered (no fill): Start shows
        assertEquals(View.VISIBLE, splash.startLayout.getVisibility());
        assertNull(next(splash));

        // Start accepts the terms and clears the first-launch flag; the permissions screen is
        // queued only after a further delay.
        splash.startLayout.performClick();
        assertTrue(Calldorado.f(app).get(Calldorado.Condition.EULA) && Calldorado.f(app).get(Calldorado.Condition.PRIVACY_POLICY));
        assertFalse(new AppPrefs(app).isFirstLaunch());
        wait(3000);
        Intent toPermissions = next(splash);
        assertEquals(PermissionActivityNew.class.getName(), target(toPermissions));
        assertEquals("Launch", toPermissions.getStringExtra("full_ads_type"));

        ActivityController<PermissionActivityNew> permissions = Robolectric.buildActivity(PermissionActivityNew.class, toPermissions).setup();
        PermissionActivityNew screen = permissions.get();
        screen.findViewById(R.id.btn_next).performClick(); // grant all
        // The runtime request is read back from the shadow and granted on the app, so later
        // permission checks see every asked permission as held.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        permissions.pause().resume(); // back from the system's dialog
        // An int array of zeros means every entry is PERMISSION_GRANTED, whose value is 0; 103 is
        // passed as the request code.
        screen.onRequestPermissionsResult(103, asked, new int[asked.length]);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(screen).getAction());
        // The resume after this is what sees the overlay allowed and queues the launch screen.
        ShadowSettings.setCanDrawOverlays(true);
        permissions.pause().resume(); // back from the overlay settings, allowed
        Intent toLaunch = next(screen);
        assertEquals(TransLaunchFullAdsActivity.class.getName(), target(toLaunch));
        // toLaunch was already taken from the queue, so zero left means the resume did not start
        // the launch screen a second time.
        assertEquals("launched once", 0, starts(screen, TransLaunchFullAdsActivity.class));
        assertTrue(new AppPrefs(app).isPermissionGranted());

        TransLaunchFullAdsActivity launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, toLaunch).setup().get();
        Intent plans = next(launch);
        assertEquals(BillingListActivityNew.class.getName(), target(plans));
        BillingListActivityNew offer = Robolectric.buildActivity(BillingListActivityNew.class, plans).setup().get();
        // Going back sets the offer's result code, which is then handed to the launch screen as
        // the answer to its plans intent.
        offer.onBackPressed();
        shadowOf(launch).receiveResult(plans, shadowOf(offer).getResultCode(), null);
        assertEquals(DashBoardActivityNew.class.getName(), target(next(launch)));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void laterLaunchesWaitForTheAdAnswerThenSkipPermissionsOnceTheyWereDone() {
        returning(true);
        SplashActivity splash = splash(new Intent());
        // returning(true) means the terms are accepted and permissions finished, so neither the
        // Start button nor the terms layout is shown.
        assertEquals(View.GONE, splash.startLayout.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.layout_tnc).getVisibility());
        assertNull(next(splash));
        wait(1600);
        Intent intent = next(splash);
        assertEquals(TransLaunchFullAdsActivity.class.getName(), target(intent));
        assertEquals("Launch", intent.getStringExtra("full_ads_type"));
        assertTrue(splash.isFinishing());
        // The splash also records the launch screen's class name in prefs under
        // PREF_HOME_PAGE_ACTIVITY.
        assertEquals(TransLaunchFullAdsActivity.class.getName(), Prefs.getStringOr(app, "PREF_HOME_PAGE_ACTIVITY", ""));
    }

    @Test
    public void permissionsNotDoneOpenThePermissionsScreen() {
        returning(false);
        SplashActivity splash = splash(new Intent());
        wait(1600);
        assertEquals(PermissionActivityNew.class.getName(), target(next(splash)));
    }

    @Test
    public void aSetPasswordIsAskedFirst() {
        returning(true);
        // With this flag set, the splash queues PasswordPageActivity alone and starts nothing else
        // until it gets a result.
        Prefs.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        SplashActivity splash = splash(new Intent());
        wait(1600);
        Intent ask = next(splash);
        assertEquals(PasswordPageActivity.class.getName(), target(ask));
        assertNull(next(splash));
        // RESULT_OK for the password intent is what lets the splash go on to the launch screen.
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(TransLaunchFullAdsActivity.class.getName(), target(next(splash)));
    }

    @Test
    public void notificationAndClickExtrasReachTheDashboard() {
        returning(true);
        Intent extras = new Intent().putExtra("PARAM_FILE_PATH", "/r/a.amr").putExtra("PARAM_FILE_TYPE", "call")
                .putExtra("PARAM_FROM_NOTI", false);
        SplashActivity splash = splash(extras);
        wait(1600);
        Intent toLaunch = next(splash);
        assertEquals("/r/a.amr", toLaunch.getStringExtra("PARAM_FILE_PATH"));
        // A default of true makes this fail if the extra were dropped, not only if it turned true.
        assertFalse("a false PARAM_FROM_NOTI stays false", toLaunch.getBooleanExtra("PARAM_FROM_NOTI", true));

        BillingClient.setPurchasedForTesting(app, "pro", true); // no plans offer for a buyer
        // Flipping the flag to true on the forwarded intent checks that the launch screen passes
        // the value on rather than a fixed one.
        toLaunch.putExtra("PARAM_FROM_NOTI", true);
        TransLaunchFullAdsActivity launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, toLaunch).setup().get();
        Intent home = next(launch);
        assertEquals(DashBoardActivityNew.class.getName(), target(home));
        assertEquals("call", home.getStringExtra("PARAM_FILE_TYPE"));
        assertTrue(home.getBooleanExtra("PARAM_FROM_NOTI", false));

        // An intent with no component, carrying the Launch type and a deeplink target, also
        // reaches the dashboard with click_value intact.
        Intent click = new Intent().putExtra("full_ads_type", "Launch").putExtra("click_type", "deeplink").putExtra("click_value", "backup");
        launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, click).setup().get();
        home = next(launch);
        assertEquals(DashBoardActivityNew.class.getName(), target(home));
        assertEquals("backup", home.getStringExtra("click_value"));
    }

    @Test
    public void theLaunchScreenWithoutItsTypeOnlyCloses() {
        // An empty intent lacks full_ads_type, so the screen finishes during setup and queues
        // nothing.
        TransLaunchFullAdsActivity launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, new Intent()).setup().get();
        assertTrue(launch.isFinishing());
        assertNull(next(launch));
    }
}
