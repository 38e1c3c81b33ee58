package com.google.android.gms.drive.query;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): the metadata a query can sort on. */
public final class SortableField {

    public static final SortableField MODIFIED_DATE = new SortableField();

    private SortableField() {
    }
}
