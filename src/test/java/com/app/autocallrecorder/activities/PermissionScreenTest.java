/*
 * Drives the permission screen through Robolectric as if it were opened from the splash with the
 * Launch ads type. The tests check which runtime group each row asks for and with which request
 * code, how a denial is explained, and when the skip button lets the user through. Each test
 * builds a fresh activity through the shared controller and open(). It then feeds in clicks and
 * onRequestPermissionsResult calls by hand and reads back requests, dialogs, toasts and started
 * intents from the shadows. The launches helper drains the queue of started activities, so each
 * call sees only intents started since the last drain.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.autocallrecorder.R;
import com.app.engine.TransLaunchFullAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The extras mirror a start from the splash; launches later checks that the Launch value is
     * handed on to the next screen.
     */
    final ActivityController<PermissionActivityNew> controller = Robolectric.buildActivity(PermissionActivityNew.class,
            new Intent().putExtra("full_ads_type", "Launch").putExtra("from_splash", true));

    PermissionActivityNew open() {
        // Grants the install-time permissions before setup, so that when the activity is created
        // only the runtime groups the rows ask for remain unheld.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.FOREGROUND_SERVICE);
        return controller.setup().get();
    }

    ShadowActivity.PermissionsRequest tap(PermissionActivityNew screen, int id) {
        screen.findViewById(id).performClick();
        // Returns the shadow's last recorded request, so a click that asks for nothing would
        // return whatever was asked before.
        return shadowOf(screen).getLastRequestedPermission();
    }

    String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachRowAsksItsPermissionsAndAGrantTicksIt() {
        PermissionActivityNew screen = open();
        // Rows and permission groups are paired by index, and request codes count up from 10 in
        // the same order: ll_5 at index 2 must ask for the API 33 storage group with code 12.
        int[] rows = {R.id.ll_1, R.id.ll_2, R.id.ll_5, R.id.ll_6};
        String[][] asked = {screen.phonePermissions, screen.contactPermissions, screen.storagePermissions33, screen.recordPermissions};
        for (int i = 0; i < rows.length; i++) {
            ShadowActivity.PermissionsRequest request = tap(screen, rows[i]);
            assertArrayEquals(asked[i], request.requestedPermissions);
            assertEquals(10 + i, request.requestCode);
        }
        assertTrue("the blocker's endCall", java.util.Arrays.asList(screen.phonePermissions).contains(Manifest.permission.ANSWER_PHONE_CALLS));
        // Delivering a grant for code 10 by hand is enough to tick the phone-state box; no real
        // permission is granted here.
        screen.onRequestPermissionsResult(10, screen.phonePermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.phoneStateCheck.isChecked());

        screen.findViewById(R.id.ll_3).performClick();
        // The overlay row opens the system overlay settings instead of making a runtime request.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void aDenialExplainsAndAsksAgainOrOpensTheAppSettings() {
        PermissionActivityNew screen = open();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With a rationale allowed for WRITE_CONTACTS the denial is a plain refusal, so the screen
        // explains and offers to ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, true);
        screen.onRequestPermissionsResult(11, screen.contactPermissions, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.contact_permission_header), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the dialog button posted before the new request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Without a rationale the denial counts as permanent, so the dialog offers only the app's
        // settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, false);
        screen.onRequestPermissionsResult(11, screen.contactPermissions, denied);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.dont_ask_permission_header), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must name this package through a package: URI to open this app's own
        // details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void skipGoesOnOnlyOnceTheRuntimePermissionsAreHeld() {
        PermissionActivityNew screen = open();
        screen.findViewById(R.id.btn_skip).performClick();
        // Nothing is held yet, so skip shows the toast and starts no launch screen.
        assertEquals("Please allow recording permission!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, launches(screen));

        shadowOf(app).grantPermissions(screen.allPermissions33);
        // Pausing and resuming makes the screen re-read the newly granted permissions and tick its
        // boxes.
        controller.pause().resume();
        assertTrue(screen.recordCheck.isChecked() && screen.storageCheck.isChecked() && screen.contactsCheck.isChecked());
        screen.findViewById(R.id.btn_skip).performClick();
        assertEquals(1, launches(screen));
        // A passing skip also records the grant in AppPrefs and finishes the permission screen.
        assertTrue(new AppPrefs(app).isPermissionGranted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theInfoLinksExplainTheAccessibilityAndTheOverlay() {
        PermissionActivityNew screen = open();
        // Each info button opens a dialog whose header names the permission it explains; tv_ok
        // closes that dialog.
        screen.findViewById(R.id.btn_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.req_accessibility), ((TextView) dialog.findViewById(R.id.tv_header)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(!dialog.isShowing());

        screen.findViewById(R.id.btn_info_overlay).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.req_overlay), ((TextView) dialog.findViewById(R.id.tv_header)).getText().toString());
        assertEquals(screen.getString(R.string.overlay_sub), ((TextView) dialog.findViewById(R.id.subtext)).getText().toString());
    }

    /** How many launch screens the permission screen started. */
    static int launches(PermissionActivityNew screen) {
        // Drains every queued started activity and counts only those aimed at
        // TransLaunchFullAdsActivity, asserting that each carries the Launch type; other intents
        // are dropped, and a second call finds an empty queue.
        int n = 0;
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(TransLaunchFullAdsActivity.class.getName())) {
                assertEquals("Launch", i.getStringExtra("full_ads_type"));
                n++;
            }
        }
        return n;
    }
}
