/*
 * Holds one voice recording as a mutable bean. Its fields are public and also reached through
 * accessors, and the recordings list reads it through the FileItem methods.
 */
package app.model;

import java.io.Serializable;

/**
 * One voice recording of the audio recorder. The duration is in milliseconds and the modified
 * time in milliseconds since the epoch.
 */
public class AudioFile implements FileItem, Serializable {
    public String name;
    public String path;
    public long duration;
    public long size;
    public long modified;
    public int viewType;
    /**
     * Both Drive fields are transient, so a copy passed through serialization comes back with them
     * null and loses its link to Drive.
     */
    public transient com.google.api.services.drive.model.File driveFile;
    public transient com.google.android.gms.drive.Metadata metadata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * size has a setter but no getter here, so readers use the public field.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /** The entry of the old Drive list this file stands for, or null. */
    public com.google.android.gms.drive.Metadata getMetadata() {
        return metadata;
    }

    /**
     * viewType is not transient, so a row's type survives serialization together with the
     * recording fields.
     */
    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public com.google.api.services.drive.model.File getDriveFile() {
        return driveFile;
    }

    public void setDriveFile(com.google.api.services.drive.model.File driveFile) {
        this.driveFile = driveFile;
    }
}
