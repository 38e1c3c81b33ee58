/*
 * Builds, parses and moves recording files, and formats what the lists show. Call recordings carry
 * all their details in the file name, so buildName and nameParts must stay in step.
 * createRecordingFile writes a name, the parse methods read it back, and setFavorite and
 * renameRecording rebuild it from parsed parts, then rename the file with its note through
 * moveRecording. The folder path depends on the show-files preference, so changing it moves where
 * every method looks. Other helpers share files, switch the language, format values and answer
 * device and plan checks from the application instance.
 */
package app.callrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.app.autocallrecorder.AppApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.ads.AdUtils;
import app.model.CallRecord;
import callbacks.RecordingCallback;

/**
 * Files of the recordings and the formats the lists show.
 *
 * A call recording is named CALL_PREFIX + date "yyyyMMdd_HHmmss" + "_in" or "_out" + "_" + number
 * [+ "_fav"] + extension, for example "Call_20240131_142530_in_+15551234567.amr"; the number
 * keeps only digits, '+', '*' and '#'. The name alone gives the date, number, direction and
 * favourite mark back, also when another name was put in front of it (Drive copies). The folder is
 * "Recordings" (".Recordings" while recordings are hidden from media apps) under
 * PREF_RECORDING_PATH. A recording's note is the text file beside it named recording + ".note".
 */
public class FileUtils {
    public static final String CALL_PREFIX = "Call_";
    public static final String AUDIO_PREFIX = "Voice_";

    private static final String DATE_PATTERN = "yyyyMMdd_HHmmss";
    private static final String INCOMING = "in";
    private static final String OUTGOING = "out";
    private static final String FAVORITE = "fav";
    private static final String NOTE_SUFFIX = ".note";
    /** The call type that OutgoingReceiver sends for an incoming call. */
    private static final String CALL_TYPE_INCOMING = "incomming";
    /** A list row with no recording (an ad row) follows every this many recordings. */
    private static final int GROUP_SIZE = 5;
    /**
     * One day in milliseconds, kept as a long so multiplying it by a day count cannot overflow
     * int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // ---- folder

    /** The recordings path when none was chosen: the app's own folder on the external storage. */
    public static String getDefaultValue(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files folder is used then.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath();
    }

    public static File getRecordingDirectory(Context context) {
        // With the show-files preference off, which is the default here, the folder is
        // ".Recordings" instead of "Recordings".
        boolean visible = Prefs.getBoolean2(context, "PREF_SHOW_SOUND_FILE", false);
        return new File(Prefs.getString2(context, "PREF_RECORDING_PATH"), (visible ? "" : ".") + "Recordings");
    }

    /** The recordings of the folder; null when the folder does not exist yet. */
    public static File[] listRecordingFiles(Context context) {
        // Notes lie beside the recordings, so they are filtered out here; listFiles gives null
        // when the folder is missing or unreadable.
        return getRecordingDirectory(context).listFiles(f -> f.isFile() && !f.getName().endsWith(NOTE_SUFFIX));
    }

