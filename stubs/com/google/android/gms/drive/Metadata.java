package com.google.android.gms.drive;

import standin.drive.DriveStore;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): a stored entry's metadata. */
public class Metadata {

    final DriveStore.Entry entry;

    Metadata(DriveStore.Entry entry) {
        this.entry = entry;
    }

    public String getTitle() {
        return entry.title;
    }

    public boolean isFolder() {
        return entry.isFolder();
    }

    public DriveId getDriveId() {
        return new DriveId(entry.id);
    }

    public long getFileSize() {
        return entry.size;
    }

    /** A copy that stays valid after its buffer is released. */
    public Metadata freeze() {
        return new Metadata(entry);
    }
}
