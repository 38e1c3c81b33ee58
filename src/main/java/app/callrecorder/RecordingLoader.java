/*
 * Prepares call records for display and starts their background loading. startLoading cancels any
 * earlier task for another file, then runs a LoadRecordingTask that calls back into prepare and
 * loadContactPhoto. prepare fills in call details, duration, date and time text and a letter
 * avatar, and marks the record loaded.
 */
package app.callrecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import listeners.RecordListener;
import app.model.CallRecord;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecordingLoader {
    
    public final Context context;
    public final app.color.ColorPalette palette = app.color.ColorPalette.DEFAULT;
    /**
     * The shared instance is created on first request and keeps the context given at that time;
     * contexts passed on later calls are ignored.
     */
    public static RecordingLoader instance;
    public app.avatar.AvatarDrawable.AvatarBuilder avatarBuilder;

    public RecordingLoader(Context context) {
        this.context = context;
    }

    public static RecordingLoader getInstance(Context context) {
        if (instance == null) {
            instance = new RecordingLoader(context);
        }
        return instance;
    }

    /**
     * The listener holds a weak reference to its current task, and that reference is how the next
     * call finds and cancels it.
     */
    public void startLoading(final RecordListener listener, CallRecord record) {
        if (cancelStaleTask(record.file, listener)) {
            // build the background task
            final LoadRecordingTask task = new LoadRecordingTask(listener, this, record.file);
            listener.setTask(new WeakReference<>(task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);
        }
    }

    /**
     * Returns false only when the listener's live task is for the very same File object, compared
     * by reference. A task for any other file is cancelled and true is returned.
     */
    public static boolean cancelStaleTask(File file, RecordListener listener) {
        if (listener.getTask() != null) {
            final LoadRecordingTask oldTask = (LoadRecordingTask) listener.getTask().get();
            if (oldTask != null) {
                final File oldFile = oldTask.getFile();
                // the task we are currently running is for the same file - bail out;
                if (oldFile == file) {
                    return false;
                }
                oldTask.cancel(true);
            }
        }
        return true;
    }

    public static String extractDuration(File file) {
        String duration;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            // Missing or non-numeric metadata, or a source that cannot be read, falls back to the
            // formatting of zero.
            long dur = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            duration = FileUtils.formatDuration(dur);
        } catch (Exception e) {
            e.printStackTrace();
            duration = FileUtils.formatDuration(0L);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public CallRecord prepare(CallRecord rec) {
        if (avatarBuilder == null) {
            avatarBuilder = app.avatar.AvatarDrawable.builder().create();
        }
        if (rec.file != null) {
            rec = FileUtils.loadCallDetails(context, rec);
            // The media file is read only when the call details supplied no duration.
            if (TextUtils.isEmpty(rec.duration)) {
                rec.duration = extractDuration(rec.file);
            }
        }

        rec.dateText = FileUtils.formatDate(rec.date);
        rec.time = FileUtils.formatTime(rec.date);
        // Without a contact name the avatar shows a blank colored by the number alone; otherwise
        // it shows the name's first letter, colored by name plus number.
        rec.avatar = TextUtils.isEmpty(rec.contactName) ? avatarBuilder.build(" ", palette.colorFor(rec.number)) : avatarBuilder.build(String.valueOf(rec.contactName.charAt(0)), palette.colorFor(rec.contactName + rec.number));
        rec.loaded = true;

        return rec;
    }

    public Bitmap loadContactPhoto(String phoneNumber) {
        return ContactPhotos.loadContactPhotoByNumber(context, phoneNumber);
    }
}
