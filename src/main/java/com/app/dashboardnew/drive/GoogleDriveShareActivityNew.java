/*
 * Uploads the recordings passed in the launching intent to a Drive folder titled Auto Call
 * Recorder Files, replacing remote files that match. Once Drive is ready, a sync is requested and
 * the folder is looked up under the root, or created if absent. The folder's audio/mpeg files are
 * then cached in driveFiles. Items are shared one at a time: shareItem either deletes a match and
 * retries, or uploads. Each upload callback calls onItemShared, which advances syncIndex and
 * starts the next item. So selectedItems, driveFiles and syncIndex are changed by one sequential
 * chain of callbacks.
 */
package com.app.dashboardnew.drive;

import android.os.Bundle;
import android.text.TextUtils;

import com.app.autocallrecorder.R;
import com.app.drive.DriveFilesFragment;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.model.FileItem;
import app.model.AudioFile;
import app.model.CallRecord;
import app.callrecorder.AppLogger;
import app.callrecorder.FileUtils;


public class GoogleDriveShareActivityNew extends DriveBackupActivity {

    private static final String TAG = "GoogleDriveShareActivityNew";
    /**
     * Read from the PARAM_EXTRA_LIST intent extra in startSharing; syncIndex points at the item
     * currently being shared.
     */
    public ArrayList<FileItem> selectedItems;
    /**
     * Frozen snapshot of the folder's audio/mpeg files, with entries removed as their matches are
     * deleted. It stays null if listing never succeeds, and then no remote match is ever found.
     */
    public List<Metadata> driveFiles;
    /**
     * Counts handled items whether their upload succeeded or failed; reset to zero in
     * startSharing.
     */
    public int syncIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSignIn();
    }

    @Override
    public void onSignInFailed() {
        showShortToast("Error in Sign In");
        finishSharing();
    }

    @Override
    public void onDriveReady() {
        pendingReload = true;
        syncDrive();
    }

    public final void syncDrive() {
        // A failed sync is only logged. The folder lookup runs either way, so sharing can go ahead
        // on Drive data that may not be synced.
        getDriveClient().requestSync()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        findOrCreateFolder();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        findOrCreateFolder();
                    }
                });
    }

    public final void findOrCreateFolder() {

        final Task<DriveFolder> rootFolderTask = getResourceClient().getRootFolder();
        final Task<MetadataBuffer> queryTask = rootFolderTask.continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then(Task<DriveFolder> task) throws Exception {
                // Lists non-trashed folders directly under the root; the title is matched on the
                // client side below.
                Query query = new Query.Builder()
                        .addFilter(Filters.and(
                                Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
                                Filters.eq(SearchableField.TRASHED, false)))
                        .build();
                return getResourceClient().queryChildren(task.getResult(), query);
            }
        });

        queryTask
                .addOnSuccessListener(this,
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metadataBuffer) {
                                boolean alreadyFolderExists = false;
                                for (Metadata metadata : metadataBuffer) {
                                    // The first folder with the exact title is used, and any later
                                    // folders with the same title are ignored.
                                    if (metadata.getTitle().equals("Auto Call Recorder Files")
                                            && metadata.isFolder()) {
                                        // Found folder, list its files before sharing
                                        listFilesInFolder(metadata.getDriveId().asDriveFolder());
                                        alreadyFolderExists = true;
                                        break;
                                    }
                                }
                                // The release still runs after an early break. The DriveFolder is
                                // taken from the entry before this point, so the buffer is no
                                // longer needed.
                                metadataBuffer.release();
                                if (!alreadyFolderExists) {
                                    createBackupFolder();
                                }
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed folder query ends the screen without sharing anything.
                        showShortToast(e.getMessage());
                        e.printStackTrace();
                        finishSharing();
                    }
                });
    }

    public final void listFilesInFolder(final DriveFolder folder) {

        // Fetch folder items.
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg"))
                .build();
        // Only audio/mpeg children are listed, so other files in the folder are never matched or
        // replaced.
        Task<MetadataBuffer> queryTask = getResourceClient().queryChildren(folder, query);
        queryTask
                .addOnSuccessListener(this,
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metadataBuffer) {
                                if (metadataBuffer != null) {
                                    driveFiles = new ArrayList<>();
                                    for (Metadata metadata : metadataBuffer) {
                                        // freeze() copies each entry so it stays usable after the
                                        // buffer is released just below.
                                        driveFiles.add(metadata.freeze());
                                    }
                                    metadataBuffer.release();
                                }
                                startSharing(folder);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A listing failure still goes on to share. driveFiles is then null, so
                        // every item is uploaded without a replace check.
                        startSharing(folder);
                    }
                });
    }


    public final void startSharing(final DriveFolder folder) {
        dismissProgress();
        // The list must hold at least one item, since the first one is fetched right away with no
        // size check.
        selectedItems = (ArrayList<FileItem>) getIntent().getSerializableExtra("PARAM_EXTRA_LIST");
        syncIndex = 0;
        // The maximum is the item count. Only successful uploads advance the progress, which
        // onItemShared uses to detect full success.
        showProgressDialog(selectedItems.size(), "Sharing...");
        shareItem(folder, selectedItems.get(syncIndex));
    }

    public final void shareItem(final DriveFolder folder, FileItem fileItem) {
        // A remote file counts as existing if its title equals this remote name or, its extension
        // aside, ends with the item's local name.
        String filename = buildRemoteName(fileItem);
        String localName = "";
        if (fileItem instanceof CallRecord) {
            CallRecord callRecord = (CallRecord) fileItem;
            localName = FileUtils.getBaseName(callRecord.file.getName());
        } else if (fileItem instanceof AudioFile) {
            AudioFile audioFile = (AudioFile) fileItem;
            localName = audioFile.getName();
        }
        // Check if file already exists
        Metadata metadata = findExistingFile(filename, localName);
        if (metadata != null) {
            // deleteThenShare calls shareItem again for the same item. Each remaining match is
            // deleted in turn before a single upload happens.
            deleteThenShare(folder, fileItem, metadata);
        } else {
            uploadItem(folder, fileItem, filename);
        }
    }

    public final Metadata findExistingFile(String filename, String localName) {
        Metadata metadata = null;
        if (driveFiles == null) {
            return null;
        }
        for (Metadata drivemetadata : driveFiles) {
            String title = drivemetadata.getTitle();
            // Entries are checked in listing order and the first hit is returned. An item of
            // neither type leaves localName empty, and endsWith("") then matches the first cached
            // title.
            if (FileUtils.getBaseName(title).endsWith(localName) || title.equals(filename)) {
                metadata = drivemetadata;
                break;
            }
        }
        return metadata;
    }

    public final String buildRemoteName(final FileItem fileItem) {

        String phoneNumber = "";
        String contactName = "";
        String fileIdentifier = "";
        if (fileItem instanceof CallRecord) {
            CallRecord callRecord = (CallRecord) fileItem;
            contactName = callRecord.contactName;
            phoneNumber = callRecord.number;
            fileIdentifier = callRecord.file.getName();
        } else if (fileItem instanceof AudioFile) {
            AudioFile audioFile = (AudioFile) fileItem;
            fileIdentifier = audioFile.getName();
            contactName = "";
            phoneNumber  ="";
        }
        // Empty parts are skipped along with their underscore. Contact Ann, number 555 and file
        // rec1.mp3 give Ann_555_rec1.mp3; with no contact the result is 555_rec1.mp3. An AudioFile
        // named song.mp3 gives song.mp3, and an item of neither type gives an empty name.
        String filename = "";
        if (!TextUtils.isEmpty(contactName)) {
            filename = contactName + "_";
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            filename = filename + phoneNumber + "_";
        }
        filename = filename + fileIdentifier;
        return filename;
    }

    public final void createBackupFolder() {
        // Create folder...
        Task<DriveFolder> rootFolderTask = getResourceClient().getRootFolder();
        Task<DriveFolder> createFolderTask = rootFolderTask.continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
            @Override
            public Task<DriveFolder> then(Task<DriveFolder> task) throws Exception {
                DriveFolder parentFolder = task.getResult();
                // The folder is created under the root with the exact title the lookup searches
                // for, so later runs find it instead of creating another.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle("Auto Call Recorder Files")
                        .setMimeType("application/vnd.google-apps.folder")
                        .setStarred(true).build();
                return getResourceClient().createFolder(parentFolder, changeSet);
            }
        });
        createFolderTask
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFolder>() {
                            @Override
                            public void onSuccess(DriveFolder driveFolder) {
                                // Listing the new folder leads into startSharing, the same path a
                                // found folder takes.
                                listFilesInFolder(driveFolder);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showShortToast("Error in creating Folder");
                        finishSharing();
                    }
                });
    }

    public final void deleteThenShare(final DriveFolder folder, final FileItem fileItem, final Metadata metadata) {
        // Both callbacks remove the entry from driveFiles before retrying, which keeps shareItem
        // from matching it again. A failed delete is only logged, and the upload still goes ahead.
        deleteMetadataFile(metadata, new DownloadCallback() {
            @Override
            public void onError(String error) {
                AppLogger.log(TAG, "Error in onError " + error);
                driveFiles.remove(metadata);
                shareItem(folder, fileItem);
            }

            @Override
            public void onSuccess() {
                driveFiles.remove(metadata);
                shareItem(folder, fileItem);
            }
        });
    }

    public final void uploadItem(final DriveFolder folder, final FileItem fileItem, final String remoteName) {
        // create new contents resource
        Task<DriveContents> createContentsTask = getResourceClient().createContents();

        Task<DriveFile> newFileTask = createContentsTask.continueWithTask(
                new Continuation<DriveContents, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(Task<DriveContents> task) throws Exception {
                        DriveContents contents = task.getResult();
                        // An IOException while reading the local file fails the task, so no Drive
                        // file is created and the item counts as not shared.
                        OutputStream outputStream = contents.getOutputStream();
                        try {
                            // For an item of neither type nothing is written, so an empty file is
                            // created under remoteName.
                            if (fileItem instanceof CallRecord) {
                                CallRecord callRecord = (CallRecord) fileItem;
                                outputStream.write(readFileBytes(callRecord.file));
                            } else if (fileItem instanceof AudioFile) {
                                AudioFile audioFile = (AudioFile) fileItem;
                                outputStream.write(readFileBytes(new File(audioFile.getPath())));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                        // Every upload is titled with the built remote name and typed audio/mpeg,
                        // so the listing query in listFilesInFolder finds it on later runs.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(remoteName)
                                .setMimeType("audio/mpeg")
                                .setStarred(true).build();

                        return getResourceClient().createFile(folder, changeSet, contents);
                    }
                });

        newFileTask
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFile>() {
                            @Override
                            public void onSuccess(DriveFile driveFile) {
                                // Both outcomes call onItemShared so the chain moves on to the
                                // next item; a failure only skips the progress step.
                                onItemShared(folder, true);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        showShortToast(getString(R.string.file_create_error));
                        onItemShared(folder, false);
                    }
                });
    }

    public final void onItemShared(DriveFolder folder, boolean success) {
        // syncIndex counts every handled item, while progress counts only successes. With 3 items
        // and one failed upload, syncIndex ends at 3 and progress at 2. The two differ, so the
        // second message is shown instead of the success one.
        syncIndex++;
        if (success) {
            // These static flags on the two fragment classes are set only after a successful
            // upload.
            DriveBackupFragment.pendingRefresh = true;
            DriveFilesFragment.driveRefreshPending = true;
            incrementProgress();
        }
        if (syncIndex >= selectedItems.size()) {
            dismissProgressDialog();
            // Equal only when every item in the list succeeded, because each success added exactly
            // one to the progress.
            if (getProgressDialog().getProgress() == syncIndex) {
                showShortToast("Files Synced Successfully");
            } else {
                showShortToast("Some files are already Synced");
            }
            findBackupFolder(true);
        } else {
            // The next item goes to the same folder. Since each step starts only from the previous
            // callback, uploads never overlap.
            shareItem(folder, selectedItems.get(syncIndex));
        }
    }


    public final void finishSharing() {
        // Reached on sign-in, folder-query or folder-creation failure; it closes the screen
        // without sharing any item.
        dismissProgress();
        finish();
    }
}