    /**
     * Creates the empty file a new call recording goes into, named after now, the direction and
     * the number. Null when the folder cannot be made or the file cannot be created.
     */
    public static File createRecordingFile(Context context, String number, String callType, int outputFormat) {
        File dir = getRecordingDirectory(context);
        // mkdirs is tried only when the folder is not there yet.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            AppLogger.error("FileUtils", "Cannot create " + dir);
            return null;
        }
        // Only the exact call type "incomming" makes an incoming name; any other value, null
        // included, is outgoing.
        String name = buildName(new Date(), CALL_TYPE_INCOMING.equals(callType), number, false);
        File file = new File(dir, name + extensionFor(outputFormat));
        try {
            // createNewFile returns false when the file already exists, for example for two calls
            // with the same number in the same second; that existing file is then reused rather
            // than failing.
            if (!file.createNewFile() && !file.isFile()) {
                return null;
            }
        } catch (IOException e) {
            AppLogger.error("FileUtils", "Cannot create " + file + ": " + e.getMessage());
            return null;
        }
        return file;
    }

    private static String buildName(Date date, boolean incoming, String number, boolean favorite) {
        // Everything but digits, '+', '*' and '#' is dropped, so "+1 (555) 123-4567" becomes
        // "+15551234567", and the number can never add a '_' that would shift the parsed parts.
        String digits = number == null ? "" : number.replaceAll("[^0-9+*#]", "");
        // Locale.US keeps ASCII digits in the date whatever the device language, so parseDate can
        // read it back.
        return CALL_PREFIX + new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date)
                + "_" + (incoming ? INCOMING : OUTGOING) + "_" + digits + (favorite ? "_" + FAVORITE : "");
    }

    private static String extensionFor(int outputFormat) {
        switch (outputFormat) {
            case MediaRecorder.OutputFormat.AMR_NB:
            case MediaRecorder.OutputFormat.AMR_WB:
                return ".amr";
            case MediaRecorder.OutputFormat.MPEG_4:
                return ".m4a";
            case MediaRecorder.OutputFormat.AAC_ADTS:
                return ".aac";
            default:
                // Any other format, THREE_GPP included, gets ".3gp".
                return ".3gp";
        }
    }

    /** The name's parts after CALL_PREFIX: date, time, direction, number and maybe the mark. */
    private static String[] nameParts(String fileName) {
        if (fileName == null) {
            return null;
        }
        // The first "Call_" found is used, wherever it sits in the name.
        int at = fileName.indexOf(CALL_PREFIX);
        if (at < 0) {
            return null;
        }
        // For "Call_20240131_142530_in_+15551234567_fav.amr" the extension is cut and the split
        // gives [20240131, 142530, in, +15551234567, fav]; the -1 keeps an empty number as ""
        // instead of dropping it.
        String[] parts = getBaseName(fileName.substring(at + CALL_PREFIX.length())).split("_", -1);
        // Fewer than four parts cannot hold a date, time, direction and number.
        return parts.length < 4 ? null : parts;
    }

    /** The date of the call, or null when the name is not a call recording's. */
    public static Date parseDate(String fileName) {
        String[] parts = nameParts(fileName);
        if (parts == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        // Strict parsing rejects impossible dates, such as month 13, instead of rolling them over.
        format.setLenient(false);
        try {
            return format.parse(parts[0] + "_" + parts[1]);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getNumberFromFileName(String fileName) {
        String[] parts = nameParts(fileName);
        return parts == null ? null : parts[3];
    }

    public static boolean isIncomingCall(String fileName) {
        String[] parts = nameParts(fileName);
        return parts != null && INCOMING.equals(parts[2]);
    }

    public static boolean isFavorite(String fileName) {
        String[] parts = nameParts(fileName);
        return parts != null && parts.length > 4 && FAVORITE.equals(parts[parts.length - 1]);
    }

    public static String getBaseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character, such as ".note", whole.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static String extensionOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(dot) : "";
    }

    /** Fills the record's number, direction, favourite mark, contact name and note from its file. */
    public static CallRecord loadCallDetails(Context context, CallRecord record) {
        String name = record.file.getName();
        // A date already set by the caller is kept; only a missing one is taken from the name.
        if (record.date == null) {
            record.date = parseDate(name);
        }
        record.number = getNumberFromFileName(name);
        record.incoming = isIncomingCall(name);
        record.favorite = isFavorite(name);
        // An empty or missing number skips the contact query.
        record.contactName = getContactName(context, record.number);
        record.note = readNote(record.file.getAbsolutePath());
        return record;
    }

    /** The contact's name for a number, or null when there is none or contacts cannot be read. */
    public static String getContactName(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is URI-encoded, because a '#' would otherwise start a URI fragment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Any failure, including a missing contacts permission, is logged and gives null.
            AppLogger.debug("FileUtils", "No contact name: " + e.getMessage());
        }
        return null;
    }

    /** The note saved for a recording, or "" when it has none. */
    public static String readNote(String recordingPath) {
        File note = new File(recordingPath + NOTE_SUFFIX);
        if (!note.isFile()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(note), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with '\n', so a trailing newline in the file is not returned.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        } catch (IOException e) {
            // On a read error, the text read so far is still returned.
            AppLogger.error("FileUtils", "Cannot read " + note + ": " + e.getMessage());
        }
        return text.toString();
    }

    // ---- changes of a recording

    /** Marks or unmarks a favourite by renaming its file; true when the file was renamed. */
    public static boolean setFavorite(CallRecord record, boolean favorite) {
        if (record == null || record.file == null) {
            return false;
        }
        String name = record.file.getName();
        // Only names that parse as call recordings can be marked; others give false with no
        // rename.
        Date date = parseDate(name);
        if (date == null) {
            return false;
        }
        // The name is rebuilt with only the mark changed: "..._in_123.amr" becomes
        // "..._in_123_fav.amr", and back again.
        File target = new File(record.file.getParentFile(),
                buildName(date, isIncomingCall(name), getNumberFromFileName(name), favorite) + extensionOf(name));
        if (!moveRecording(record.file, target)) {
            return false;
        }
        // The record is updated only after the rename worked, so it does not point at a missing
        // file.
        record.file = target;
        record.favorite = favorite;
        return true;
    }

    /** Gives a recording another number: its file is renamed, and the callback told. */
    public static void renameRecording(CallRecord record, String newNumber, RecordingCallback callback) {
        if (record == null || record.file == null) {
            return;
        }
        String name = record.file.getName();
        Date date = parseDate(name);
        if (date == null) {
            return;
        }
        // The date, direction and mark are kept; only the number changes, cleaned by buildName.
        File target = new File(record.file.getParentFile(),
                buildName(date, isIncomingCall(name), newNumber, isFavorite(name)) + extensionOf(name));
        if (!moveRecording(record.file, target)) {
            AppLogger.error("FileUtils", "Cannot rename " + record.file);
            return;
        }
        record.file = target;
        // Read back from the new name, so record.number holds the cleaned form, not newNumber as
        // typed.
        record.number = getNumberFromFileName(target.getName());
        // The contact name belonged to the old number, so it is cleared along with loaded.
        record.contactName = null;
        record.loaded = false;
        // The callback runs only after a successful rename; a failure just logs.
        if (callback != null) {
            callback.onRecordingChanged(record);
        }
    }

    /** Renames a recording together with its note. */
    private static boolean moveRecording(File from, File to) {
        // The same path means there is nothing to do, and that counts as success.
        if (from.equals(to)) {
            return true;
        }
        if (!from.renameTo(to)) {
            return false;
        }
        // The note keeps following its recording; the result depends only on the recording's own
        // rename.
        File note = new File(from.getPath() + NOTE_SUFFIX);
        if (note.isFile()) {
            note.renameTo(new File(to.getPath() + NOTE_SUFFIX));
        }
        return true;
    }

    /** Moves a file to the given path; the same file when that cannot be done. */
    public static File renameFile(File file, String path) {
        File target = new File(path);
        // Missing folders on the way to the target are made first.
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return moveRecording(file, target) ? target : file;
    }

    /** Drops what belongs to a deleted recording: its note and its entry in the loaded list. */
    public static void onRecordingDeleted(File file) {
        if (file == null) {
            return;
        }
        // Deleting a note that does not exist does nothing.
        new File(file.getPath() + NOTE_SUFFIX).delete();
        List<CallRecord> recordings = RecordingManager.getInstance().recordings;
        // Locks the shared list itself, so the removal does not interleave with other code locking
        // the same list; the iterator removes entries in place.
        synchronized (recordings) {
            for (Iterator<CallRecord> it = recordings.iterator(); it.hasNext(); ) {
                if (file.equals(it.next().file)) {
                    it.remove();
                }
            }
        }
    }

    public static boolean copyFile(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            AppLogger.error("FileUtils", "Cannot copy " + source + ": " + e.getMessage());
            return false;
        }
    }

    /** Moves a file, by copying and deleting where a rename is not possible (another storage). */
    public static boolean moveFile(File source, File target) {
        // A plain rename works only within one storage volume; otherwise the copy below is used.
        if (source.renameTo(target)) {
            return true;
        }
        // When the copy worked but the source cannot be deleted, false comes back while both files
        // exist.
        return copyFile(source, target) && source.delete();
    }

    // ---- recordings hidden from media apps

    /** True while recordings are kept in the hidden folder. */
    public static boolean isHideEnabled(Context context) {
        return !Prefs.getBoolean2(context, "PREF_SHOW_SOUND_FILE", false);
    }

    /**
     * A rename still to be done for a recording: a file of the same name in the app's private
     * folder "pending", holding the path the recording is to get. Null when there is none.
     */
    public static File findDuplicate(Context context, String fileName) {
        // For "Call_x.amr", for example, this looks for pending/Call_x.amr inside the app's
        // private files folder.
        File pending = new File(new File(context.getFilesDir(), "pending"), fileName);
        return pending.isFile() ? pending : null;
    }

    /** The first line of a small text file, or null when it is empty or unreadable. */
    public static String readPath(File file) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            // An empty or missing first line gives null; otherwise the line's surrounding spaces
            // are trimmed.
            return TextUtils.isEmpty(line) ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** Tells the media library about recordings; names without a folder are in the recordings folder. */
    public static void scanMediaFiles(Context context, String[] paths) {
        if (context == null || paths == null || paths.length == 0) {
            return;
        }
        File dir = getRecordingDirectory(context);
        String[] files = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            // A bare name like "Call_x.amr" becomes the recording folder plus "/Call_x.amr";
            // absolute paths are kept.
            files[i] = file.isAbsolute() ? file.getPath() : new File(dir, paths[i]).getAbsolutePath();
        }
        // No MIME types or callback are given, so the types come from the file extensions and no
        // result is reported.
        MediaScannerConnection.scanFile(context.getApplicationContext(), files, null, null);
    }

    // ---- sharing

    public static void shareFile(Context context, File file) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The file URI is turned into a content URI by shareFiles.
        uris.add(Uri.fromFile(file));
        shareFiles(context, uris);
    }

    /** Offers recordings to other apps; file URIs are handed on through the app's FileProvider. */
    public static void shareFiles(Context context, ArrayList<Uri> uris) {
        if (context == null || uris == null || uris.isEmpty()) {
            return;
        }
        ArrayList<Uri> shared = new ArrayList<>();
        for (Uri uri : uris) {
            // file: URIs are rewritten to content URIs under the authority packageName +
            // ".provider", while content: and other URIs pass through unchanged.
            shared.add("file".equals(uri.getScheme())
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(uri.getPath()))
                    : uri);
        }
        Intent intent;
        // One URI goes out as ACTION_SEND with a single stream, and several go out as
        // ACTION_SEND_MULTIPLE with a list.
        if (shared.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, shared.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        }
        intent.setType("audio/*");
        // Lets the chosen app read the content URIs without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // As in AdsHelper.open, a non-activity context needs a new task to start the chooser.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // ---- language

    /** Applies the language at this position of Language.LANGUAGES; 0 is the system language. */
    public static void setLocale(Context context, int position) {
        if (position < 0 || position >= Language.LANGUAGES.length) {
            // Any out-of-range position falls back to 0, the system language.
            position = 0;
        }
        String code = Language.LANGUAGES[position].languageCode;
        // An empty code means the system language, read from the system resources so that an
        // earlier override does not stick.
        Locale locale = TextUtils.isEmpty(code) ? Resources.getSystem().getConfiguration().locale : new Locale(code);
        // Setting the default also changes formatDate and formatTime, which format with
        // Locale.getDefault().
        Locale.setDefault(locale);
        applyLocale(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            // Both the given context's and the application's resources are updated, so strings
            // loaded through either use the new language.
            applyLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void applyLocale(Resources resources, Locale locale) {
        // The current configuration is copied and then changed, so its other settings stay as they
        // were.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Shows a screen again in the language just chosen. */
    public static void reloadLanguage(Context context) {
        // Only an activity is recreated; for other contexts nothing happens.
        if (context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    // ---- messages

    public static void showMessage(View view, String message) {
        if (view == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(View view, int messageRes) {
        if (view != null) {
            showMessage(view, view.getContext().getString(messageRes));
        }
    }

    // ---- formats

    public static String formatDate(Date date) {
        // A null date shows as ""; the current default locale is used, so month names follow the
        // chosen language.
        return date == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        // Negative input counts as 0. Example: 3725000 ms is 3725 s, giving "1:02:05", while 65000
        // ms gives "01:05".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatSize(Long bytes) {
        if (bytes == null) {
            return "";
        }
        // Sizes up to 1023 bytes stay whole, for example "512 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until the size is below it or the unit is GB: 1536 gives "1.5 KB" and
        // 1572864 gives "1.5 MB", while 2 TB stays in GB as "2048.0 GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    // ---- expiry

    /** True when a recording of this date is older than the kept number of days; 0 keeps all. */
    public static boolean isExpired(Date date, int days) {
        if (date == null || days <= 0) {
            // Zero or negative days keep everything, and an unknown date never expires.
            return false;
        }
        // days * DAY_MILLIS is computed as a long; with 30 days, a recording older than
        // 2,592,000,000 ms is expired.
        return System.currentTimeMillis() - date.getTime() > days * DAY_MILLIS;
    }

    // ---- lists

    /**
     * Fills target with the source's entries and, after every GROUP_SIZE of them, a row of view
     * type 1 that holds no recording (the lists show an ad there).
     */
    public static <T> void copyGrouped(List<? extends T> source, List<T> target, Class<T> rowType) {
        target.clear();
        int count = 0;
        for (T item : source) {
            target.add(item);
            count++;
            // The count < size check leaves no row after the last item. So 10 items get a row only
            // after the fifth, 11 entries in all, while 12 items get rows after the fifth and
            // tenth, 14 in all.
            if (count % GROUP_SIZE == 0 && count < source.size()) {
                CallRecord row = new CallRecord();
                row.setViewType(1);
                // rowType must be CallRecord or a type it extends, as the placeholder is a
                // CallRecord and the cast throws otherwise.
                target.add(rowType.cast(row));
            }
        }
    }

    // ---- device and feature gates

    /** Limited mode: the device has no phone, so there are no calls to name or block. */
    public static boolean isLimitedMode() {
        Context context = AppApplication.instance;
        // Before the application instance exists, the device is not treated as limited.
        if (context == null) {
            return false;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service also counts as no phone.
        return telephony == null || telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    /** True when the user owns a plan (see app.ads.AdUtils). */
    public static boolean isPremium() {
        // Refreshes the purchase flags through AdUtils on each call, and gives false before the
        // application instance exists.
        return AppApplication.instance != null && AdUtils.isPremium(AppApplication.instance);
    }

    /** The call blocker is hidden where the device takes no calls. */
    public static boolean isBlockFeatureHidden() {
        return isLimitedMode();
    }

    /** A recording's number can be edited when its folder can be written, as that renames it. */
    public static boolean isEditAllowed() {
        Context context = AppApplication.instance;
        if (context == null) {
            return false;
        }
        File dir = getRecordingDirectory(context);
        // Before the folder exists, the parent's write access decides, since the folder would be
        // made there.
        return dir.isDirectory() ? dir.canWrite() : dir.getParentFile() != null && dir.getParentFile().canWrite();
    }

    public static boolean isTablet(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE and XLARGE screens both count, as the size values rise with screen size.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Downloads a picture (an account photo); call it off the main thread. Null on failure. */
    public static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data it cannot decode, so a reply that is not an
                // image also returns null.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            AppLogger.error("FileUtils", "Cannot load " + url + ": " + e.getMessage());
            // Any exception, such as a malformed address or a network error, is logged with the
            // address and gives null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
