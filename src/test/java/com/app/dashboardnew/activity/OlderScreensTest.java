/*
 * Drives the tabbed main screen, its drawer and the single-screen host through real clicks,
 * dialogs and started intents. Each test then checks what a user would see: listed rows, the
 * selected tab, stored preferences and files on disk. Tests start from setUp() and write
 * recordings with call(). They open the screen with open(), which returns only after the
 * recordings tab has finished its background load. Later reloads are awaited with reloaded() or
 * waitFor(). Dialogs are answered through ShadowDialog.getLatestDialog(), so each step relies on
 * the intended dialog being the newest one shown.
 */
package com.app.dashboardnew.activity;

import static com.app.dashboardnew.activity.MainScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.ShowFragmentActivity;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.autocallrecorder.activities.TabbedActivity;
import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.callrecorder.Prefs;
import app.fragments.FaqFragment;
import app.fragments.LocatorFragment;
import app.fragments.MoreFragment;
import app.fragments.RecordingFragment;
import app.fragments.SettingsFragment;
import app.model.CallRecord;
import app.model.MainMenuItem;
import backup.BackupFragment;

/** The older screens: the tabbed main screen with its drawer, and the single-screen host. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends MainScreens {
    TabbedActivity screen;
    RecordingFragment list;

    @Before
    public void setUp() {
        reset();
        // Reports that drawing over other apps is allowed, so every test starts with that
        // permission in place.
        ShadowSettings.setCanDrawOverlays(true);
    }

    void open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept so closeAll() can destroy it.
        ActivityController<TabbedActivity> controller = Robolectric.buildActivity(TabbedActivity.class, intent).setup();
        opened.add(controller);
        screen = controller.get();
        // Idling runs the posted work before the pager is asked for the recordings page.
        idle();
        list = (RecordingFragment) screen.pagerAdapter.getFragmentFor(MainMenuItem.RECORDING);
        // The recordings load in the background; rows() and row() read the adapter, so they are
        // meaningful only once loading is false.
        waitFor(() -> !list.loading);
    }

    void open() {
        open(new Intent(context(), TabbedActivity.class));
    }

    /** The number of each listed call, from its file name. */
    List<String> rows() {
        List<String> numbers = new ArrayList<>();
        for (CallRecord record : list.adapter.getItems()) {
            // A name such as Call_<day>_<time>_in_5551_fav.amr splits into Call, day, time, in,
            // 5551, fav.amr, so element 4 is the number; without the fav suffix it is 5552.amr and
            // the replace leaves 5552.
            numbers.add(record.file.getName().split("_")[4].replace(".amr", ""));
        }
        return numbers;
    }

    View row(int position) {
        idle();
        // ListView children are only the rows on screen, so the list position is shifted by the
        // first visible one; idling first lets a pending layout place the rows.
        return list.fileList.getChildAt(position - list.fileList.getFirstVisiblePosition());
    }

    void openWithThree() throws Exception {
        // One incoming favourite, one outgoing call and one plain incoming call give each sort
        // filter a different result; the first file carries the latest stamp and is listed first.
        call("20240103_101010_in_5551_fav");
        call("20240102_101010_out_5552");
        call("20240101_101010_in_7770");
        open();
        assertEquals("[5551, 5552, 7770]", rows().toString());
    }

    void reloaded() {
        // A query, sort or refresh restarts loading, so tests wait here before reading rows.
        waitFor(() -> !list.loading);
    }

    @Test
    public void tabsListRecordingsAndHostSettingsCallerIdAndBackup() throws Exception {
        openWithThree();
        // The tab indexes used below are 1 for settings, 2 for the locator and 3 for backup.
        assertEquals(4, screen.tabLayout.getTabCount());
        assertEquals("Backup", screen.tabLayout.getTabAt(3).getText().toString());
        assertEquals(View.GONE, list.noDataView.getVisibility());

        screen.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, screen.viewPager.getCurrentItem());
        SettingsFragment settings = (SettingsFragment) screen.pagerAdapter.getFragmentFor(MainMenuItem.SETTING);
        // The switch starts on, so one click stores false; the read defaults to true, so the check
        // fails if nothing was written.
        settings.callRecordSwitch.performClick();
        assertFalse(Prefs.getBoolean2(context(), "PREF_RECORD_CALLS", true));

        screen.tabLayout.getTabAt(2).select();
        idle();
        View locator = screen.pagerAdapter.getFragmentFor(MainMenuItem.MOBILE_LOCATOR).getView();
        // Tracking with the number field left empty must put an error on that field.
        locator.findViewById(R.id.btn_track).performClick();
        assertNotNull(((EditText) locator.findViewById(R.id.et_number)).getError());

        screen.tabLayout.getTabAt(3).select();
        idle();
        BackupFragment backup = (BackupFragment) screen.pagerAdapter.getFragmentFor(MainMenuItem.BACKUP);
        // No one has signed in yet, so the backup tab shows the signed-out text.
        assertEquals(context().getString(R.string.backup_signed_out), backup.nameView.getText().toString());
        assertNotNull(backup.getList());
    }

    @Test
    public void recordingsShownToOtherAppsFollowIntoAHiddenFolder() throws Exception {
        open();
        screen.tabLayout.getTabAt(1).select();
        idle();
        SettingsFragment settings = (SettingsFragment) screen.pagerAdapter.getFragmentFor(MainMenuItem.SETTING);
        // Turned on here; after the move into a folder whose name starts with a dot, the test
        // expects it to be off again.
        settings.showSoundFileSwitch.performClick();
        File recording = call("20240102_101010_out_5552");
        // The path row starts SelectFolderActivity; that intent is replayed into a real instance,
        // which then reports the chosen folder.
        settings.recordingPathLayout.performClick();
        File folder = new File(context().getFilesDir(), ".calls");
        folder.mkdirs();
        Robolectric.buildActivity(SelectFolderActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get().onSelectDirectory(folder.getPath());
        // The recording is expected in a .Recordings folder inside the chosen one, under its
        // unchanged file name.
        File moved = new File(folder, ".Recordings/" + recording.getName());
        // The move runs in the background, so the test polls until the new file appears.
        waitFor(moved::exists);
        assertFalse(recording.exists() || settings.showSoundFileSwitch.isChecked());
    }

    @Test
    public void theRecordingOffReminderTurnsRecordingOnInTheSettingsTab() {
        // With recording off at start, open() shows a reminder dialog; the later read defaults to
        // false, so only a stored true passes.
        Prefs.putBoolean(context(), "PREF_RECORD_CALLS", false);
        open();
        confirm(); // Enable
        assertTrue(Prefs.getBoolean2(context(), "PREF_RECORD_CALLS", false));
        // Enabling from the reminder also moves the pager to the settings tab at index 1.
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertTrue(((SettingsFragment) screen.pagerAdapter.getFragmentFor(MainMenuItem.SETTING)).callRecordSwitch.isChecked());
    }

    @Test
    public void anOpenSelectionStopsSwipingAndTheDrawerUntilItEnds() throws Exception {
        openWithThree();
        // The tab layout's first child holds the tab views; child 1 is the settings tab, used as
        // the touch target.
        View tab = ((android.view.ViewGroup) screen.tabLayout.getChildAt(0)).getChildAt(1);
        android.view.MotionEvent touch = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0);
        // Calling the long-click listener directly starts the selection mode without a real
        // gesture.
        list.fileList.getOnItemLongClickListener().onItemLongClick(list.fileList, row(0), 0, 0);
        assertNotNull(list.actionMode);
        assertFalse(screen.viewPager.isEnabled());
        // While a selection is open, onTouch returns true, which swallows touches on the tabs.
        assertTrue(screen.onTouch(tab, touch));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, screen.drawerLayout.getDrawerLockMode(Gravity.START));
        // Finishing the action mode must undo every lock; each check below mirrors one above.
        list.actionMode.finish();
        assertTrue(screen.viewPager.isEnabled());
        assertFalse(screen.onTouch(tab, touch));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, screen.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void searchFromTheToolbarFiltersTheRecordings() throws Exception {
        File noted = call("20240102_101010_out_5552");
        // A .note file beside the recording holds text that search matches; the query meet matches
        // Meeting, so the match ignores case.
        try (java.io.FileWriter note = new java.io.FileWriter(noted.getPath() + ".note")) {
            note.write("Budget Meeting");
        }
        call("20240101_101010_in_7770");
        open();
        MenuItem search = screen.toolbar.getMenu().findItem(R.id.action_search);
        // Expanding starts a load with an empty query, which is awaited before the query is typed.
        search.expandActionView(); // an empty box lists everything
        reloaded();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("meet", false);
        reloaded();
        assertEquals("[5552]", rows().toString());
        // A search intent brings its query to the same box.
        screen.onNewIntent(new Intent().putExtra("query", "7770"));
        reloaded();
        assertEquals("[7770]", rows().toString());
        // Collapsing the search clears the query, so both recordings return.
        search.collapseActionView();
        reloaded();
        assertEquals(2, rows().size());
    }

    @Test
    public void aNotificationOpensTheRecordingsTabAndPlaysItsFile() throws Exception {
        File file = call("20240102_101010_out_5552");
        // Together these extras mark a tap on a notification that asks to play the given file.
        open(new Intent(context(), TabbedActivity.class).putExtra("PARAM_FROM_NOTI", true)
                .putExtra("PARAM_FILE_PATH", file.getPath()).putExtra("PARAM_FILE_TYPE", "PARAM_FILE_PLAYER"));
        // The recordings tab at index 0 stays selected while the player starts with the same path.
        assertEquals(0, screen.viewPager.getCurrentItem());
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallPlayerActivityNew.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getPath(), player.getStringExtra("PARAM_FILE_PATH"));
    }

    /** Completes the sign-in that the host asked for as Ann. */
    static void signIn(Activity host) {
        // The sign-in request is started asynchronously, so the helper waits until it appears.
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        // The request is replayed into SignInActivity. Its form's first two children are the
        // address and name fields, and the third finishes the sign-in.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ann@example.com");
        ((EditText) form.getChildAt(1)).setText("Ann");
        form.getChildAt(2).performClick();
        // Robolectric does not pass the result back itself, so the helper hands it to the host.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        idle();
    }

    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void drawerItem(int id) {
        // The drawer opens and closes without animation around each click; listener is the
        // MoreFragment inside the drawer, whose views hold the rows.
        screen.drawerLayout.openDrawer(Gravity.START, false);
        screen.listener.getView().findViewById(id).performClick();
        screen.drawerLayout.closeDrawer(Gravity.START, false);
        idle();
    }

    @Test
    public void drawerItemsOpenTheirTabsAndTheLanguageChoice() throws Exception {
        open();
        // The drawer's fragment must be attached before any of its rows can be clicked.
        assertTrue(screen.listener.isAdded());
        drawerItem(R.id.ll_setting);
        assertEquals(1, screen.viewPager.getCurrentItem());
        drawerItem(R.id.ll_mobile_locator);
        assertEquals(2, screen.viewPager.getCurrentItem());

        // The other rows lead out: plans, call blocker, sharing, the store, mail and the policy.
        int[] rows = {R.id.ll_get_pro, R.id.ll_call_blocker, R.id.ll_share, R.id.ll_more_app, R.id.ll_feedback, R.id.ll_privacy_policy};
        // The two arrays pair up by index. Each entry is a class name when the started intent
        // names a component, and an action otherwise.
        String[] leadsTo = {"engine.app.inapp.BillingListActivityNew", BlockListView.class.getName(),
                Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_SENDTO, Intent.ACTION_VIEW};
        // Clearing the queue keeps the loop's first read from returning an intent started while
        // opening.
        shadowOf(screen).clearNextStartedActivities();
        for (int i = 0; i < rows.length; i++) {
            drawerItem(rows[i]);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(leadsTo[i], started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        }
        drawerItem(R.id.ll_rate);
        // Rating shows a dialog instead of starting another screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        drawerItem(R.id.ll_change_language);
        android.app.AlertDialog languages = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(languages.isShowing());
        // Picking position 1 must store 1 in the language preference.
        languages.getListView().performItemClick(null, 1, 1); // the screen is made again in it
        assertEquals(1, Prefs.getInt2(context(), "PREF_LANGUAGE_POSTION", 0));
    }

    @Test
    public void drawerLoginSignsInOnceAndShowsTheAccountThenLogsOut() throws Exception {
        open();
        shadowOf(screen).clearNextStartedActivities();
        drawerItem(R.id.rl_login);
        signIn(screen);
        // Closing the drawer afterwards must not start a second sign-in request.
        assertNull("closing the drawer signs in no second time", shadowOf(screen).getNextStartedActivityForResult());
        MoreFragment drawer = screen.listener;
        assertEquals("Ann", drawer.loginStatus.getText().toString());
        assertEquals("ann@example.com", drawer.loginEmail.getText().toString());
        BackupFragment backup = (BackupFragment) screen.pagerAdapter.getFragmentFor(MainMenuItem.BACKUP);
        // The backup tab of the same screen must pick up the sign-in too.
        assertEquals("ann@example.com", backup.emailView.getText().toString());

        // The next start signs in silently, before its pages exist; the backup tab shows it.
        ActivityController<TabbedActivity> later = Robolectric.buildActivity(TabbedActivity.class).create().start();
        opened.add(later);
        waitFor(() -> later.get().isSignedIn());
        later.resume().visible();
        idle();
        assertEquals("Ann", ((BackupFragment) later.get().pagerAdapter.getFragmentFor(MainMenuItem.BACKUP)).nameView.getText().toString());

        // Tapping login while signed in asks to log out; confirming returns the drawer and the
        // backup tab to signed-out text.
        drawerItem(R.id.rl_login);
        confirm();
        assertEquals(context().getString(R.string.login), drawer.loginStatus.getText().toString());
        assertEquals(context().getString(R.string.backup_signed_out), backup.nameView.getText().toString());
    }

    Activity show(String type) {
        Intent intent = new Intent(context(), ShowFragmentActivity.class);
        // A null type leaves the extra out, covering a host started with no type at all.
        if (type != null) {
            intent.putExtra("type", type);
        }
        ActivityController<ShowFragmentActivity> controller = Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Test
    public void theSingleScreenHostShowsTheNamedScreenOrFinishes() {
        // The two arrays pair up by index. Each type must put that fragment class in the container
        // without finishing the host.
        Class<?>[] screens = {RecordingFragment.class, SettingsFragment.class, LocatorFragment.class, BackupFragment.class, FaqFragment.class};
        String[] types = {"RECORDING", "SETTING", "MOBILE_LOCATOR", "BACKUP", "FAQ"};
        for (int i = 0; i < types.length; i++) {
            ShowFragmentActivity host = (ShowFragmentActivity) show(types[i]);
            idle();
            Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            assertEquals(screens[i], shown.getClass());
            assertFalse(host.isFinishing());
        }
        // The backup screen's account follows a sign-in and a sign-out.
        BackupFragment backup = (BackupFragment) ((ShowFragmentActivity) show("BACKUP")).fragment;
        backup.loginButton.performClick();
        signIn(backup.getActivity());
        assertEquals("Ann", backup.nameView.getText().toString());
        backup.loginButton.performClick();
        confirm();
        assertEquals(context().getString(R.string.backup_signed_out), backup.nameView.getText().toString());
        // MORE and a missing type both make the host finish.
        assertTrue(show("MORE").isFinishing());
        assertTrue(show(null).isFinishing());
    }

    @Test
    public void sortOrdersAndTheBackupMenuItem() throws Exception {
        openWithThree();
        // Expected rows by sort index: 0 newest first, 1 oldest first, 2 incoming only, 3 outgoing
        // only, 4 favourites only.
        String[] expected = {"[5551, 5552, 7770]", "[7770, 5552, 5551]", "[5551, 7770]", "[5552]", "[5551]"};
        // Counting down ends on index 0, which leaves the default order; each pick must also be
        // stored as the sort button's tag.
        for (int order = 4; order >= 0; order--) {
            list.sortButton.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(5, dialog.getListView().getCount());
            dialog.getListView().performItemClick(null, order, order);
            reloaded();
            assertEquals(expected[order], rows().toString());
            assertEquals(order, list.sortButton.getTag());
        }
        // The toolbar's backup history item must open the single-screen host with type BACKUP.
        screen.toolbar.getMenu().performIdentifierAction(R.id.menu_action_backup_history, 0);
        Intent backup = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowFragmentActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals("BACKUP", backup.getStringExtra("type"));
    }

    @Test
    public void favouriteNumberEditAndThePlayersDeleteChangeTheRows() throws Exception {
        File file = call("20240102_101010_out_5552");
        call("20240101_101010_in_7770");
        open();
        // The first record's loaded flag is awaited before its row buttons are used.
        waitFor(() -> list.adapter.getItems().get(0).loaded);
        row(0).findViewById(R.id.fav).performClick();
        // Marking a favourite renames the file by adding _fav before the extension.
        File favourite = new File(file.getParent(), "Call_20240102_101010_out_5552_fav.amr");
        assertTrue(favourite.exists());

        row(0).findViewById(R.id.ll_number).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etNumber)).setText("+1 555 0000");
        edit.findViewById(R.id.ll_ok).performClick();
        waitFor(() -> !list.loading && rows().contains("+15550000"));
        assertTrue(new File(file.getParent(), "Call_20240102_101010_out_+15550000_fav.amr").exists());

        // Clicking row 1 starts the player for a result, carrying the position and the record.
        list.fileList.performItemClick(row(1), 1, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult player = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CallPlayerActivityNew.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(1, player.intent.getIntExtra("pos", -1));
        assertEquals("Call_20240101_101010_in_7770.amr", ((CallRecord) player.intent.getSerializableExtra("call_data")).file.getName());
        // A delete result with pos 1 must remove that row, leaving only the edited call.
        shadowOf(screen).receiveResult(player.intent, Activity.RESULT_OK, new Intent().putExtra("type", "delete").putExtra("pos", 1));
        assertEquals("[+15550000]", rows().toString());
    }

    @Test
    public void selectedRowsAreSharedAndDeletedWithoutALeftoverSpinner() throws Exception {
        openWithThree();
        // A long click on row 0 starts the selection; the click on row 1 adds it, hence 2 in the
        // title.
        list.fileList.getOnItemLongClickListener().onItemLongClick(list.fileList, row(0), 0, 0);
        list.fileList.performItemClick(row(1), 1, 1);
        assertEquals("2 Selected", list.actionMode.getTitle().toString());
        // The select-all box selects all three; unselecting row 2 then leaves two and unchecks the
        // box.
        list.selectionCallback.checkBox.setChecked(true);
        assertEquals(3, list.selectedCount);
        list.fileList.performItemClick(row(2), 2, 2);
        assertFalse(list.selectionCallback.checkBox.isChecked());

        list.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        // btn_other shares through a chooser whose EXTRA_INTENT carries one stream per selected
        // file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_other).performClick();
        waitFor(() -> list.actionMode == null);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // No progress dialog may be left showing once the share has started.
        assertFalse(screen.progressDialog.isShowing());

        list.fileList.getOnItemLongClickListener().onItemLongClick(list.fileList, row(1), 1, 1);
        list.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        // The Drive button must start GoogleDriveShareActivityNew with the one selected row in
        // PARAM_EXTRA_LIST.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_google_drive).performClick();
        waitFor(() -> list.actionMode == null);
        Intent drive = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoogleDriveShareActivityNew.class.getName(), drive.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) drive.getSerializableExtra("PARAM_EXTRA_LIST")).size());

        list.fileList.getOnItemLongClickListener().onItemLongClick(list.fileList, row(1), 1, 1);
        list.fileList.performItemClick(row(2), 2, 2);
        // Deleting rows 1 and 2 after confirming must leave only the first call, show a toast and
        // leave no progress dialog.
        list.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !list.loading && list.adapter.getCount() == 1);
        assertEquals("[5551]", rows().toString());
        assertFalse(screen.progressDialog.isShowing());
        assertEquals(context().getString(R.string.item_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldRecordingsPromptDeletesThemOrOpensTheSettingsTab() throws Exception {
        Prefs.putInt(context(), "PREF_RECORD_DELETE", 0); // keep one day
        File old = call("20200101_101010_in_5551");
        // The second recording is stamped with the current time in the recorder's naming, so only
        // the other file is older than the one-day limit.
        String now = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new java.util.Date());
        File recent = call(now + "_out_5552");
        open();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must open the settings tab at index 1.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, screen.viewPager.getCurrentItem());
        // A refresh asks again; this time the positive button deletes the old file and keeps the
        // recent one.
        list.onRefresh();
        reloaded();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !old.exists() && !list.loading);
        assertTrue(recent.exists());
        assertEquals("[5552]", rows().toString());
    }

    @Test
    public void recordingsOfTheOldNamingAreMovedIntoTheFolderOnce() throws Exception {
        // Clearing the flag makes opening run the one-time move of recordings out of the old
        // folder on external storage.
        Prefs.putBoolean(context(), "IS_FILE_MOVED", false);
        File oldDir = new File(Environment.getExternalStorageDirectory(), "CallRecorder");
        oldDir.mkdirs();
        // The file keeps its full name, prefix included, when it is moved into the recording
        // folder.
        File old = new File(oldDir, "call-channel1-Call_20240101_101010_in_5551.amr");
        new java.io.FileWriter(old).close();
        open();
        waitFor(() -> list.adapter.getCount() == 1);
        assertFalse(old.exists());
        assertTrue(new File(app.callrecorder.FileUtils.getRecordingDirectory(context()), old.getName()).exists());
        // The flag is set after the move, so later starts skip it.
        assertTrue(Prefs.getBoolean2(context(), "IS_FILE_MOVED", false));
    }
}
