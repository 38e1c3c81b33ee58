/*
 * Drives PlayerActivity under Robolectric against three real files in the directory StorageHelper
 * returns, checking playlist order, the play, seek, previous and next controls, what happens at
 * the end of a track, and the details, delete and share menu actions. The @Before method writes
 * the files and gives every media source a 60000 ms duration. Each test then opens the player
 * through open() with one file's absolute path. Tests read PlayerActivity's recordings list and
 * currentIndex directly, so those fields must stay reachable from this package.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.custom_prompt.CustomPromptActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import helpers.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The Robolectric application is the one context for StorageHelper, the player intents and the
     * local broadcast manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The names refer to last-modified times, not to file names: the player lists newest first, so
     * the expected order is newest, middle, oldest.
     */
    private File oldest, middle, newest;

    @Before
    public void recordings() throws IOException {
        File dir = new StorageHelper(app).getDirectory();
        // The offsets are seconds, so c.mp3 gets the latest time and the expected list c, b, a is
        // the reverse of alphabetical order, which keeps the test from passing on a sort by name.
        oldest = write(dir, "a.mp3", 1000);
        middle = write(dir, "b.mp3", 2000);
        newest = write(dir, "c.mp3", 3000);
        // The second MediaInfo argument is the preparation delay, so prepare() finishes at once
        // and every recording reports 60000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Each file gets 2048 zero bytes so the details page has a size to format. Its time is a fixed
     * base plus the offset in seconds.
     */
    private static File write(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 bytes is what the details test expects to see as "2.05 kB": 2048 / 1000 rounded
            // to two places.
            out.write(new byte[2048]);
        }
        // The offset is multiplied by 1000 because setLastModified takes milliseconds. The
        // resulting dates fall in 2020, which the details test checks.
        file.setLastModified(1600000000000L + modified * 1000);
        return file;
    }

    private PlayerActivity open(File file) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("key_file_path", file.getAbsolutePath());
        // setup() runs the activity through create, start and resume, so the playlist is loaded
        // and the views exist before any test clicks.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /**
     * This throws when currentIndex is -1, so call it only after a track has been chosen.
     */
    private static String playing(PlayerActivity player) {
        return player.recordings.get(player.currentIndex).getName();
    }

    @Test
    public void thePlaylistOpensPausedAtThePathNewestFirstThenPlaysPausesAndSeeks() {
        PlayerActivity player = open(middle);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < player.recordings.size(); i++) names.add(player.recordings.get(i).getName());
        assertEquals("[c.mp3, b.mp3, a.mp3]", names.toString());
        assertEquals("b.mp3", playing(player));
        assertEquals("b.mp3", ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        // Opening selects the track but does not start playback.
        assertFalse(player.isMediaPlaying());

        player.findViewById(R.id.recording_player_play).performClick();
        assertTrue(player.isMediaPlaying());
        // The play button's selected state mirrors playback, and the end-of-track test relies on
        // it.
        assertTrue(player.findViewById(R.id.recording_player_play).isSelected());
        player.findViewById(R.id.recording_player_play).performClick();
        assertFalse(player.isMediaPlaying());
        SeekBar seekBar = player.findViewById(R.id.recording_player_seek);
        seekBar.setProgress(50);
        // setProgress alone does not seek. The seek happens when touch tracking stops. Progress 50
        // is expected to land at 30000 ms, half of the 60000 ms duration.
        player.onStopTrackingTouch(seekBar);
        // Idling the main looper runs any seek work the activity posted before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void previousAndNextWrapAndTheEndOfATrackRepeatsGoesOnOrStops() {
        PlayerActivity player = open(oldest);
        // a.mp3 is the last entry, so next wraps round to index 0, c.mp3.
        player.findViewById(R.id.recording_next).performClick();
        assertEquals("c.mp3", playing(player));
        // From the first entry, previous wraps round to the last.
        player.findViewById(R.id.recording_previous).performClick();
        assertEquals("a.mp3", playing(player));

        player.findViewById(R.id.recording_auto_next).performClick();
        // With auto-next on, completion of a.mp3 advances with the same wrap to c.mp3 and starts
        // playing it.
        player.onCompletion(player.mediaPlayer);
        assertEquals("c.mp3", playing(player));
        assertTrue(player.isMediaPlaying());

        // Repeat and auto-next exclude each other: turning repeat on clears auto-next, and
        // completion replays c.mp3.
        player.findViewById(R.id.recording_repeat).performClick();
        assertFalse(player.findViewById(R.id.recording_auto_next).isSelected());
        player.onCompletion(player.mediaPlayer);
        assertEquals("c.mp3", playing(player));
        assertTrue(player.isMediaPlaying());

        // A second click turns repeat off. With both modes off, completion keeps c.mp3 selected
        // but stops playback.
        player.findViewById(R.id.recording_repeat).performClick();
        player.onCompletion(player.mediaPlayer);
        assertEquals("c.mp3", playing(player));
        assertFalse(player.findViewById(R.id.recording_player_play).isSelected());
    }

    @Test
    public void aPathOutsideTheFolderOpensWithNothingSelected() {
        // A file in the cache directory is not among the recordings, so no index matches it and
        // currentIndex stays -1.
        PlayerActivity player = open(new File(app.getCacheDir(), "elsewhere.mp3"));
        assertEquals(-1, player.currentIndex);
        assertFalse(player.isMediaPlaying());
        // Details and share have no recording to hand on yet.
        shadowOf(player).clickMenuItem(R.id.recording_info);
        shadowOf(player).clickMenuItem(R.id.recording_share);
        assertNull(shadowOf(player).getNextStartedActivity());
        // From -1, next moves to index 0, the newest recording.
        player.findViewById(R.id.recording_next).performClick();
        assertEquals("c.mp3", playing(player));
    }

    @Test
    public void theDetailsShowNamePathSizeDurationAndDate() {
        PlayerActivity player = open(middle);
        shadowOf(player).clickMenuItem(R.id.recording_info);
        Intent details = shadowOf(player).getNextStartedActivity();
        assertEquals(AudioDetailPage.class.getName(), details.getComponent().getClassName());
        // The details page is built from the very intent the player started, so the extras it
        // reads are the player's.
        AudioDetailPage page = Robolectric.buildActivity(AudioDetailPage.class, details).setup().get();
        assertEquals("Name: b.mp3", ((TextView) page.findViewById(R.id.detail_name)).getText().toString());
        assertEquals("Path: " + middle.getAbsolutePath(), ((TextView) page.findViewById(R.id.detail_path)).getText().toString());
        assertEquals("Size: 2.05 kB", ((TextView) page.findViewById(R.id.detail_size)).getText().toString());
        // The 60000 ms duration from the media info provider is shown as minutes:seconds.
        assertEquals("Duration: 1:00", ((TextView) page.findViewById(R.id.detail_duration)).getText().toString());
        // Only the year is checked, so the assertion holds in any time zone and date format.
        assertTrue(((TextView) page.findViewById(R.id.detail_date)).getText().toString().contains("2020"));
    }

    @Test
    public void deletingAsksFirstAndRemovesTheFileOnlyOnceConfirmed() {
        PlayerActivity player = open(middle);
        // A one-element array lets the anonymous receiver record a result that the test method can
        // read.
        boolean[] refreshed = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // The OR keeps the flag true once any broadcast on this action carries
                // listRefresh.
                refreshed[0] |= intent.getBooleanExtra("listRefresh", false);
            }
        }, new IntentFilter("custom-event-name"));

        shadowOf(player).clickMenuItem(R.id.recording_delete);
        // Delete does not remove anything itself. It starts CustomPromptActivity and waits for the
        // answer.
        Intent ask = shadowOf(player).getNextStartedActivity();
        CustomPromptActivity prompt = Robolectric.buildActivity(CustomPromptActivity.class, ask).setup().get();
        prompt.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves the file in place.
        assertTrue(middle.exists());

        // A fresh prompt from the same intent is built to test the confirming path separately.
        prompt = Robolectric.buildActivity(CustomPromptActivity.class, ask).setup().get();
        assertEquals("Delete Audio", ((TextView) prompt.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Yes", ((TextView) prompt.findViewById(R.id.save)).getText().toString());
        prompt.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(middle.exists());
        assertTrue(oldest.exists() && newest.exists());
        assertTrue(refreshed[0]);
        // Once confirmed, the player deletes only its own file, broadcasts a list refresh and
        // finishes.
        assertTrue(player.isFinishing());
    }

    @Test
    public void sharingHandsTheFileOnThroughTheFileProvider() {
        PlayerActivity player = open(middle);
        shadowOf(player).clickMenuItem(R.id.recording_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.app.autocallrecorder.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/b.mp3"));
    }
}
