/*
 * Exercises the settings tab, RecordingSettingsFragment on page 2 of the dashboard pager, by
 * clicking its controls and checking both the values written through Prefs under the recorder's
 * keys and the activities, dialogs and services it starts. open() is the @Before method, and a
 * test may call it again to build a fresh dashboard from the stored values. It drains the
 * activities launched at start, so each test's getNextStartedActivity sees only what its own
 * clicks started. A nested ContentProvider registered under the contacts authority answers the
 * contact-picker queries.
 */
package com.app.dashboardnew.activity;

import static com.app.dashboardnew.activity.MainScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.services.ActiveCallServicePer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.model.ContactItem;
import app.recording.settings.RecordingSettingsFragment;
import engine.app.inapp.BillingListActivityNew;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest extends MainScreens {
    DashBoardActivityNew screen;
    RecordingSettingsFragment settings;

    @Before
    public void open() {
        reset();
        screen = dashboard().get();
        // The settings fragment is page 2, the same page the recordings prompt switches to.
        screen.viewPager.setCurrentItem(2);
        settings = screen.pagerAdapter.settingsFragment;
        // Idling lets the fragment create its view before view() is used.
        idle();
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the overlay permission asked at start
    }

    <T extends View> T view(int id) {
        // This works only after the fragment's view exists. Before that, getView() is null.
        return settings.getView().findViewById(id);
    }

    boolean pref(String key) {
        // The false default means a missing key reads as off, so an assertTrue can only pass after
        // a real write.
        return Prefs.getBoolean2(context(), key, false);
    }

    void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    void chooseInDialog(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    @Test
    public void optionsAreStoredUnderTheRecordersKeysAndShownAgain() {
        // One click flips each switch. The assertions below give the end states: the first five
        // off, outgoing on.
        for (int id : new int[]{R.id.sw_callrecord, R.id.sw_shownotification, R.id.sw_no_call_limit, R.id.sw_volume, R.id.sw_incoming, R.id.sw_outgoing}) {
            ((CompoundButton) view(id)).performClick();
        }
        assertFalse(pref("PREF_RECORD_CALLS") || pref("PREF_NOTIFICATION") || pref("PREF_NO_CALL_LIMIT")
                || pref("PREF_INCREASE_CALL_VOLUME") || pref("PREF_SHOW_INCOMING_TOAST"));
        assertTrue(pref("PREF_SHOW_OUTGOING_TOAST"));
        SeekBar duration = view(R.id.sb_max_value);
        assertTrue(duration.isEnabled());
        duration.setProgress(15);
        // setProgress alone stores nothing. The value is saved when tracking stops. The default of
        // 30 differs from 15, so the assertion proves a write.
        settings.onStopTrackingTouch(duration);
        assertEquals(15, Prefs.getInt2(context(), "PREF_RECORD_DURATION", 30));
        assertEquals("15 mins", ((TextView) view(R.id.tv_record_durcation)).getText().toString());
        settings.audioSourceSpinner.setSelection(3);
        // Idling lets the spinner's selection listener run and store the choice.
        idle();
        assertEquals(3, Prefs.getInt2(context(), "PREF_AUDIO_SOURCE", 0));
        view(R.id.sp_audio_format).performClick();
        // Position 2 of the format list is M4A, and the button shows its name.
        chooseInDialog(2);
        assertEquals(2, Prefs.getInt2(context(), "PREF_AUDIO_FORMAT", 0));
        assertEquals("M4A", settings.audioFormatButton.getText().toString());
        view(R.id.sp_call_delete).performClick();
        // The stored index 1 is the one shown later as "3 days". The default of 4 keeps a missing
        // write from passing.
        chooseInDialog(1);
        assertEquals(1, Prefs.getInt2(context(), "PREF_RECORD_DELETE", 4));
        ((CompoundButton) view(R.id.rbtn_record_non_selected)).performClick();
        // Recording all but the selected contacts is stored as id 2.
        assertEquals(2, Prefs.getInt2(context(), "PREF_CONTACT_RECORD_ID", 0));

        // A new main screen shows what was stored.
        open();
        assertFalse(settings.callRecordSwitch.isChecked() || settings.noCallLimitSwitch.isChecked());
        assertTrue(settings.outgoingToastSwitch.isChecked() && settings.recordNonSelectedRadio.isChecked());
        assertEquals(15, settings.durationSeekBar.getProgress());
        assertEquals("3 days", settings.callDeleteButton.getText().toString());
    }

    @Test
    public void showingRecordingsToOtherAppsRenamesTheHiddenFolder() throws Exception {
        File hidden = call("20240102_101010_out_5552");
        // Showing the files renames the hidden folder to "Recordings" and moves the recordings
        // with it, so the old path no longer exists.
        view(R.id.sw_show_sound_file).performClick();
        assertTrue(pref("PREF_SHOW_SOUND_FILE"));
        assertEquals("Recordings", FileUtils.getRecordingDirectory(context()).getName());
        assertTrue(new File(FileUtils.getRecordingDirectory(context()), hidden.getName()).exists());
        assertFalse(hidden.exists());
    }

    /** The system's contact picker, with two contacts: Ann, and one named by its number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String selection, String[] a, String o) {
            // With no selection, the id is the URI's last segment. Otherwise it is the digits in
            // the selection, so a selection such as "_id=2" gives "2".
            String id = selection == null ? uri.getLastPathSegment() : selection.replaceAll("\\D", "");
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "has_phone_number", "display_name", "data1"});
            // Id "1" is Ann. Any other id gets the display name "555 0102" and the number "555
            // 010" plus the id, so id 2's name equals its number and id 3's number is "555 0103".
            cursor.addRow(new Object[]{id, "1", id.equals("1") ? "Ann" : "555 0102", "555 010" + id});
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * For each id, the floating button starts an ACTION_PICK for a result. The test answers with
     * result code -1, Activity.RESULT_OK, and that contact's URI.
     */
    SelectedContactActivity pickContacts(Intent intent, String... ids) {
        SelectedContactActivity contacts = Robolectric.buildActivity(SelectedContactActivity.class, intent).setup().get();
        for (String id : ids) {
            contacts.findViewById(R.id.fab).performClick();
            Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(contacts).receiveResult(pick, -1, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + id)));
        }
        return contacts;
    }

    @Test
    public void selectedAndIgnoredContactsAreListedForTheRecorder() {
        // The provider answers under the "com.android.contacts" authority that the picker result
        // URIs use.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        view(R.id.ll_record_selected).performClick();
        Intent selected = shadowOf(screen).getNextStartedActivity();
        // The selected list is opened with isIgnored false. The ignored list below gets true.
        assertFalse(selected.getBooleanExtra("isIgnored", false));
        // Picking "1" twice triggers the duplicate check, so only two contacts are stored.
        SelectedContactActivity contacts = pickContacts(selected, "2", "1", "1");
        assertEquals("This number is already in the list", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ArrayList<ContactItem> stored = Prefs.getRecordList(context(), "PREF_LIST_SELECTED");
        assertEquals("Ann", stored.get(0).name); // named contacts first
        // Contact 2's display name equals its number, so it is stored with an empty name and sorts
        // after Ann.
        assertEquals("555 0102", stored.get(1).number);
        assertEquals("", stored.get(1).name);
        contacts.finish();
        // The summary is re-read on resume, which names the first contact and counts the rest.
        settings.onResume();
        assertEquals("Ann + 1 Contacts Selected", ((TextView) view(R.id.tv_selected)).getText().toString());

        // Selecting all and deleting empties the list again.
        contacts.listView.getOnItemLongClickListener().onItemLongClick(contacts.listView, null, 0, 0);
        contacts.actionCallback.selectAllCheckBox.setChecked(true);
        assertEquals("2 selected", contacts.actionMode.getTitle().toString());
        contacts.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertTrue(Prefs.getRecordList(context(), "PREF_LIST_SELECTED").isEmpty());
        // Deleting also rewrites the stored summary text.
        assertEquals("0 Contacts Selected", Prefs.getStringOr(context(), "PREF_SELECTED_CONTACT_TXT", ""));

        view(R.id.ll_record_non_selected).performClick();
        Intent ignored = shadowOf(screen).getNextStartedActivity();
        assertTrue(ignored.getBooleanExtra("isIgnored", false));
        // Contacts picked from the ignored screen go to a separate key.
        pickContacts(ignored, "3");
        assertEquals("555 0103", Prefs.getRecordList(context(), "PREF_LIST_IGNORED").get(0).number);
    }

    @Test
    public void unnamedContactsSortAfterNamedOnes() {
        SelectedContactActivity contacts = Robolectric.buildActivity(SelectedContactActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            ContactItem item = new ContactItem();
            item.number = "555" + i;
            // Even i leaves the name empty. Odd i gives "N" plus a letter counted down from 'z': i
            // = 1 gives "Ny", and i = 27 gives "Ny" again, so equal names occur.
            item.name = i % 2 == 0 ? "" : "N" + (char) ('z' - i % 26);
            contacts.contacts.add(item);
        }
        // saveAndRefresh is expected to sort the list it stores.
        contacts.saveAndRefresh();
        for (int i = 1; i < 40; i++) {
            String before = contacts.contacts.get(i - 1).name, name = contacts.contacts.get(i).name;
            // Each neighbour pair must hold: either the later name is empty, or both are named in
            // non-decreasing order. So every named contact precedes every unnamed one.
            assertTrue(before + " before " + name, name.isEmpty() || !before.isEmpty() && before.compareTo(name) <= 0);
        }
    }

    @Test
    public void aNewFolderTakesTheRecordingsAlong() throws Exception {
        File recording = call("20240102_101010_out_5552");
        view(R.id.ll_recording_path).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectFolderActivity.class.getName(), chooser.getComponent().getClassName());
        File folder = new File(context().getFilesDir(), "calls");
        folder.mkdirs();
        // The chooser's callback is called directly with the folder, in place of browsing to it.
        Robolectric.buildActivity(SelectFolderActivity.class, chooser).setup().get().onSelectDirectory(folder.getPath());
        idle();
        assertEquals(folder.getPath(), Prefs.getString2(context(), "PREF_RECORDING_PATH"));
        assertEquals(folder.getPath(), ((TextView) view(R.id.tv_recording_path)).getText().toString());
        // Recordings are moved in the background into a ".Recordings" subfolder of the chosen
        // folder.
        File moved = new File(folder, ".Recordings/" + recording.getName());
        waitFor(moved::exists);
        assertFalse(recording.exists());
        // The recording list now reads from the new folder.
        assertEquals(moved, FileUtils.listRecordingFiles(context())[0]);

        // Shown to other apps, they follow into a hidden folder and are hidden again.
        waitFor(() -> !settings.progressDialog.isShowing());
        view(R.id.sw_show_sound_file).performClick();
        File hidden = new File(context().getFilesDir(), ".calls");
        hidden.mkdirs();
        // The same chooser intent is reused for a second selection.
        Robolectric.buildActivity(SelectFolderActivity.class, chooser).setup().get().onSelectDirectory(hidden.getPath());
        waitFor(new File(hidden, ".Recordings/" + recording.getName())::exists);
    }

    @Test
    public void passwordNeedsAPlanThenAPasswordIsSetAndUsed() {
        CompoundButton password = view(R.id.sw_password);
        password.performClick();
        // Without a purchased plan, the switch refuses to turn on and a dialog offers the plan
        // list instead.
        assertFalse(password.isChecked());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BillingListActivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Marks the "pro" product as bought, so the switch gets past the plan check.
        BillingClient.setPurchasedForTesting(context(), "pro", true);
        password.performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // With a plan but no saved password, the switch opens the password screen and stays off.
        assertFalse(password.isChecked() || pref("PREF_SHOW_PASSWORD"));
        Prefs.putText(context(), "PREF_SAVE_PASSWORD", "1234");
        password.performClick();
        // With a password stored, the switch turns on and the change-password button appears.
        assertTrue(pref("PREF_SHOW_PASSWORD"));
        assertEquals(View.VISIBLE, view(R.id.btn_change_password).getVisibility());
        password.performClick();
        assertFalse(pref("PREF_SHOW_PASSWORD"));
        // Turning protection off clears the saved password to "". The null default tells a cleared
        // value from a missing key.
        assertEquals("", Prefs.getStringOr(context(), "PREF_SAVE_PASSWORD", null));
    }

    @Test
    public void runningNotificationStartsAndStopsTheService() {
        // Opening the dashboard starts the running-notification service.
        assertEquals(ActiveCallServicePer.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
        CompoundButton running = view(R.id.sw_running_notification);
        assertEquals(View.VISIBLE, view(R.id.cv_running_noti).getVisibility());
        running.performClick();
        // Turning the switch off first asks for confirmation, and "Disable" is the negative
        // button.
        press(DialogInterface.BUTTON_NEGATIVE); // Disable
        assertEquals(ActiveCallServicePer.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());
        // The true default means only a real write can make this false.
        assertFalse(Prefs.getBoolean2(context(), "PREF_RUNNING_NOTIFICATION", true));
        // Disabling stops the service without starting it again.
        assertNull(shadowOf(context()).getNextStartedService());
        running.performClick();
        assertTrue(pref("PREF_RUNNING_NOTIFICATION"));
        // Turning it back on stores the flag and starts the service again at once.
        assertEquals(ActiveCallServicePer.class.getName(), shadowOf(context()).getNextStartedService().getComponent().getClassName());
    }
}
