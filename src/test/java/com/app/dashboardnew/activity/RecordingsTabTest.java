/*
 * Exercises the recordings tab of DashBoardActivityNew through its RecordingListFragment, using
 * helpers inherited and statically imported from MainScreens to create call and voice recording
 * files, build the dashboard and wait on background work. Loading runs asynchronously, so after
 * every action that reloads the list a test waits until the fragment's loading flag clears, often
 * together with an expected row count. rows() turns adapter items into short labels, which keeps
 * the expected lists readable. Tests reach directly into fragment fields such as adapter,
 * listView, actionMode and selectedCount.
 */
package com.app.dashboardnew.activity;

import static com.app.dashboardnew.activity.MainScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.AudioFile;
import app.model.CallRecord;
import app.model.FileItem;
import app.recording.settings.RecordingListFragment;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTabTest extends MainScreens {
    DashBoardActivityNew screen;
    RecordingListFragment list;

    @Before
    public void setUp() {
        // Every test starts from reset() before any file is written.
        reset();
    }

    void open() {
        screen = dashboard().get();
        list = screen.pagerAdapter.recordsFragment;
        // The list loads in the background. Until loading clears, the adapter may still be empty.
        waitFor(() -> !list.loading);
    }

    /** The rows as names: the number of a call, the name of a voice recording. */
    List<String> rows() {
        List<String> names = new ArrayList<>();
        for (FileItem item : list.adapter.getItems()) {
            // A call file name splits on underscores: "Call_20240103_101010_in_5551.amr" gives
            // part 4 "5551.amr", and then "5551". With the favourite suffix, part 4 is already
            // "5551".
            names.add(item instanceof CallRecord ? ((CallRecord) item).file.getName().split("_")[4].replace(".amr", "")
                    : ((AudioFile) item).getName());
        }
        return names;
    }

    @Test
    public void listShowsEmptyStateThenRecordingsAfterPullToRefresh() throws Exception {
        open();
        // With no recordings, the empty-state view shows and the sort button is hidden.
        assertEquals(View.VISIBLE, list.noDataView.getVisibility());
        assertEquals(View.GONE, list.sortButton.getVisibility());

        call("20240103_101010_in_5551");
        call("20240101_101010_out_5552");
        voice("memo", 1704240000000L); // 2024-01-03 00:00 UTC
        list.swipeLayout.setRefreshing(true);
        // Setting the refresh indicator and then calling onRefresh reproduces what a
        // pull-to-refresh gesture does.
        list.onRefresh();
        // The count condition makes sure the wait ends on the reloaded list, not on the earlier
        // empty one.
        waitFor(() -> !list.loading && list.adapter.getCount() == 3);
        assertEquals(View.GONE, list.noDataView.getVisibility());
        assertEquals("Total 3 Recordings", list.recordingCountView.getText().toString());
        assertEquals(3, list.listView.getCount());
    }

    /** Three calls (the newest one a favourite) and a voice recording between them in time. */
    void openWithFour() throws Exception {
        // The "_fav" suffix marks the favourite that the favourites order keeps.
        call("20240103_101010_in_5551_fav");
        call("20240102_101010_out_5552");
        call("20240101_101010_in_7770");
        voice("memo", 1704200000000L); // 2024-01-02 12:53 UTC
        open();
        assertEquals(4, list.adapter.getCount());
    }

    @Test
    public void sevenOrdersSortAndFilterTheList() throws Exception {
        openWithFour();
        // Entries are indexed by order number. "recent" follows the times: 5551 on Jan 3, the memo
        // at 12:53 on Jan 2, 5552 at 10:10 on Jan 2, then 7770 on Jan 1.
        String[] expected = {
                "[5551, Voice_memo.m4a, 5552, 7770]", // recent
                "[7770, 5552, Voice_memo.m4a, 5551]", // oldest
                "[5551, 7770]", "[5552]", "[5551]", // received, dialed, favourites
                "[Voice_memo.m4a]", "[5551, 5552, 7770]"}; // voice only, calls only
        String[] labels = screen.getResources().getStringArray(com.app.autocallrecorder.R.array.sort_recording_new);
        // The loop runs downward so that it finishes on order 0, which the dialog check below
        // expects to find checked.
        for (int order = 6; order >= 0; order--) {
            list.sortBy(order);
            waitFor(() -> !list.loading);
            assertEquals(expected[order], rows().toString());
            // The sort button's tag holds the current order index, and its text ends with that
            // order's label from the string array.
            assertEquals(order, list.sortButton.getTag());
            assertTrue(list.sortButton.getText().toString().endsWith(labels[order]));
        }
        // The dialog offers the seven orders with the current one checked.
        list.sortButton.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(7, dialog.getListView().getCount());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Position 2 is "received", which leaves only the two incoming calls.
        dialog.getListView().performItemClick(null, 2, 2);
        waitFor(() -> !list.loading);
        assertEquals("[5551, 7770]", rows().toString());
        assertEquals("Total 2 Recordings", list.recordingCountView.getText().toString());
    }

    @Test
    public void searchMatchesAnyWordOfNumberNoteOrName() throws Exception {
        java.io.File noted = call("20240102_101010_out_5552");
        // The note is a sibling file named after the recording with ".note" appended, and search
        // reads it.
        try (java.io.FileWriter note = new java.io.FileWriter(noted.getPath() + ".note")) {
            note.write("Budget Meeting");
        }
        call("20240101_101010_in_7770");
        voice("lecture", 1704200000000L);
        open();
        // "meet" matches the note "Budget Meeting" regardless of case.
        list.onQueryTextChange("meet");
        waitFor(() -> !list.loading);
        assertEquals("[5552]", rows().toString());
        list.onQueryTextChange("xy"); // two letters change nothing
        waitFor(() -> !list.loading);
        assertEquals("[5552]", rows().toString());
        // Any single word is enough: "nothing" matches no row, but "777" matches the number 7770.
        list.onQueryTextChange("nothing 777");
        waitFor(() -> !list.loading);
        // A voice recording matches on its path too, whose temporary folder may hold the digits.
        assertTrue(rows().contains("7770") && !rows().contains("5552"));
        // The upper-case query still finds Voice_lecture.m4a, so matching ignores case.
        list.onQueryTextChange("LECTURE");
        waitFor(() -> !list.loading);
        assertEquals("[Voice_lecture.m4a]", rows().toString());
        list.onQueryTextChange("none");
        waitFor(() -> !list.loading);
        assertEquals("[]", rows().toString());
        // A query with no matches brings back the empty-state view.
        assertEquals(View.VISIBLE, list.noDataView.getVisibility());
        // An empty query lifts the filter and shows all three recordings again.
        list.onQueryTextChange("");
        waitFor(() -> !list.loading);
        assertEquals(3, rows().size());
    }

    View row(int position) {
        idle();
        // The ListView holds children only for visible rows, so the adapter position is offset by
        // the first visible one. Idling first makes sure layout has run.
        return list.listView.getChildAt(position - list.listView.getFirstVisiblePosition());
    }

    @Test
    public void favouriteAndNumberEditRenameTheRecording() throws Exception {
        java.io.File file = call("20240102_101010_out_5552");
        open();
        // This waits until the record reports loaded, so the row's buttons act on a fully read
        // call.
        waitFor(() -> ((CallRecord) list.adapter.getItems().get(0)).loaded);
        row(0).findViewById(com.app.autocallrecorder.R.id.fav).performClick();
        // Marking a favourite renames the file, inserting "_fav" before the extension.
        java.io.File favourite = new java.io.File(file.getParent(), "Call_20240102_101010_out_5552_fav.amr");
        assertTrue(favourite.exists());
        assertFalse(file.exists());
        assertEquals("Added to favourites", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        row(0).findViewById(com.app.autocallrecorder.R.id.ll_number).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.app.autocallrecorder.R.id.etNumber)).setText("+1 555 0000");
        dialog.findViewById(com.app.autocallrecorder.R.id.ll_ok).performClick();
        waitFor(() -> !list.loading && list.adapter.getCount() == 1);
        // The spaces are dropped from the new name and the favourite suffix survives the rename.
        assertTrue(new java.io.File(file.getParent(), "Call_20240102_101010_out_+15550000_fav.amr").exists());
        assertEquals("[+15550000]", rows().toString());
    }

    @Test
    public void callsOpenInTheCallPlayerAndVoiceRecordingsInTheVoicePlayer() throws Exception {
        openWithFour();
        // In recent order, row 2 is the call 5552. Calls start their player for a result, passing
        // the position and the CallRecord itself.
        list.listView.performItemClick(row(2), 2, 2);
        android.content.Intent player = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CallPlayerActivityNew.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("pos", -1));
        assertEquals("Call_20240102_101010_out_5552.amr", ((CallRecord) player.getSerializableExtra("call_data")).file.getName());
        // Row 1 is the voice memo. It opens the plain player with only its path.
        list.listView.performItemClick(row(1), 1, 1);
        android.content.Intent voice = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), voice.getComponent().getClassName());
        assertTrue(voice.getStringExtra("key_file_path").endsWith("Voice_memo.m4a"));
    }

    @Test
    public void multiSelectCountsRowsSharesThemAndDeletesAfterConfirming() throws Exception {
        openWithFour();
        // A long click starts action mode and selects row 0. The later click on row 1 adds to the
        // selection instead of opening a player.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, row(0), 0, 0);
        list.listView.performItemClick(row(1), 1, 1);
        assertEquals(2, list.selectedCount);
        assertEquals("2 Selected", list.actionMode.getTitle().toString());
        android.widget.CheckBox all = list.actionCallback.selectAllBox;
        // Ticking the box selects every row, so the count jumps from 2 to 4.
        all.setChecked(true);
        assertEquals(4, list.selectedCount);
        // Deselecting one row clears the select-all box without touching the other selections.
        list.listView.performItemClick(row(2), 2, 2); // one off again: the box unticks, the others stay
        assertEquals(3, list.selectedCount);
        assertFalse(all.isChecked());
        // selectedItems is indexed by adapter position.
        assertTrue(list.adapter.selectedItems[0] && list.adapter.selectedItems[3] && !list.adapter.selectedItems[2]);

        // Share: the other apps get the recordings through the FileProvider.
        list.actionMode.getMenu().performIdentifierAction(com.app.autocallrecorder.R.id.action_share, 0);
        // btn_other sends to other apps. Sharing also ends action mode, which the next line waits
        // for.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.app.autocallrecorder.R.id.btn_other).performClick();
        waitFor(() -> list.actionMode == null);
        android.content.Intent chooser = shadowOf(screen).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        List<android.net.Uri> uris = send.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM);
        // One URI per selected row: the three still selected.
        assertEquals(3, uris.size());
        for (android.net.Uri uri : uris) {
            assertEquals("com.app.autocallrecorder.provider", uri.getAuthority());
        }

        // Delete: nothing goes before the confirmation.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, row(1), 1, 1);
        // The new selection is rows 1 and 2, the memo and 5552.
        list.listView.performItemClick(row(2), 2, 2);
        list.actionMode.getMenu().performIdentifierAction(com.app.autocallrecorder.R.id.action_delete, 0);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Nothing is removed while the confirmation dialog is open.
        assertEquals(4, list.adapter.getCount());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        // After confirming, only the two unselected calls remain and the selection count is reset.
        assertEquals("[5551, 7770]", rows().toString());
        assertEquals(0, list.selectedCount);
    }

    @Test
    public void oldRecordingsPromptDeletesThemOrOpensTheSettings() throws Exception {
        app.callrecorder.Prefs.putInt(context(), "PREF_RECORD_DELETE", 0); // keep one day
        // This file, dated 2020, is well past the one-day limit. The second file is named with the
        // current time, so it stays within it.
        java.io.File old = call("20200101_101010_in_5551");
        java.text.SimpleDateFormat name = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US);
        java.io.File recent = call(name.format(new java.util.Date()) + "_out_5552");
        open();
        // Opening the list with expired recordings shows a prompt.
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // Settings
        idle();
        // Settings switches the dashboard pager to page 2 and deletes nothing.
        assertEquals(2, screen.viewPager.getCurrentItem());

        // The old file still exists, so a reload shows the prompt again.
        list.onRefresh();
        waitFor(() -> !list.loading);
        prompt = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer deletes only the expired file, in the background, and the list
        // reloads.
        waitFor(() -> !old.exists() && !list.loading);
        assertTrue(recent.exists());
        assertEquals("[5552]", rows().toString());
    }
}
