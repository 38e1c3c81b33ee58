/*
 * Holds one call recording for the recordings lists: its file, date and display strings, its
 * direction and favourite flags, the list's loading state and its row type.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One call recording. Its file name carries the date, number, direction and favourite mark (see
 * FileUtils); the other fields are filled when the list loads the details. It crosses intents, so
 * the picture fields and the Drive entry are not serialized.
 */
public class CallRecord implements FileItem, Serializable {
    public File file;
    public Date date;
    public String dateText;
    public String time;
    public String duration;
    public String number;
    public String contactName;
    public String note;
    public String location;
    public String size;
    public boolean incoming;
    public boolean favorite;
    public boolean loaded;
    public boolean expired;
    /**
     * After deserialization photo, avatar, driveFile and metadata are null, so code reading them
     * from a record passed in an intent has to allow for null.
     */
    public transient Bitmap photo;
    public transient Drawable avatar;
    public transient com.google.api.services.drive.model.File driveFile;
    /** The entry of the old Drive list this record stands for. */
    public transient com.google.android.gms.drive.Metadata metadata;
    /**
     * viewType is serialized along with the other plain fields, unlike the transient ones above.
     */
    public int viewType;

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
