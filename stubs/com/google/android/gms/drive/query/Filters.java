package com.google.android.gms.drive.query;

import standin.drive.DriveStore;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): builds query conditions. */
public class Filters {

    public static Filter eq(final SearchableField field, final Object value) {
        return new Filter() {
            @Override
            public boolean matches(DriveStore.Entry entry) {
                return value.equals(field.valueOf(entry));
            }
        };
    }

    /**
     * Joins just two filters; Google's and takes any number, or an Iterable.
     */
    public static Filter and(final Filter first, final Filter second) {
        return new Filter() {
            @Override
            public boolean matches(DriveStore.Entry entry) {
                return first.matches(entry) && second.matches(entry);
            }
        };
    }
}
