package app.callrecorder;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Looks up contact photos by phone number through the contacts provider. Each lookup returns null
 * rather than throwing when nothing is found.
 */
public class ContactPhotos {

    public static final String[] PHOTO_ID_COLUMNS = {
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID
    };
    /**
     * hasPermissions needs every entry granted, so photo lookup runs only when both read and write
     * contacts are held.
     */
    public static final String[] CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    public static final String[] PHOTO_DATA_COLUMNS = {
            ContactsContract.CommonDataKinds.Photo.PHOTO
    };

    /**
     * Load the contact photo of a specified person from the database. If there is no photo null
     * is returned.
     */
    public static Bitmap loadContactPhoto(ContentResolver cr, int id) {
        try {
            // The id is appended as a row id of the Data table, so it must be the PHOTO_ID of a
            // photo data row, not a contact id.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            Cursor cursor = cr.query(uri, PHOTO_DATA_COLUMNS, null, null, null);
            Bitmap photo = null;
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            cursor.close();
            return photo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a photo id for a given phone number. If not found it returns null.
     */
    public static Integer findPhotoId(ContentResolver cr, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Integer ret;
        // Sorted by display name, so when several contacts share the number, the first one
        // alphabetically supplies the photo id.
        Cursor cursor = cr.query(uri, PHOTO_ID_COLUMNS, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
            } else {
                ret = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Get a contact photo for a specified contact phoneNumber. If the contact has
     * no photo null is returned.
     *
     */
    public static Bitmap loadContactPhotoByNumber(Context context, String phoneNumber) {
        // Without both contact permissions no query is made and no photo is returned.
        if (context == null || !hasPermissions(CONTACT_PERMISSIONS, context)) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        // Find contact
        Bitmap photo = null;

        // If an id is found, load photo
        Integer photoId = findPhotoId(cr, phoneNumber);
        if (photoId != null) {
            // Valid contact, load photo
            photo = loadContactPhoto(cr, photoId);
        }
        return photo;
    }

    /**
     * Checks if all the specified permissions are granted or not.
     * @param permissions Array of permissions
     * @param contextAware an instance of Context
     * @return true if all has permissions. False if not
     */
    public static Boolean hasPermissions(String[] permissions, Context contextAware) {
        // An empty permission array counts as all granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(contextAware, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }
}
