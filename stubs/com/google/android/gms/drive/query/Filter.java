package com.google.android.gms.drive.query;

import standin.drive.DriveStore;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): a condition on an entry's metadata. */
public interface Filter {

    boolean matches(DriveStore.Entry entry);
}
