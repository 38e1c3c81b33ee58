package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import standin.drive.DriveStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Drive file picker of the old Drive Android API: lists the files of the start
 * folder in the local Drive store (DriveStore) by title; a tap returns the file's DriveId under
 * OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID; Back cancels.
 */
public class PickerActivity extends Activity {

    static final String EXTRA_FOLDER = "folder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = getIntent().getStringExtra(EXTRA_FOLDER);
        final List<DriveStore.Entry> files = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        try {
            for (DriveStore.Entry entry : new DriveStore(this).list()) {
                // With no start folder, every file that is not trashed is listed, from all
                // folders. Google's picker opens at the root and lets the user browse folders.
                if (!entry.isFolder() && !entry.trashed && (folder == null || folder.equals(entry.parent))) {
                    files.add(entry);
                    titles.add(entry.title);
                }
            }
        } catch (IOException e) {
            titles.add(e.getMessage());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < files.size()) {
                    setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID,
                            new DriveId(files.get(position).id)));
                    finish();
                }
            }
        });
        setContentView(list);
    }
}
