package com.google.android.gms.drive.query;

import standin.drive.DriveStore;

import java.util.Comparator;

/**
 * Stand-in for the old Drive Android API (see standin.drive.DriveStore): the order of a query's
 * results. MODIFIED_DATE is the only sortable field, so the order is newest or oldest first.
 */
public class SortOrder implements Comparator<DriveStore.Entry> {

    final boolean descending;

    SortOrder(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(DriveStore.Entry a, DriveStore.Entry b) {
        int order = Long.compare(a.modified, b.modified);
        return descending ? -order : order;
    }

    public static class Builder {
        boolean descending;

        public Builder addSortDescending(SortableField field) {
            descending = true;
            return this;
        }

        public SortOrder build() {
            return new SortOrder(descending);
        }
    }
}
