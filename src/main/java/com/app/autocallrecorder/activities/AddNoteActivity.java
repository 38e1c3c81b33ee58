/*
 * Reads the path and fills the editor. On save it either deletes path + ".note" or rewrites it in
 * UTF-8, then returns the result and closes. Without a path the screen closes at once with no
 * result set, so the caller gets RESULT_CANCELED.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.autocallrecorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import app.base.BaseActivity;
import app.callrecorder.AppLogger;
import app.callrecorder.FileUtils;

/**
 * Writes the note of one recording (extra PARAM_FILE_PATH) into the file beside it, where
 * FileUtils.readNote reads it. The note shown first is the extra "value", else the saved one.
 * Saving returns PARAM_FILE_PATH and "value" (the note) with RESULT_OK.
 */
public class AddNoteActivity extends BaseActivity {
    public EditText noteInput;
    public String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("PARAM_FILE_PATH");
        // Checked before the layout is set, so the screen never appears without a file to write
        // beside.
        if (path == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_add_note);
        noteInput = findViewById(R.id.et_note);
        String note = getIntent().getStringExtra("value");
        // Only a null extra falls back to the saved note; an empty string extra still wins.
        noteInput.setText(note != null ? note : FileUtils.readNote(path));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** An empty note removes the note file. */
    public final void saveNote() {
        String note = noteInput.getText().toString();
        File file = new File(path + ".note");
        // A note of only whitespace counts as empty. It is returned as "" and the file is deleted
        // whether or not it existed.
        if (note.trim().isEmpty()) {
            note = "";
            file.delete();
        } else {
            // FileOutputStream truncates the file, so the old note is replaced, not appended to.
            // UTF-8 is named so the platform default charset plays no part.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(note);
            } catch (IOException e) {
                // On failure the screen stays open with the text kept, so the user can try again,
                // and no result is set.
                AppLogger.error("AddNoteActivity", "Cannot write " + file + ": " + e.getMessage());
                showToastResource(R.string.note_not_saved);
                return;
            }
        }
        hideKeyBoard(noteInput);
        // The returned note is the raw, untrimmed text, or "" when the note was cleared.
        setResult(RESULT_OK, new Intent().putExtra("PARAM_FILE_PATH", path).putExtra("value", note));
        finish();
    }
}
