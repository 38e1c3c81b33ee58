/*
 * Shared set-up for Robolectric tests of the main screens. Tests call reset() before opening a
 * screen and write empty recordings into the folders the app reads. Every controller they open is
 * added to opened, and closeAll() tears each one down after the test. waitFor() pumps the main
 * looper until the condition a test names holds.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.callrecorder.RecordingLoader;
import app.callrecorder.RecordingManager;
import app.recording.settings.RecordingListFragment;
import data.AdSdkHelper;
import helpers.StorageHelper;

/** Starts the main screen as the launch screen does, with recordings on disk. */
public class MainScreens {
    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The shared stores start empty; the one-time scan of the whole storage is done. */
    static void reset() {
        // Nulling these static instances keeps one test's loaded state from reaching the next.
        RecordingManager.instance = null;
        RecordingLoader.instance = null;
        AdSdkHelper.instance = null;
        RecordingListFragment.needsReload = false;
        // Marking the move as done keeps screens opened later from running it; the migration test
        // clears it.
        Prefs.putBoolean(context(), "IS_FILE_MOVED", true);
    }

    /** A call recording named as the recorder names it, e.g. "20240103_101010_in_5551". */
    static File call(String nameAfterPrefix) throws IOException {
        File dir = FileUtils.getRecordingDirectory(context());
        dir.mkdirs();
        File file = new File(dir, FileUtils.CALL_PREFIX + nameAfterPrefix + ".amr");
        // Opening and closing a FileWriter leaves an empty file, which is enough for the listing.
        new FileWriter(file).close();
        return file;
    }

    static File voice(String name, long modified) throws IOException {
        File file = new File(new StorageHelper(context()).getDirectory(), FileUtils.AUDIO_PREFIX + name + ".m4a");
        new FileWriter(file).close();
        // The time is set after writing, because the write itself would update it.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Static, so static helpers and subclasses can register screens; closeAll() empties it.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    static ActivityController<DashBoardActivityNew> dashboard() {
        Intent intent = new Intent(context(), DashBoardActivityNew.class).putExtra("from_splash", true);
        ActivityController<DashBoardActivityNew> screen = Robolectric.buildActivity(DashBoardActivityNew.class, intent).setup();
        opened.add(screen);
        return screen;
    }

    /** Closes the main screens, so that their receivers hear no later test. */
    @org.junit.After
    public void closeAll() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Runs the main thread until the background work has answered. */
    static void waitFor(BooleanSupplier done) {
        // At most 1500 rounds of idling plus a 10 ms sleep, about fifteen seconds, give background
        // threads time to post back.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs callbacks posted during the final sleep; a condition still false fails
        // the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idle() {
        // With an always-true condition the loop never runs, so this idles the main looper once.
        waitFor(() -> true);
    }
}
