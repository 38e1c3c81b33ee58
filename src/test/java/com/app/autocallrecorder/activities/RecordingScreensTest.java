/*
 * Covers three small screens: the note editor that stores text beside a recording, the dialpad
 * that turns typed keys into a dial or call intent, and the replay prompt that answers with a
 * result code. Notes are read back with FileUtils.readNote, so the editor and the code reading
 * notes must agree on one storage place beside the recording file.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.EditText;
import android.widget.GridView;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.activity.CallCompleteReplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.callrecorder.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordingScreensTest {
    Application context = RuntimeEnvironment.getApplication();

    AddNoteActivity openNote(File recording) {
        // The screen finds its recording only through the PARAM_FILE_PATH extra.
        Intent intent = new Intent(context, AddNoteActivity.class).putExtra("PARAM_FILE_PATH", recording.getPath());
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    @Test
    public void noteIsSavedBesideTheRecordingWhereTheListReadsIt() {
        // Creates a real recording file so the note has an existing path to sit beside.
        File recording = FileUtils.createRecordingFile(context, "555", "outgoing", MediaRecorder.OutputFormat.AMR_NB);
        AddNoteActivity screen = openNote(recording);
        EditText input = screen.findViewById(R.id.et_note);
        assertEquals("", input.getText().toString());
        input.setText("call back\nafter five");
        screen.findViewById(R.id.btn_save).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        // The result carries both the path and the text, so the caller can update the matching row
        // without reloading.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(recording.getPath(), shadow.getResultIntent().getStringExtra("PARAM_FILE_PATH"));
        assertEquals("call back\nafter five", shadow.getResultIntent().getStringExtra("value"));
        assertEquals("call back\nafter five", FileUtils.readNote(recording.getPath()));

        // Opened again it shows the note; emptying it removes the note.
        screen = openNote(recording);
        input = screen.findViewById(R.id.et_note);
        assertEquals("call back\nafter five", input.getText().toString());
        // A note of only blanks counts as empty: readNote then returns the empty string, and the
        // .note file beside the recording is deleted rather than left empty.
        input.setText("  ");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("", FileUtils.readNote(recording.getPath()));
        assertFalse(new File(recording.getPath() + ".note").exists());
    }

    @Test
    public void dialpadCallsTheTypedNumber() {
        DialpadActivity screen = Robolectric.buildActivity(DialpadActivity.class).setup().get();
        GridView keys = screen.findViewById(R.id.grid_keys);
        // With nothing typed, the call button starts no intent at all.
        screen.findViewById(R.id.btn_call).performClick();
        assertNull("nothing to call yet", shadowOf(screen).getNextStartedActivity());
        for (int position : new int[]{4, 10, 0, 11}) { // 5 0 1 #
            keys.performItemClick(null, position, position);
        }
        // Deleting drops the trailing #, so the number called is 501.
        screen.findViewById(R.id.iv_delete).performClick();
        screen.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // Without CALL_PHONE the button falls back to ACTION_DIAL, which opens the dialer instead
        // of placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("501", dial.getData().getSchemeSpecificPart());

        // Once CALL_PHONE is held, the same button places the call directly with ACTION_CALL.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.btn_call).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void replayScreenAnswersReplayOrClose() {
        CallCompleteReplayActivity screen = Robolectric.buildActivity(CallCompleteReplayActivity.class).setup().get();
        screen.findViewById(R.id.btn_replay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A fresh screen is built for the second button because the first click has already set a
        // result.
        screen = Robolectric.buildActivity(CallCompleteReplayActivity.class).setup().get();
        screen.findViewById(R.id.btn_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
