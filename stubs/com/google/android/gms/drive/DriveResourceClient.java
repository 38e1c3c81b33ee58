package com.google.android.gms.drive;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.drive.DriveStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Drive Android API (see standin.drive.DriveStore): files and folders of the
 * local Drive store. Each call does its work at once and returns a completed Task; its listeners
 * still run on the main thread, as the Task API posts them there.
 */
public class DriveResourceClient {

    final DriveStore store;

    DriveResourceClient(DriveStore store) {
        this.store = store;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder(new DriveId(DriveStore.ROOT)));
    }

    /** Searches the whole store. */
    public Task<MetadataBuffer> query(Query query) {
        try {
            return Tasks.forResult(toBuffer(query.select(store.list())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Searches the folder's direct children. */
    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        try {
            List<DriveStore.Entry> children = new ArrayList<>();
            for (DriveStore.Entry entry : store.list()) {
                if (entry.parent.equals(folder.driveId.resourceId)) {
                    children.add(entry);
                }
            }
            return Tasks.forResult(toBuffer(query.select(children)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        try {
            DriveStore.Entry entry = store.create(parent.driveId.resourceId, changeSet.title,
                    DriveStore.FOLDER, changeSet.starred, null);
            return Tasks.forResult(new DriveFolder(new DriveId(entry.id)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents());
    }

    /** Stores what was written to the contents as a new file in the folder. */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            String mimeType = changeSet.mimeType == null ? "application/octet-stream" : changeSet.mimeType;
            DriveStore.Entry entry = store.create(parent.driveId.resourceId, changeSet.title, mimeType,
                    changeSet.starred, contents.output.toByteArray());
            return Tasks.forResult(new DriveFile(new DriveId(entry.id)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Opens the file's bytes for reading; the callback hears the contents or the error. */
    public void openFile(DriveFile file, int openMode, OpenFileCallback callback) {
        // Calls back synchronously before returning, unlike the library, which opens the file in
        // the background and returns a Task; openMode is ignored and onProgress never runs.
        DriveContents contents;
        try {
            contents = new DriveContents(store.open(file.driveId.resourceId));
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        callback.onContents(contents);
    }

    public Task<Void> discardContents(DriveContents contents) {
        contents.close();
        return Tasks.forResult(null);
    }

    public Task<Metadata> getMetadata(DriveFile file) {
        try {
            DriveStore.Entry entry = store.get(file.driveId.resourceId);
            if (entry == null) {
                throw new IOException("File not found: " + file.driveId.resourceId);
            }
            return Tasks.forResult(new Metadata(entry));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete(DriveFile file) {
        try {
            store.delete(file.driveId.resourceId);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private static MetadataBuffer toBuffer(List<DriveStore.Entry> entries) {
        List<Metadata> items = new ArrayList<>();
        for (DriveStore.Entry entry : entries) {
            items.add(new Metadata(entry));
        }
        return new MetadataBuffer(items);
    }
}
