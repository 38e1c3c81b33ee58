/*
 * Gives call and voice recordings one shared view so a single list can hold both, together with
 * rows that carry no recording.
 */
package app.model;

/**
 * An entry of the recordings lists: a call recording or a voice recording. View type 0 is a
 * recording row; any other type is a row that holds no recording (an ad or header row).
 */
public interface FileItem {
    int getViewType();

    void setViewType(int viewType);

    /** The Drive copy this entry was listed from, or null for a local recording. */
    com.google.api.services.drive.model.File getDriveFile();
}
