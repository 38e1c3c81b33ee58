/*
 * Walks the app's password lock end to end. Setting a password needs matching entries and is
 * followed by the security question screen. The unlock page refuses a wrong password and accepts
 * the right one, and the security question leads back to the password change screen. The lock is
 * asked for again when the app is reopened, but only while a password is turned on and no user
 * touch happened after leaving. Also checks that the update-number dialog renames a recording
 * file.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.autocallrecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.fragments.PasswordRecoveryFragment;
import app.model.CallRecord;

@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Resets the static pending-check flag, because it outlives activities and would otherwise
        // carry over between tests.
        BaseActivity.passwordCheckPending = false;
    }

    /**
     * Fills an EditText found by id on the activity.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void passwordIsSetAskedRefusedAcceptedAndRecovered() {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.etv_new_password, "1234");
        type(change, R.id.etv_confirm_password, "1235");
        // Mismatched entries are refused: the screen stays open and the lock flag is not set.
        shadowOf(change).clickMenuItem(R.id.menu_next);
        assertFalse(change.isFinishing());
        assertFalse(Prefs.getBoolean2(context, "PREF_SHOW_PASSWORD", false));
        type(change, R.id.etv_confirm_password, "1234");
        shadowOf(change).clickMenuItem(R.id.menu_next);
        // Matching entries finish the screen and turn the lock on.
        assertTrue(change.isFinishing());
        assertTrue(Prefs.getBoolean2(context, "PREF_SHOW_PASSWORD", false));
        // No security question yet: it is asked next.
        assertEquals(SetPassRecoveryActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        SetPassRecoveryActivity recovery = Robolectric.buildActivity(SetPassRecoveryActivity.class).setup().get();
        type(recovery, R.id.etv_pin, "First pet?");
        type(recovery, R.id.etv_pin_ans, "Rex");
        shadowOf(recovery).clickMenuItem(R.id.menu_next);
        // The first answer is refused and the screen stays open; the second one is accepted.
        assertFalse(recovery.isFinishing());
        type(recovery, R.id.etv_pin_ans, "Rexy");
        shadowOf(recovery).clickMenuItem(R.id.menu_next);
        assertTrue(recovery.isFinishing());

        PasswordPageActivity page = Robolectric.buildActivity(PasswordPageActivity.class).setup().get();
        type(page, R.id.etv_password, "4321");
        page.findViewById(R.id.btn_unlock).performClick();
        // A wrong password keeps the page open and puts an error on the field.
        assertFalse(page.isFinishing());
        assertNotNull(((EditText) page.findViewById(R.id.etv_password)).getError());
        type(page, R.id.etv_password, "1234");
        page.findViewById(R.id.btn_unlock).performClick();
        assertTrue(page.isFinishing());
        // The right password finishes the page with RESULT_OK, which lets the caller continue.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Forgotten: the security question opens the password change.
        page = Robolectric.buildActivity(PasswordPageActivity.class).setup().get();
        View forgot = page.findViewById(R.id.tv_forgot_password);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        // The looper is idled so the fragment transaction started by the click runs before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PasswordRecoveryFragment fragment = (PasswordRecoveryFragment) page.getSupportFragmentManager().findFragmentById(R.id.password_container);
        // The fragment shows the saved question, and only the saved answer, submitted with the
        // done action, passes.
        assertEquals("First pet?", fragment.questionText.getText().toString());
        fragment.answerInput.setText("Rexx");
        fragment.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(page.isFinishing());
        fragment.answerInput.setText("Rexy");
        fragment.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(page.isFinishing());
        // A correct answer closes the page and opens the password change screen.
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordIsAskedOnReturnToTheAppOnlyWhenSet() {
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        controller.pause().stop().restart().start().resume();
        // With no password set, leaving and coming back starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        Prefs.putText(context, "PREF_SAVE_PASSWORD", "1234");
        Prefs.putBoolean(context, "PREF_SHOW_PASSWORD", true);
        // A touch after leaving the screen means the user is still in the app.
        controller.pause().stop();
        // A touch after stop is taken as still being in the app, so the next return is let through
        // once.
        controller.get().onUserInteraction();
        controller.restart().start().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // A plain leave and return, with no touch in between, now brings up the lock page.
        controller.pause().stop().restart().start().resume();
        Intent lock = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PasswordPageActivity.class.getName(), lock.getComponent().getClassName());

        // The lock with the lock turned off lets through at once.
        Prefs.putBoolean(context, "PREF_SHOW_PASSWORD", false);
        PasswordPageActivity page = Robolectric.buildActivity(PasswordPageActivity.class).setup().get();
        // With the lock flag off, the page finishes at once with RESULT_OK and never asks.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void updateNumberDialogHasItsTitleAndRenamesTheRecording() {
        // Creates a real recording file whose name encodes the number; loadCallDetails then fills
        // in the record's fields from it.
        File file = FileUtils.createRecordingFile(context, "555", "outgoing", MediaRecorder.OutputFormat.AMR_NB);
        CallRecord record = new CallRecord();
        record.file = file;
        FileUtils.loadCallDetails(context, record);
        List<CallRecord> changed = new ArrayList<>();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each record the dialog changes is handed to the callback; the list collects them for
        // counting.
        activity.showUpdateNumberDialog(record, changed::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.enter_number), shadowOf(dialog).getTitle().toString());
        // A contact picked and removed meanwhile: no row, so the number stays.
        Uri gone = Uri.parse("content://com.android.contacts/data/9");
        RoboCursor none = new RoboCursor();
        none.setColumnNames(java.util.Arrays.asList("data1", "display_name"));
        // The contact-picker result points at a URI whose cursor has the expected columns but no
        // rows.
        shadowOf(activity.getContentResolver()).setCursor(gone, none);
        dialog.findViewById(R.id.iv_pick_number).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(gone));
        // With no row found, the dialog shows the invalid-number toast and leaves the current
        // number in the field.
        assertEquals(context.getString(R.string.number_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(record.number, ((EditText) dialog.findViewById(R.id.etNumber)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etNumber)).setText("+1 777");
        // Confirming renames the file: the space is dropped, so "+1 777" becomes "+1777" in the
        // new name, the old path no longer exists, and the callback runs exactly once.
        dialog.findViewById(R.id.ll_ok).performClick();
        assertEquals(1, changed.size());
        assertEquals("+1777", FileUtils.getNumberFromFileName(record.file.getName()));
        assertFalse(file.exists());
    }
}
