package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveContents;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): the result of opening a file. */
public abstract class OpenFileCallback {

    public abstract void onContents(DriveContents contents);

    public abstract void onProgress(long bytesDownloaded, long bytesExpected);

    public abstract void onError(Exception e);
}
