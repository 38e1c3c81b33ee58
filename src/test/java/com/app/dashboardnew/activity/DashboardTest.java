/*
 * Checks the dashboard activity's own behaviour through Robolectric. The open helper resets shared
 * state, builds and sets up the activity, adds its controller to the shared opened list and runs
 * queued work, so a dashboard that is recreated later can be reached as the last entry of that
 * list. The opened(Activity) helper takes one started intent and drains the rest, so each later
 * call sees only what the next action started; shown runs queued work before reading the newest
 * dialog. Prompts at start are driven by values saved in Prefs before open, and several tests
 * depend on that order.
 */
package com.app.dashboardnew.activity;

import static com.app.dashboardnew.activity.MainScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.services.ActiveCallServicePer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.callrecorder.Language;
import app.callrecorder.Prefs;
import engine.app.inapp.BillingListActivityNew;
import tools.ToolType;

/** The dashboard's own jobs: tabs, drawer, back, start-up permission, service, prompts, deep links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends MainScreens {

    static DashBoardActivityNew open(Intent intent) {
        reset();
        // setup takes the activity through create, start and resume, so start-up prompts and
        // requests have already been issued when it returns.
        ActivityController<DashBoardActivityNew> screen = Robolectric.buildActivity(DashBoardActivityNew.class, intent).setup();
        // The controller is kept so a screen recreated after a language change can be found as the
        // last entry.
        opened.add(screen);
        idle();
        return screen.get();
    }

    static DashBoardActivityNew open() {
        // The default launch carries from_splash true; the deep link test passes its own intents
        // without it.
        return open(new Intent(context(), DashBoardActivityNew.class).putExtra("from_splash", true));
    }

    /** The last screen that the dashboard opened, after the overlay request of its start. */
    static Intent opened(Activity screen) {
        Intent last = shadowOf(screen).getNextStartedActivity();
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        return last;
    }

    static Dialog shown() {
        // Queued work runs first so a dialog posted to the main looper is already showing.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // Fails with a cast error if the newest dialog is not an AlertDialog.
        return shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void threeTabsAndTheSelectedOneIsMarked() {
        DashBoardActivityNew screen = open();
        assertEquals(3, screen.tabLayout.getTabCount());
        String[] titles = {"Recording", "Tools", "Settings"};
        for (int i = 0; i < 3; i++) {
            // Tab titles are read from the custom view each tab carries, not from the tab's own
            // text.
            assertEquals(titles[i], ((TextView) screen.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_textView)).getText());
        }
        screen.tabLayout.getTabAt(2).select();
        // Runs the posted work so the pager moves and the tab colours are updated before they are
        // read.
        idle();
        assertEquals(2, screen.viewPager.getCurrentItem());
        TextView settings = screen.tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_textView);
        TextView recordings = screen.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_textView);
        // The selected tab is drawn in colorPrimary and the others in deep_white.
        assertEquals(screen.getColor(R.color.colorPrimary), settings.getCurrentTextColor());
        assertEquals(screen.getColor(R.color.deep_white), recordings.getCurrentTextColor());
    }

    @Test
    public void eachDrawerItemDoesItsJob() {
        DashBoardActivityNew screen = open();
        // Clears what the dashboard started while opening, so the first call below returns the
        // upgrade screen.
        opened(screen);
        android.view.Menu menu = screen.navigationView.getMenu();
        menu.performIdentifierAction(R.id.nav_upgrade_to_pro, 0);
        assertEquals(BillingListActivityNew.class.getName(), opened(screen).getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals(screen.getString(R.string.more_apps_url), opened(screen).getDataString());
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        // Feedback opens a mail intent whose data is exactly the bare mailto: scheme.
        assertEquals("mailto:", opened(screen).getDataString());
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = opened(screen);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu.performIdentifierAction(R.id.nav_faq, 0);
        Intent faq = opened(screen);
        assertEquals(ShowFragmentToolsActivity.class.getName(), faq.getComponent().getClassName());
        // FAQ opens the tools host, which picks its content from the type extra holding the enum's
        // name.
        assertEquals(ToolType.FAQ.name(), faq.getStringExtra("type"));

        menu.performIdentifierAction(R.id.nav_rate_us, 0);
        AlertDialog rate = (AlertDialog) shown();
        assertEquals(screen.getString(R.string.rate_prompt_title, screen.getString(R.string.app_name)), title(rate));
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the rating prompt opens a store link that ends with the app's own package
        // name.
        assertTrue(opened(screen).getDataString().endsWith("id=" + screen.getPackageName()));
        menu.performIdentifierAction(R.id.nav_about_us, 0);
        assertEquals("Version 1.1", message(shown()));
        // The about dialog and the drawer header show the same version in two formats.
        assertEquals("Version - 1.1", ((TextView) screen.navigationView.getHeaderView(0).findViewById(R.id.appVersion)).getText().toString());

        // Changing the language can change the JVM default locale, so the one in force before is
        // restored in finally, and later tests run under it.
        Locale before = Locale.getDefault();
        try {
            menu.performIdentifierAction(R.id.nav_change_lang, 0);
            AlertDialog languages = (AlertDialog) shown();
            // The list offers one row per entry of Language.LANGUAGES.
            assertEquals(Language.LANGUAGES.length, languages.getListView().getAdapter().getCount());
            // Picking position 2 saves that index under the language key, applies that entry's
            // code and recreates the dashboard, so the new instance is the last controller in
            // opened.
            languages.getListView().performItemClick(null, 2, 2);
            idle();
            assertEquals(2, Prefs.getInt2(screen, "PREF_LANGUAGE_POSTION", 0));
            assertEquals(Language.LANGUAGES[2].languageCode, screen.getResources().getConfiguration().locale.getLanguage());
            DashBoardActivityNew spanish = (DashBoardActivityNew) opened.get(opened.size() - 1).get(); // recreated
            assertEquals("Herramientas", ((TextView) spanish.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_textView)).getText());
            spanish.navigationView.getMenu().performIdentifierAction(R.id.nav_change_lang, 0);
            ((AlertDialog) shown()).getListView().performItemClick(null, 1, 1);
            idle();
            DashBoardActivityNew english = (DashBoardActivityNew) opened.get(opened.size() - 1).get();
            assertEquals("Tools", ((TextView) english.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_textView)).getText());
            Prefs.putInt(screen, "PREF_LANGUAGE_POSTION", 2); // saved before the app is opened again
            // open reads the saved index at start, so a stored 2 takes effect with no pick in the
            // dialog.
            assertEquals("Herramientas", ((TextView) open().tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_textView)).getText());
            Prefs.putInt(screen, "PREF_LANGUAGE_POSTION", 0); // System Language follows the system
            assertEquals("Tools", ((TextView) open().tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_textView)).getText());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void backClosesTheDrawerThenGoesToTheFirstTabThenAsksBeforeLeaving() {
        DashBoardActivityNew screen = open();
        // Opened without animation so it is fully open when back is pressed.
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        screen.onBackPressed();
        // The drawer slides shut by scrolling: each step moves the clock 50 ms and calls
        // computeScroll, and 20 steps make 1 s, enough for it to close.
        for (int frame = 0; frame < 20; frame++) { // the frames that slide the drawer shut
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            screen.drawerLayout.computeScroll();
        }
        // Back with the drawer open only closes it; no exit dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isDrawerOpen());
        screen.viewPager.setCurrentItem(2);
        screen.onBackPressed();
        // From any other tab, back returns to the first tab and does not finish.
        assertEquals(0, screen.viewPager.getCurrentItem());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // Back on the first tab asks before leaving, and confirming finishes the screen.
        AlertDialog exit = (AlertDialog) shown();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notificationPermissionIsAskedAndARefusalOffersTheSettingsOrLeaves() {
        DashBoardActivityNew screen = open();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The start-up request asks for POST_NOTIFICATIONS under request code 15, the same code
        // the refusal is replayed with.
        assertEquals(15, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Drains what was started at open, so the next opened call returns the settings screen.
        opened(screen);
        // -1 is PackageManager.PERMISSION_DENIED.
        screen.onRequestPermissionsResult(15, screen.notificationPermissions, new int[]{-1});
        AlertDialog refused = (AlertDialog) shown();
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the refusal dialog opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened(screen).getAction());
        screen.onRequestPermissionsResult(15, screen.notificationPermissions, new int[]{-1});
        ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());

        shadowOf(context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DashBoardActivityNew again = open();
        // With the permission already granted, a fresh dashboard requests nothing.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void theRunningNotificationServiceStartsOnlyWhileRecordingIsOn() {
        while (shadowOf(context()).getNextStartedService() != null) ;
        open();
        assertEquals(ActiveCallServicePer.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
        Prefs.putBoolean(context(), "PREF_RECORD_CALLS", false);
        open();
        // With recording switched off, open starts no service.
        assertNull(shadowOf(context()).getNextStartedService());
    }

    @Test
    public void deepLinksOpenTheirTabOrTool() {
        DashBoardActivityNew screen = open(new Intent().putExtra("click_value", "appsetting"));
        // The appsetting value selects the settings tab, index 2.
        assertEquals(2, screen.viewPager.getCurrentItem());
        screen = open(new Intent().putExtra("click_value", "backup"));
        assertEquals(1, screen.viewPager.getCurrentItem());
        Intent tool = opened(screen);
        assertEquals(ToolType.BACKUP.name(), tool.getStringExtra("type"));
        // The backup value selects the tools tab, index 1, and starts the backup tool with
        // fromMapper true.
        assertTrue(tool.getBooleanExtra("fromMapper", false));
        screen = open(new Intent().putExtra("click_value", "call_blocker"));
        assertEquals(ToolType.CALLBLOCKER.name(), opened(screen).getStringExtra("type"));
        assertTrue("no launch prompt over the tool", screen.isFromNotification());

        // While the dashboard runs, a local broadcast with this action and a deeplink type is
        // routed by its click_value as well.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("Exit_Mapper_For_App")
                .putExtra("click_type", "deeplink").putExtra("click_value", "gcm_rateapp"));
        assertEquals(screen.getString(R.string.rate_prompt_title, screen.getString(R.string.app_name)), title(shown()));
        // gcm_rateapp only shows the rating prompt and keeps the dashboard open.
        assertFalse(screen.isFinishing());
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("Exit_Mapper_For_App")
                .putExtra("click_type", "deeplink").putExtra("click_value", "audio_recorder"));
        idle();
        assertEquals(ToolType.VOICERECORDING.name(), opened(screen).getStringExtra("type"));
        // audio_recorder opens the voice recording tool and finishes the dashboard.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recordingOffIsPromptedThenRatingEverySeventhThenPasswordEveryTenthForBuyers() {
        Prefs.putBoolean(context(), "PREF_RECORD_CALLS", false);
        // The rate count goes up once per open: 5 becomes 6 here, so no rating prompt yet, and 6
        // becomes 7 on the second open, where the prompt appears and the count goes back to 0.
        Prefs.putInt(context(), "PREF_RATE_US_COUNT", 5);
        DashBoardActivityNew screen = open();
        AlertDialog off = (AlertDialog) shown();
        assertEquals(screen.getString(R.string.doalog_msg_call_record_disable), message(off));
        // Confirming turns recording on and jumps to the settings tab.
        off.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Prefs.getBoolean2(screen, "PREF_RECORD_CALLS", false));
        assertEquals(2, screen.viewPager.getCurrentItem());
        assertEquals(6, Prefs.getInt2(screen, "PREF_RATE_US_COUNT", 0));
        // Without a purchase the password count is not touched and stays 0.
        assertEquals("unpaid: no password suggestion", 0, Prefs.getInt2(screen, "PREF_PASSWORD_COUNT", 0));
        screen.onActivityResult(530, Activity.RESULT_CANCELED, null); // the update turned down
        // A turned-down update is recorded on the in-app update manager.
        assertTrue(screen.inAppUpdateManager.cancelled);

        Prefs.putBoolean(context(), "PREF_RECORD_CALLS", false);
        // The password count goes from 9 to its tenth open below; with the pro item bought, that
        // open suggests a password.
        Prefs.putInt(context(), "PREF_PASSWORD_COUNT", 9);
        // Marks the pro item as bought, which the password suggestion requires.
        BillingClient.setPurchasedForTesting(context(), "pro", true);
        screen = open();
        ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog rate = (AlertDialog) shown();
        assertEquals("Rate " + screen.getString(R.string.app_name), title(rate));
        // The count is back to 0 once the seventh open has shown the rating prompt.
        assertEquals(0, Prefs.getInt2(screen, "PREF_RATE_US_COUNT", -1));
        // The neutral answer closes the rating prompt, and the password suggestion is shown next.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AlertDialog password = (AlertDialog) shown();
        assertEquals(screen.getString(R.string.enable_password), title(password));
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the suggestion opens the change password screen.
        assertEquals(ChangePasswordActivity.class.getName(), opened(screen).getComponent().getClassName());
    }
}
