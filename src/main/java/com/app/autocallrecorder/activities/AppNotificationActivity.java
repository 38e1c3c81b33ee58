/*
 * A trampoline that copies its own extras onto the app's launch intent and finishes within the
 * same onCreate, so it never draws anything.
 */
package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The "Listen" action of the recording-saved notification. It shows nothing: it starts the app
 * through its launch screen with the notification's extras (PARAM_FILE_PATH, PARAM_FILE_TYPE,
 * PARAM_FROM_NOTI), which hands them on to the home screen, whose recordings list opens the
 * player for that file; the app lock and the permission screen stay on the way.
 */
public class AppNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // With no extras nothing is started and the tap only closes this screen. NEW_TASK together
        // with CLEAR_TASK drops any existing task of the app, so the launch screen starts fresh as
        // the root.
        if (launch != null && getIntent().getExtras() != null) {
            launch.putExtras(getIntent().getExtras());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
        finish();
    }
}
