/*
 * Shows a directory chooser dialog and reports the chosen path to the rest of the app as a local
 * broadcast, with action ACTION_SELECT_PATH and extra "path", then closes. Cancelling closes the
 * activity without sending a broadcast.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.base.BaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SelectFolderActivity extends BaseActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    public DirectoryChooserFragment mDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_select_directory);
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("Call Recording")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        mDialog = DirectoryChooserFragment.newInstance(config);
        mDialog.show(getFragmentManager(), null);
        // The chooser cannot be cancelled, so it ends only through the select or cancel callbacks.
        // Each of them dismisses it and finishes the activity.
        mDialog.setCancelable(false);

    }
    @Override
    public void onSelectDirectory(@NonNull String path) {
        mDialog.dismiss();
        Intent intent=new Intent("ACTION_SELECT_PATH");
        intent.putExtra("path",path);
        // A LocalBroadcastManager broadcast reaches only receivers registered in this app's
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCancelChooser() {
        mDialog.dismiss();
        finish();
    }

}
