/*
 * Tests the Google Drive paths from end to end: sharing recordings to Drive from the recordings
 * list, the sign-in and picker round trips, the newer backup tool and the older backup screen.
 * Each test starts from reset and a contacts provider that gives 5551 a name, so uploaded call
 * names carry a contact where one is known. The helpers act for the outside screens: signIn fills
 * in the sign-in page's form and returns its result, pick chooses a title in the picker, and drive
 * reads every stored file into a sorted folder/title to content map for exact comparison. backedUp
 * uploads three recordings and then deletes them from the phone, so the listing tests see backups
 * that have no local copy.
 */
package com.app.dashboardnew.activity;

import static com.app.dashboardnew.activity.MainScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.drive.DriveBackupActivity;
import com.app.dashboardnew.drive.DriveBackupFragment;
import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;
import com.app.autocallrecorder.activities.ShowFragmentActivity;
import com.app.drive.DriveFilesFragment;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.drive.PickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.model.AudioFile;
import app.model.CallRecord;
import app.model.FileItem;
import app.recording.settings.RecordingListFragment;
import backup.AccountHelper;
import backup.BackupFragment;
import backup.SelectionState;
import standin.drive.DriveStore;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest extends MainScreens {

    /** The phonebook knows 5551 as Ann. */
    public static class Contacts extends ContentProvider {
        /**
         * A provider under the contacts authority: only a lookup path ending in /5551 gets a row,
         * every other number gets an empty cursor, and the write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The match includes the slash, so number 555 does not match; its upload is named with
            // the number alone.
            if (uri.getPath().endsWith("/5551")) c.addRow(new Object[]{"Ann"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        reset();
        // Registered after reset, so every contact lookup made during the test goes to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    static File write(File file, String text) throws Exception {
        // Not appending, so each call replaces the whole content; the file is returned so write
        // can wrap call and voice directly.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    static String read(File file) throws Exception {
        // Reads the whole file as UTF-8, matching what write puts in.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The Drive as title → content of each file, with its folder's title in front. */
    static TreeMap<String, String> drive() throws Exception {
        // A TreeMap sorts the keys, so toString is stable: the 555_ name sorts before a name
        // starting with a letter, because digits come before letters, and a capital V comes after
        // a capital A.
        DriveStore store = new DriveStore(context());
        TreeMap<String, String> files = new TreeMap<>();
        for (DriveStore.Entry entry : store.list()) {
            if (!entry.isFolder()) {
                // Only files are kept; each one's folder title is looked up through its parent id,
                // so keys begin with FOLDER.
                String folder = store.get(entry.parent).title;
                files.put(folder + "/" + entry.title, new String(readAll(store, entry.id), "UTF-8"));
            }
        }
        return files;
    }

    static byte[] readAll(DriveStore store, String id) throws Exception {
        // Copies the whole stream, and try-with-resources closes it even when the read fails.
        try (java.io.InputStream in = store.open(id)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Google's sign-in page, asked for by the screen, signs Ann in. */
    static void signIn(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // Waits for the screen to ask for a result, checks that it is the sign-in page, fills in
        // the first two fields (email and display name) and clicks the third child, then returns
        // the page's result against the same intent.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        SignInActivity page = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ann@example.com");
        ((EditText) form.getChildAt(1)).setText("Ann Lee");
        form.getChildAt(2).performClick();
        // The account email and name given here are what the header and AccountHelper report
        // later.
        shadow.receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    /** The Drive picker, opened in the backup folder, picks a file by title. */
    static void pick(DriveBackupActivity screen, String title) {
        // Clicks every row whose item equals the title; the picker's result is then handed back to
        // the screen against its request.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), intent.getComponent().getClassName());
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (title.equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, i);
            }
        }
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Shares the recordings to Drive as the recordings list does, and leaves at the picker. */
    static GoogleDriveShareActivityNew share(ArrayList<FileItem> items) {
        Intent intent = new Intent(context(), GoogleDriveShareActivityNew.class).putExtra("PARAM_EXTRA_LIST", items);
        return shareFrom(intent);
    }

    static GoogleDriveShareActivityNew shareFrom(Intent intent) {
        // The first request is the sign-in page only when no account is remembered, so a second
        // share goes straight to the upload.
        GoogleDriveShareActivityNew screen = Robolectric.buildActivity(GoogleDriveShareActivityNew.class, intent).setup().get();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // Peek, not get, so signIn can take the same request itself.
        if (shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(SignInActivity.class.getName())) {
            signIn(screen);
        }
        // The next request is the picker that follows the upload, so when this returns the files
        // are already on Drive.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return screen;
    }

    /** A call recording as the lists hand it on: with its number and contact. */
    static CallRecord record(File file) {
        CallRecord record = new CallRecord();
        record.file = file;
        // The number is taken from the file name, and the name is looked up in the Contacts
        // provider, so only 5551 gets one.
        record.number = app.callrecorder.FileUtils.getNumberFromFileName(file.getName());
        record.contactName = app.callrecorder.FileUtils.getContactName(context(), record.number);
        return record;
    }

    static AudioFile audio(File file) {
        // Voice recordings carry only their name and path.
        AudioFile audio = new AudioFile();
        audio.setName(file.getName());
        audio.setPath(file.getPath());
        return audio;
    }

    /**
     * Ends in a slash because it prefixes the folder/title keys that drive builds.
     */
    static final String FOLDER = "Auto Call Recorder Files/";

    @Test
    public void shareToDriveSignsInUploadsNamedRecordingsReplacingSameNamesThenOffersADownload() throws Exception {
        File call = write(call("20240103_101010_in_5551"), "hello");
        File memo = write(voice("memo", 1704200000000L), "memo");
        // One call and one voice recording sit on the phone, holding hello and memo.
        DashBoardActivityNew dashboard = dashboard().get();
        RecordingListFragment list = dashboard.pagerAdapter.recordsFragment;
        waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        while (shadowOf(dashboard).getNextStartedActivity() != null) ; // asked at start
        idle();
        // A long press on row 0 starts selection, and the click on row 1 adds it, so both
        // recordings are shared.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, list.listView.getChildAt(0), 0, 0);
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 1);
        list.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        // The share dialog's Drive button starts the Drive share screen from the dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_google_drive).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);

        // No account is remembered yet, so this share goes through the sign-in page.
        GoogleDriveShareActivityNew screen = shareFrom(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("Files Synced Successfully", ShadowToast.getTextOfLatestToast());
        // A call is uploaded as contact name, number and original file name joined by underscores,
        // while the voice recording keeps its own name.
        assertEquals("{" + FOLDER + "Ann_5551_Call_20240103_101010_in_5551.amr=hello, " + FOLDER + "Voice_memo.m4a=memo}",
                drive().toString());
        // The signed-in account is remembered for later screens.
        assertEquals("ann@example.com", new AccountHelper(context()).getAccount().name);

        // The picker offers the backups; one still here is not fetched again.
        pick(screen, "Ann_5551_Call_20240103_101010_in_5551.amr");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File Already exists", ShadowToast.getTextOfLatestToast());
        // The call is still on the phone, so picking it only shows the toast, and the screen
        // finishes.
        assertTrue(screen.isFinishing());

        // Shared again, already signed in: the copy of the same name is replaced.
        write(call, "hello again");
        // Already signed in, so no page is asked for.
        screen = share(new ArrayList<FileItem>(List.of(record(call))));
        assertEquals("{" + FOLDER + "Ann_5551_Call_20240103_101010_in_5551.amr=hello again, " + FOLDER + "Voice_memo.m4a=memo}",
                drive().toString());
        // Gone from the phone, it is downloaded into the recordings folder.
        call.delete();
        pick(screen, "Ann_5551_Call_20240103_101010_in_5551.amr");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The download is written back to the call's original path.
        assertEquals("hello again", read(call));
        assertTrue(screen.isFinishing());

        // A call whose name is the start of that one's gets a backup of its own; a recording that
        // cannot be read is not sent.
        File other = write(call("20240103_101010_in_555"), "other");
        // The second record names a file that was never written, and only other appears on Drive;
        // with no contact for 555, its name starts with the number.
        share(new ArrayList<FileItem>(List.of(record(other), record(new File(other.getParent(), "Call_20240104_101010_in_5553.amr")))));
        assertEquals("{" + FOLDER + "555_Call_20240103_101010_in_555.amr=other, " + FOLDER + "Ann_5551_Call_20240103_101010_in_5551.amr=hello again, "
                + FOLDER + "Voice_memo.m4a=memo}", drive().toString());
    }

    @Test
    public void shareToDriveEndsWhenSignInIsCancelled() {
        // An empty list with the sign-in cancelled shows an error toast and finishes the screen.
        Intent intent = new Intent(context(), GoogleDriveShareActivityNew.class).putExtra("PARAM_EXTRA_LIST", new ArrayList<FileItem>());
        GoogleDriveShareActivityNew screen = Robolectric.buildActivity(GoogleDriveShareActivityNew.class, intent).setup().get();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Error in Sign In", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Two calls and a voice recording backed up, then gone from the phone. */
    List<File> backedUp() throws Exception {
        // Three recordings with distinct contents, so every download can be traced to its source.
        List<File> files = List.of(write(call("20240103_101010_in_5551"), "one"), write(call("20240102_101010_out_5552"), "two"),
                write(voice("memo", 1704200000000L), "memo"));
        GoogleDriveShareActivityNew screen = share(new ArrayList<FileItem>(List.of(record(files.get(0)), record(files.get(1)), audio(files.get(2)))));
        // Taking the picker request off the queue keeps the next waits for a started activity from
        // seeing it.
        shadowOf(screen).getNextStartedActivityForResult(); // the picker is left
        for (File file : files) {
            // With the local copies gone, the lists show backups only, and downloads can be
            // checked by file existence and content.
            file.delete();
        }
        return files;
    }

    /**
     * Set by openTool; the controller is kept so a test can destroy the screen mid-action.
     */
    ActivityController<ShowFragmentToolsActivity> toolScreen;
    ShowFragmentToolsActivity tool;
    SelectionState backup;
    DriveBackupFragment drive;

    void openTool() {
        Intent intent = new Intent(context(), ShowFragmentToolsActivity.class).putExtra("type", "BACKUP");
        toolScreen = Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup();
        tool = toolScreen.get();
        idle();
        // The fragment in fl_container is the SelectionState, and its list is the Drive fragment
        // whose rows the tests click.
        backup = (SelectionState) tool.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        drive = (DriveBackupFragment) backup.getList();
    }

    String header() {
        // Name, email if visible, and button text joined by bars, for example a signed-in name,
        // the account email and Logout, or the signed-out text, empty and Login.
        return backup.nameView.getText() + "|" + (backup.emailView.getVisibility() == View.VISIBLE ? backup.emailView.getText() : "")
                + "|" + backup.loginButton.getText();
    }

    /** The rows: C for a call, V for a voice recording, with the name. */
    String rows() {
        StringBuilder rows = new StringBuilder();
        for (FileItem item : drive.adapter.getItems()) {
            // Each row becomes C or V plus its name and a semicolon, so the order of the rows is
            // checked too.
            rows.append(item instanceof CallRecord ? "C " + ((CallRecord) item).file.getName() : "V " + ((AudioFile) item).getName()).append("; ");
        }
        return rows.toString();
    }

    View row(int position) {
        idle();
        // The list's children are only the visible rows, so the position is offset by the first
        // visible one; idle first so the layout is up to date.
        return drive.listView.getChildAt(position - drive.listView.getFirstVisiblePosition());
    }

    @Test
    public void backupToolShowsTheAccountAndItsBackupsSignsOutAndIn() throws Exception {
        backedUp();
        openTool();
        waitFor(() -> drive.adapter.getCount() == 3);
        assertEquals("Ann Lee|ann@example.com|Logout", header());
        // The voice recording comes first, then the calls newest first.
        assertEquals("V Voice_memo.m4a; C Ann_5551_Call_20240103_101010_in_5551.amr; C 5552_Call_20240102_101010_out_5552.amr; ", rows());
        // With three rows the label is plural, unlike the singular form at one.
        assertEquals("Total 3 Recordings", drive.recordingCountView.getText().toString());
        assertEquals("File on Google Drive", tool.getTitle().toString());

        backup.loginButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE); // want to log out?
        // Logging out empties the email, the list and the stored account.
        assertEquals(context().getString(R.string.backup_signed_out) + "||Login", header());
        assertEquals(0, drive.adapter.getCount());
        assertNull(new AccountHelper(context()).getAccount());

        backup.loginButton.performClick();
        // The account is forgotten now, so the login button asks for the sign-in page again.
        signIn(tool);
        waitFor(() -> drive.adapter.getCount() == 3);
        assertEquals("Ann Lee|ann@example.com|Logout", header());

        // Pulled to refresh, then left before Drive answers: a later listing on the same thread
        // has answered, so this one has too.
        drive.onRefresh();
        toolScreen.pause().stop().destroy();
        // Waits on a fresh listing of the backup folder after the screen is destroyed.
        waitFor(drive.driveHelper.listFiles(FOLDER)::isComplete);
    }

    @Test
    public void backupToolOpensABackupDownloadsTheSelectedOnesAndDeletesOne() throws Exception {
        List<File> files = backedUp();
        openTool();
        waitFor(() -> drive.adapter.getCount() == 3);
        // Row 1 is the first call, so tapping it downloads the file that holds one.
        drive.listView.performItemClick(row(1), 1, 1);
        waitFor(() -> files.get(0).length() > 0); // written, not just created
        assertEquals("one", read(files.get(0)));
        drive.listView.performItemClick(row(1), 1, 1); // here already
        assertEquals("File already exists", ShadowToast.getTextOfLatestToast());

        // The rows are selected from the screen, then downloaded; one is here already.
        tool.findViewById(R.id.backup_select).performClick();
        for (int i = 0; i < 3; i++) {
            drive.listView.performItemClick(row(i), i, i);
        }
        // The first call is already here and is skipped; the other two are written.
        drive.actionMode.getMenu().performIdentifierAction(R.id.download_item, 0);
        waitFor(() -> files.get(1).length() > 0 && files.get(2).length() > 0);
        idle();
        assertEquals("two", read(files.get(1)));
        assertEquals("memo", read(files.get(2)));
        // Selection mode ends once the download is done.
        assertNull(drive.actionMode);

        // Delete: the Drive copy goes, the recording on the phone stays.
        tool.findViewById(R.id.backup_select).performClick();
        // Row 2 is the second call, whose backup is then deleted.
        drive.listView.performItemClick(row(2), 2, 2);
        drive.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> drive.adapter.getCount() == 2);
        assertEquals("V Voice_memo.m4a; C Ann_5551_Call_20240103_101010_in_5551.amr; ", rows());
        // Only the Drive copy of the deleted row is gone; the other backups stay.
        assertEquals("[" + FOLDER + "Ann_5551_Call_20240103_101010_in_5551.amr, " + FOLDER + "Voice_memo.m4a]", drive().keySet().toString());
        assertTrue(files.get(1).exists());

        // Left while the selection is checked: nothing is downloaded.
        files.get(2).delete();
        tool.findViewById(R.id.backup_select).performClick();
        drive.listView.performItemClick(row(0), 0, 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the check ends before the screen goes
        drive.actionMode.getMenu().performIdentifierAction(R.id.download_item, 0);
        toolScreen.pause().stop().destroy();
        idle();
        assertFalse(files.get(2).exists());
    }

    @Test
    public void oldBackupScreenSignsInListsOpensDownloadsTheSelectedOnesDeletesOneAndSignsOut() throws Exception {
        List<File> files = backedUp();
        Intent intent = new Intent(context(), ShowFragmentActivity.class).putExtra("type", "BACKUP");
        ShowFragmentActivity screen = Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
        idle();
        BackupFragment backup = (BackupFragment) screen.fragment;
        DriveFilesFragment list = (DriveFilesFragment) backup.getList();
        // The old screen lists nothing until login is pressed.
        assertEquals(0, list.adapter.getCount());
        backup.loginButton.performClick(); // signed in before: no page is asked for
        // The old screen lists calls only, so there are two rows and not three.
        waitFor(() -> list.adapter.getCount() == 2);
        assertEquals("Ann Lee", backup.nameView.getText().toString());
        // The calls on Drive, newest first; the voice recording is not among them.
        assertEquals("Ann_5551_Call_20240103_101010_in_5551.amr", ((CallRecord) list.adapter.getItem(0)).file.getName());
        assertEquals("5552_Call_20240102_101010_out_5552.amr", ((CallRecord) list.adapter.getItem(1)).file.getName());

        list.fileList.performItemClick(list.fileList.getChildAt(0), 0, 0);
        waitFor(() -> files.get(0).exists());
        assertEquals("one", read(files.get(0)));
        // Tapping a row downloads it straight away and reports success with a toast.
        assertEquals("File successfully downloaded", ShadowToast.getTextOfLatestToast());

        // Both selected: the one here already is counted, the other downloaded.
        list.fileList.getOnItemLongClickListener().onItemLongClick(list.fileList, list.fileList.getChildAt(0), 0, 0);
        list.fileList.performItemClick(list.fileList.getChildAt(1), 1, 1);
        list.actionMode.getMenu().performIdentifierAction(R.id.download_item, 0);
        // Only the file that is missing is downloaded; the one already here is left as it is.
        waitFor(() -> files.get(1).exists());
        assertEquals("two", read(files.get(1)));

        // A long press on row 1 selects only that call for deletion.
        list.fileList.getOnItemLongClickListener().onItemLongClick(list.fileList, list.fileList.getChildAt(1), 1, 1);
        list.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("[" + FOLDER + "Ann_5551_Call_20240103_101010_in_5551.amr, " + FOLDER + "Voice_memo.m4a]", drive().keySet().toString());
        // Deleting removes the Drive copy only; the phone's file stays.
        assertTrue(files.get(1).exists());

        backup.loginButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context().getString(R.string.backup_signed_out), backup.nameView.getText().toString());
        // Logging out shows the signed-out text and switches the button back to Login.
        assertEquals("Login", backup.loginButton.getText().toString());
    }

    @Test
    public void oldBackupScreenLeftWhileTheSelectionIsCheckedDownloadsNothing() throws Exception {
        List<File> files = backedUp();
        Intent intent = new Intent(context(), ShowFragmentActivity.class).putExtra("type", "BACKUP");
        ActivityController<ShowFragmentActivity> screen = Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup();
        idle();
        // The old screen's list sits inside its BackupFragment and is reached through getList.
        DriveFilesFragment list = (DriveFilesFragment) ((BackupFragment) screen.get().fragment).getList();
        ((BackupFragment) screen.get().fragment).loginButton.performClick();
        waitFor(() -> list.adapter.getCount() == 2);
        // Selects row 1, the second call, whose local file backedUp has already deleted.
        list.fileList.getOnItemLongClickListener().onItemLongClick(list.fileList, list.fileList.getChildAt(1), 1, 1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the check ends before the screen goes
        list.actionMode.getMenu().performIdentifierAction(R.id.download_item, 0);
        screen.pause().stop().destroy();
        idle();
        // With the screen destroyed during the download, the call's file is never written.
        assertFalse(files.get(1).exists());
    }
}
