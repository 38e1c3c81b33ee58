/*
 * Checks that the folder chooser screen reports a confirmed folder to listeners through a local
 * broadcast, sends nothing on cancel, and finishes in both cases.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectFolderActivityTest {
    private final List<String> paths = new ArrayList<>();

    @Before
    public void listen() {
        // Registered before each test on the application's local broadcast manager, so every
        // ACTION_SELECT_PATH sent during the test lands in paths.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra("path"));
            }
        }, new IntentFilter("ACTION_SELECT_PATH"));
    }

    /** Opens the screen and presses one of the chooser's own buttons. */
    private SelectFolderActivity press(int button) {
        SelectFolderActivity activity = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        // The first idle lets the chooser dialog build its view before its button is looked up;
        // the second lets the click's posted work, including the broadcast, run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        activity.mDialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theChosenFolderReachesTheListeners() {
        SelectFolderActivity activity = press(net.rdrei.android.dirchooser.R.id.btnConfirm);
        assertEquals(1, paths.size());
        // The exact folder is not asserted, only that exactly one non-empty path was sent.
        assertTrue(paths.get(0).length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesWithoutAPick() {
        SelectFolderActivity activity = press(net.rdrei.android.dirchooser.R.id.btnCancel);
        assertTrue(paths.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
