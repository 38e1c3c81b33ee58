package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import standin.drive.DriveStore;

/**
 * Stand-in for the old Drive Android API (play-services-drive is not served, and Google shut the
 * API down): its clients work on the local Drive store, standin.drive.DriveStore, in the app's
 * private storage, whichever account signed in.
 */
public class Drive {

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(context.getApplicationContext());
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(new DriveStore(context));
    }
}
