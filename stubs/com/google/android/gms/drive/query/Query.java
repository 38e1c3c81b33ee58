package com.google.android.gms.drive.query;

import standin.drive.DriveStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): filters and order of a search. */
public class Query {

    final List<Filter> filters;
    final SortOrder sortOrder;

    Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** The entries that meet every filter, in the query's order (store order without one). */
    public List<DriveStore.Entry> select(List<DriveStore.Entry> entries) {
        List<DriveStore.Entry> result = new ArrayList<>();
        for (DriveStore.Entry entry : entries) {
            boolean matches = true;
            for (Filter filter : filters) {
                matches &= filter.matches(entry);
            }
            if (matches) {
                result.add(entry);
            }
        }
        if (sortOrder != null) {
            Collections.sort(result, sortOrder);
        }
        return result;
    }

    public static class Builder {
        final List<Filter> filters = new ArrayList<>();
        SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
