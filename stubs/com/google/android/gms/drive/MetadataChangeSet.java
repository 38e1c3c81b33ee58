package com.google.android.gms.drive;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): the metadata of a new file or folder. */
public class MetadataChangeSet {

    final String title;
    final String mimeType;
    final boolean starred;

    MetadataChangeSet(Builder builder) {
        title = builder.title;
        mimeType = builder.mimeType;
        starred = builder.starred;
    }

    public static class Builder {
        String title;
        String mimeType;
        boolean starred;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
