/*
 * Drives the call player screen through Robolectric, starting each test from two saved calls on
 * the dashboard's recordings list. The second row is opened as a tap would, and the player is
 * built from the exact intent the list started. Each test then presses the player's buttons and
 * checks playback, the files on disk, the block list and the list the player returns to. The
 * dashboard, list and started intent are kept in fields so the player's result can be handed back
 * to that same dashboard later.
 */
package com.app.dashboardnew.activity;

import static com.app.dashboardnew.activity.MainScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import app.callrecorder.FileUtils;
import app.recording.settings.RecordingListFragment;
import db.BlockListManager;

@RunWith(RobolectricTestRunner.class)
public class CallPlayerTest extends MainScreens {
    DashBoardActivityNew screen;
    RecordingListFragment list;
    ShadowActivity.IntentForResult opened;
    CallPlayerActivityNew player;
    File file;

    /** The list opens its second row, a call, as a tap does. */
    @Before
    public void open() throws Exception {
        reset();
        // Every source reports a 90000 ms duration and no preparation delay, which is where the
        // total label 01:30 comes from: 90000 / 1000 = 90 s, or 1 min 30 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        call("20240103_101010_in_5551");
        // Only the second call's file is kept, because that is the row the player opens and the
        // file the note, favourite and delete tests check on disk.
        file = call("20240102_101010_out_5552");
        screen = dashboard().get();
        list = screen.pagerAdapter.recordsFragment;
        // The list loads in the background, so the row is only opened once both calls are in and
        // the index is valid.
        waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        // Index 1 is the call with number 5552, as the title check in playsPausesAndSeeks
        // confirms.
        list.openItem(list.adapter.getItems().get(1), 1);
        // Kept so the delete test can return the player's result against this same request.
        opened = shadowOf(screen).getNextStartedActivityForResult();
        player = Robolectric.buildActivity(CallPlayerActivityNew.class, opened.intent).setup().get();
        // The duration only becomes positive once the source is prepared, so every test starts
        // from a player whose length is known.
        waitFor(() -> player.duration > 0);
    }

    String label(int id) {
        // The cast fails if the id is not a TextView; the tests use it for the button captions
        // that toggle.
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Confirms whichever dialog is newest, then runs queued work so the confirmed action is
     * finished before anything is asserted.
     */
    void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void playsPausesAndSeeks() {
        assertEquals("5552", player.getSupportActionBar().getTitle().toString());
        assertEquals("01:30", label(R.id.totalDuration));
        // The ad on opening pauses the playback; play and pause then toggle it.
        assertFalse(player.player.isPlaying());
        player.findViewById(R.id.play).performClick();
        assertTrue(player.player.isPlaying());
        SeekBar seekBar = player.findViewById(R.id.mediaSeekBar);
        // The listener is called directly with fromUser true, as a drag would call it; 45000 ms is
        // half of the 90000 ms track.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 45000, true);
        idle();
        assertEquals(45000, player.player.getCurrentPosition());
        player.findViewById(R.id.play).performClick();
        assertFalse(player.player.isPlaying());
    }

    @Test
    public void noteIsWrittenAndShown() {
        player.findViewById(R.id.iv_card_1).performClick();
        ShadowActivity.IntentForResult note = shadowOf(player).getNextStartedActivityForResult();
        AddNoteActivity editor = Robolectric.buildActivity(AddNoteActivity.class, note.intent).setup().get();
        ((TextView) editor.findViewById(R.id.et_note)).setText("ask about the invoice");
        editor.findViewById(R.id.btn_save).performClick();
        // The editor's result is handed back by hand against the note request, since both
        // activities are built separately here.
        shadowOf(player).receiveResult(note.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Edit", label(R.id.iv_card_1_record));
        assertEquals("ask about the invoice", FileUtils.readNote(file.getPath()));
        // Saving a note is expected to raise this static flag on the list class, in addition to
        // writing the note next to the recording.
        assertTrue(RecordingListFragment.needsReload);
    }

    @Test
    public void sharesFavouritesCallsAndAddsTheContact() {
        player.findViewById(R.id.iv_card_3).performClick();
        // The share button starts a chooser; the send intent sits in its EXTRA_INTENT, and its
        // stream must be a content URI under the app's provider authority.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.app.autocallrecorder.provider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        player.findViewById(R.id.iv_card_6).performClick();
        // Marking a favourite renames the recording in its folder with a _fav suffix; the second
        // click brings the original name back, which is why the file exists again afterwards.
        assertTrue(new File(file.getParent(), "Call_20240102_101010_out_5552_fav.amr").exists());
        assertEquals("Remove", label(R.id.iv_card_6_record));
        player.findViewById(R.id.iv_card_6).performClick();
        assertTrue(file.exists());
        assertEquals("Add", label(R.id.iv_card_6_record));

        // Granted up front so the call and contact buttons lead straight to the intents checked
        // below.
        shadowOf(context()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        player.findViewById(R.id.appname).performClick();
        Intent call = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5552", call.getDataString());
        player.findViewById(R.id.iv_card_5).performClick();
        Intent contact = shadowOf(player).getNextStartedActivity();
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", contact.getAction());
        assertEquals("tel:5552", contact.getDataString());
    }

    @Test
    public void blocksAndUnblocksTheNumber() {
        assertEquals("Block", label(R.id.iv_card_7_record));
        player.findViewById(R.id.iv_card_7_record).performClick();
        // Blocking and unblocking both ask first; a new BlockListManager is built for each check,
        // and the caption flips between Block and Unblock.
        yes();
        assertTrue(BlockListManager.isBlocked("5552", new BlockListManager(player)));
        assertEquals("Unblock", label(R.id.iv_card_7_record));
        player.findViewById(R.id.iv_card_7_record).performClick();
        yes();
        assertFalse(BlockListManager.isBlocked("5552", new BlockListManager(player)));
        assertEquals("Block", label(R.id.iv_card_7_record));
    }

    @Test
    public void deleteAfterConfirmingRemovesTheRowFromTheList() {
        player.findViewById(R.id.iv_card_4).performClick();
        // The delete click alone only asks, so the file must still be there until the dialog is
        // confirmed.
        assertTrue(file.exists());
        yes();
        assertFalse(file.exists());
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The player's result goes to the dashboard against the request the list made, as it would
        // on return.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(1, list.adapter.getCount());
        waitFor(() -> !list.loading);
        // The row is gone at once and still gone after the list finishes loading, so a reload does
        // not bring the deleted file back.
        assertEquals(1, list.adapter.getCount());
        // With one row the label is singular.
        assertEquals("Total 1 Recording", list.recordingCountView.getText().toString());
    }
}
