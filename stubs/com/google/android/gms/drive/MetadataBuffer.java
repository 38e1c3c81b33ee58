package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): the results of a query. */
public class MetadataBuffer implements Iterable<Metadata> {

    final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    /** Ends the buffer's use; it holds no native data here, so it is only emptied. */
    public void release() {
        items.clear();
    }
}
