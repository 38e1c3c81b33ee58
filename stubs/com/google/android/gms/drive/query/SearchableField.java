package com.google.android.gms.drive.query;

import standin.drive.DriveStore;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): the metadata a query can filter on. */
public final class SearchableField {

    public static final SearchableField MIME_TYPE = new SearchableField(0);
    public static final SearchableField TRASHED = new SearchableField(1);

    private final int field;

    private SearchableField(int field) {
        this.field = field;
    }

    Object valueOf(DriveStore.Entry entry) {
        return field == 0 ? entry.mimeType : (Object) entry.trashed;
    }
}
