/*
 * Lists the recordings backed up to the user's Google Drive and restores chosen ones to the
 * device. loadRecordings builds a Drive client for the signed-in account and lists the backup
 * folder. DriveListTask then turns the call and audio file names into list items on a pool thread,
 * sorts them, adds separator rows, and on the main thread swaps them into the inherited recordings
 * list. Opening an item downloads that one file, while PendingFilesTask picks out the selected
 * items with no local copy for downloadAll to fetch in turn. Deleting removes only the Drive copy
 * and blocks the calling thread until Drive answers.
 */
package com.app.dashboardnew.drive;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.app.autocallrecorder.R;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.model.AudioFile;
import backup.AccountHelper;
import backup.DriveHelper;
import data.AdSdkHelper;
import helpers.StorageHelper;
import app.model.FileItem;
import app.recording.settings.RecordingListFragment;
import app.model.CallRecord;
import app.callrecorder.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DriveBackupFragment extends RecordingListFragment {

    /**
     * Static, so every instance shares it; refreshIfPending clears it before reloading, so each
     * request causes one reload.
     */
    public static boolean pendingRefresh = false;
    /**
     * Null until connectDriveService runs, so openItem, deleteBackup and downloadNext rely on a
     * connect having happened first.
     */
    public DriveHelper driveHelper;
    /**
     * Holds the host activity's title from onViewCreated so onDestroy can put it back.
     */
    public CharSequence savedTitle = "";

    @Override
    public void loadRecordings() {
        AccountHelper accountHelper = new AccountHelper(getActivity());
        // With no signed-in account nothing is listed and no progress is shown.
        if (accountHelper.getAccount() != null) {
            connectDriveService(accountHelper.getAccount());
        }
    }

    /**
     * The call returns at once; the listing arrives later through onFileListLoaded or onListError,
     * and each of them dismisses the progress shown here.
     */
    public final void connectDriveService(Account account) {
        showProgress();
        // The scopes that sign-in asked for (DriveBackupActivity.getDriveScopes).
        List<String> scopes = Arrays.asList(DriveScopes.DRIVE_FILE, DriveScopes.DRIVE_APPDATA);
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getActivity(), scopes);
        credential.setSelectedAccount(account);
        // Drive REST client that signs its requests with the account's OAuth2 credential and
        // parses JSON with Gson.
        Drive googleDriveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                        .setApplicationName(getActivity().getResources().getString(R.string.app_name))
                        .build();
        driveHelper = new DriveHelper(googleDriveService);

        // Query the backup folder
        driveHelper.listFiles("Auto Call Recorder Files")
                .addOnSuccessListener(fileList -> onFileListLoaded(fileList))
                .addOnFailureListener(e -> onListError(e));
    }


    private void onFileListLoaded(FileList fileList) {
        // Nothing is shown once the screen has been left.
        if (getActivity() == null) return;
        dismissProgress();
        if (fileList != null) {
            // The refresh indicator stays up until refreshItemAt hides it after the background
            // task finishes.
            showRefreshing();
            try {
                // Copies the files into a separate list, so the task iterates a list of its own;
                // any exception here is only logged and the shown list is left as it was.
                List<File> driveFiles = new ArrayList();
                driveFiles.addAll(fileList.getFiles());
                loadFileList(driveFiles);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadFileList(List<File> driveFiles) {
        // The context goes in as the task's only parameter, and the weak reference lets the
        // fragment be freed while the task runs.
        new DriveListTask(new WeakReference<>(this), driveFiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }


    public static class DriveListTask extends AsyncTask<Context, Void, Integer> {
        public final WeakReference<com.app.dashboardnew.drive.DriveBackupFragment> fragmentRef;
        public final List<File> driveFiles;
        /**
         * Filled only in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        public final List<FileItem> rows = new ArrayList<>();

        public DriveListTask(WeakReference<com.app.dashboardnew.drive.DriveBackupFragment> fragmentRef, List<File> driveFiles) {
            this.fragmentRef = fragmentRef;
            this.driveFiles = driveFiles;
        }

        @Override
        public Integer doInBackground(Context... params) {
            List<FileItem> fileItems = new ArrayList<>();
            Context context = params[0];
            java.io.File recordingDir = FileUtils.getRecordingDirectory(context);
            java.io.File audioPath = new StorageHelper(context).getDirectory();
            for (File file : driveFiles) {
                String fileName = file.getName();
                // CALL_PREFIX is tested first, so a name containing both prefixes becomes a call
                // record; names with neither prefix, and call names whose date does not parse, are
                // skipped.
                if (fileName.contains(FileUtils.CALL_PREFIX)) {
                    Date date = FileUtils.parseDate(fileName);
                    if (date != null) {
                        CallRecord callRecord = new CallRecord();
                        // Points at where a restored copy would sit in the local recording
                        // directory, not at anything on Drive.
                        callRecord.file = new java.io.File(recordingDir, fileName);
                        callRecord.setDriveFile(file);
                        callRecord.date = date;
                        callRecord.size = FileUtils.formatSize(file.getSize());
                        // View type 0 marks a real item; separators use 1, and PendingFilesTask
                        // acts only on type 0.
                        callRecord.setViewType(0);
                        fileItems.add(callRecord);

                    }
                } else if (fileName.contains(FileUtils.AUDIO_PREFIX)) {
                    // The audio item's path is the local target under the storage directory, which
                    // openItem and downloadNext download into.
                    java.io.File audioFile = new java.io.File(audioPath, fileName);
                    AudioFile callRecord = new AudioFile();
                    callRecord.setName(audioFile.getName());
                    callRecord.setPath(audioFile.getAbsolutePath());
                    callRecord.setSize(file.getSize());
                    // DateTime.getValue gives milliseconds since the epoch.
                    callRecord.setModified(file.getModifiedTime().getValue());
                    callRecord.setDriveFile(file);
                    fileItems.add(callRecord);
                }
            }
            // Sorting happens before separators go in, so separator positions count sorted items.
            Collections.sort(fileItems, new AdSdkHelper.ItemComparator());
            // Taken before separators are added, so it counts real items only.
            int count = fileItems.size();
            // Separators are inserted into the same rows as the items, so with 20 items the rows
            // come out as items 0 to 5, a separator, items 6 to 15, a separator, then items 16 to
            // 19: 22 rows in all. The position counter then advances to 26.
            int nextSeparator = 6;
            for (int i = 0; i < fileItems.size(); i++) {
                FileItem bean = fileItems.get(i);
                // Insert a separator row before item 6 and before every tenth item after it
                if (i == nextSeparator) {
                    // A separator is an empty CallRecord whose only distinguishing value is view
                    // type 1.
                    CallRecord section = new CallRecord();
                    section.setViewType(1);
                    rows.add(section);
                    nextSeparator = nextSeparator + 10;
                }
                rows.add(bean);
            }
            // Clearing fileItems only drops this local list; the items are already held by rows.
            fileItems.clear();
            return count;
        }

        @Override
        public void onPostExecute(Integer count) {
            super.onPostExecute(count);
            DriveBackupFragment fragment = fragmentRef.get();
            // Nothing is shown once the screen has been left.
            if (fragment == null || fragment.getActivity() == null) return;
            // The rows reach recordings here, on the main thread that reads it, so two loads never
            // fill one list. A null list is replaced with a new one. An existing list is cleared in
            // place, so any holder of that list sees it emptied and refilled.
            if (fragment.recordings == null) {
                fragment.recordings = new ArrayList<>();
            } else {
                fragment.recordings.clear();
            }
            fragment.recordings.addAll(rows);
            // Passes the item count, not the row count, so separators are not counted in the shown
            // total.
            fragment.refreshItemAt(count);
        }
    }

    /**
     * Hides both indicators and passes the count on; if the adapter does not exist yet, recordings
     * is filled but not displayed.
     */
    public final void refreshItemAt(final int count) {
        dismissProgress();
        hideRefreshing();
        updateRecordingCount(count);
        if (adapter != null) {
            adapter.updateItems(recordings);
        }
    }

    /**
     * Only the progress is dismissed and the error logged; the user gets no message, and the list
     * keeps its previous rows.
     */
    private void onListError(Exception e) {
        if (getActivity() == null) return;
        dismissProgress();
        Log.e("DriveBackupFragment", "Couldn't sync file.", e);
    }

    @Override
    public void openItem(final FileItem recordBean, final int position) {
        java.io.File localFile = null;
        File driveFile = recordBean.getDriveFile();
        // Call records get their target path from the host activity, while audio items reuse the
        // path set when the list was built.
        if (recordBean instanceof CallRecord) {
            localFile = ((DriveBackupActivity) getActivity()).getDownloadFileFromApi(driveFile);
            // An existing local copy is never overwritten: the user is told and nothing is
            // downloaded.
            if (fileExists(localFile)) {
                showMessage("File already exists");
                return;
            }
            if (!localFile.exists()) {
                // Parent directories are created so the download has somewhere to write.
                localFile.getParentFile().mkdirs();
            }
        } else if (recordBean instanceof AudioFile) {
            AudioFile callRecord = (AudioFile) recordBean;
            localFile = new java.io.File(callRecord.getPath());
            if (fileExists(localFile)) {
                showMessage("File already exists");
                return;
            }
        }
        // Progress is dismissed in onDownloadSuccess or onDownloadError.
        showProgress();

        driveHelper.downloadFile(localFile, driveFile.getId())
                .addOnSuccessListener(aVoid -> onDownloadSuccess(aVoid))
                .addOnFailureListener(e -> onDownloadError(e));
    }

    private void onDownloadSuccess(Void aVoid) {
        Log.e("DriveBackup", "Download successfully");
        // Sets the inherited needsReload flag after a file has been written locally.
        needsReload = true;
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.download_success), Toast.LENGTH_LONG).show();
        dismissProgress();
    }


    private void onDownloadError(Exception e) {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_create_error), Toast.LENGTH_LONG).show();
        Log.e("DriveBackup", "something happened.please try again..", e);
        dismissProgress();
    }

    private void refreshIfPending() {
        if (pendingRefresh) {
            pendingRefresh = false;
            // The flag is cleared before loading, so a later resume or visibility change does not
            // reload again.
            loadRecordings();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both resuming and becoming visible check the flag, because either can be how the user
        // returns to this screen.
        refreshIfPending();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved before being replaced, otherwise onDestroy would restore the new title.
        savedTitle = getActivity().getTitle();
        getActivity().setTitle("File on Google Drive");
    }

    public final boolean fileExists(java.io.File file) {
        return file.exists();
    }

    /**
     * Called from PendingFilesTask on a pool thread, so it touches only the file system.
     */
    public final boolean isAudioFileLocal(AudioFile callRecord) {
        return fileExists(new java.io.File(callRecord.getPath()));
    }

    public final boolean isBackupLocal(CallRecord callRecord) {
        // Uses the same activity-provided path as openItem, so "already local" here matches what a
        // download would write.
        DriveBackupActivity drive = (DriveBackupActivity) getActivity();
        return fileExists(drive.getDownloadFileFromApi(callRecord.getDriveFile()));
    }

    @Override
    public void deleteCallRecord(CallRecord callRecord) {
        deleteBackup(callRecord);
    }

    @Override
    public void deleteAudioFile(AudioFile audioFile) {
        deleteBackup(audioFile);
    }

    /**
     * Runs on the delete task's thread, so the Drive copy is gone before the list is read again.
     * The local recording stays.
     */
    public final void deleteBackup(FileItem item) {
        try {
            // Tasks.await blocks until Drive answers and throws if called on the main thread.
            Tasks.await(driveHelper.deleteFile(item.getDriveFile().getId()));
        } catch (Exception e) {
            // The failure is only logged, so the caller carries on as if the delete went through.
            Log.e("DriveBackup", "Unable to delete " + item.getDriveFile().getName(), e);
        }
    }

    /**
     * Downloads the items one at a time through the REST helper into the files that openItem
     * uses, with the host's progress bar. The first error stops the chain.
     */
    public final void downloadAll(List<FileItem> items) {
        ((DriveBackupActivity) getActivity()).showProgressDialog(items.size(), "Downloading...");
        // Expects a non-empty, mutable list, since downloadNext removes the first item without
        // checking.
        downloadNext(items);
    }

    public final void downloadNext(final List<FileItem> items) {
        final DriveBackupActivity drive = (DriveBackupActivity) getActivity();
        // The list is consumed as a queue: with 3 items the progress steps 1, 2, 3, and the third
        // success finds it empty and closes the dialog.
        FileItem item = items.remove(0);
        java.io.File localFile = item instanceof AudioFile ? new java.io.File(((AudioFile) item).getPath())
                : drive.getDownloadFileFromApi(item.getDriveFile());
        // Creates the parent directories for both item kinds before writing.
        localFile.getParentFile().mkdirs();
        driveHelper.downloadFile(localFile, item.getDriveFile().getId())
                .addOnSuccessListener(drive, aVoid -> {
                    drive.incrementProgress();
                    if (items.isEmpty()) {
                        drive.dismissProgressDialog();
                        needsReload = true;
                        showMessage(getString(R.string.download_success));
                    } else {
                        // The next download starts only after this one succeeds, so downloads
                        // never overlap.
                        downloadNext(items);
                    }
                })
                .addOnFailureListener(drive, e -> {
                    // Items still in the list after a failure are not attempted.
                    drive.dismissProgressDialog();
                    showMessage(e.getMessage());
                });
    }

    public void checkSelectedFiles() {
        // The empty string argument is not read by the task.
        new PendingFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the title saved in onViewCreated.
        getActivity().setTitle(savedTitle);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Always passes false, so this screen never adds menu items whatever the caller asks.
        super.setHasOptionsMenu(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfPending();
        }
    }

    /**
     * Reads recordings and adapter.selectedItems by the same index, so the two must stay aligned;
     * separator rows are skipped by view type.
     */
    public static class PendingFilesTask extends AsyncTask<String, Integer, List<FileItem>> {
        public final WeakReference<DriveBackupFragment> fragmentRef;

        public PendingFilesTask(DriveBackupFragment driveBackupFragment) {
            this.fragmentRef = new WeakReference<>(driveBackupFragment);
        }

        @Override
        public List<FileItem> doInBackground(String... params) {
            int localCount = 0;
            int i;
            List<FileItem> baseList = new ArrayList<>();
            DriveBackupFragment driveBackupFragment = fragmentRef.get();
            for (i = 0; i < driveBackupFragment.recordings.size(); i++) {
                if (driveBackupFragment.adapter.selectedItems[i]) {
                    FileItem fileItem = driveBackupFragment.recordings.get(i);
                    if (fileItem instanceof CallRecord) {
                        CallRecord record = (CallRecord) fileItem;
                        if (record.getViewType() == 0) {
                            if (!driveBackupFragment.isBackupLocal(record)) {
                                baseList.add(record);
                            } else localCount++;
                        }
                    } else if (fileItem instanceof AudioFile) {
                        AudioFile audioFile = (AudioFile) fileItem;
                        if (audioFile.getViewType() == 0) {
                            if (!driveBackupFragment.isAudioFileLocal(audioFile)) {
                                baseList.add(audioFile);
                            } else localCount++;
                        }
                    }
                }
            }
            // With 5 selected items of which 2 are already local, progress reports 2 and the
            // returned list holds the other 3.
            if (localCount <= 0) {
                return baseList;
            }
            publishProgress(localCount);
            return baseList;
        }

        @Override
        public void onPostExecute(List<FileItem> metaList) {
            super.onPostExecute(metaList);
            DriveBackupFragment driveBackupFragment = fragmentRef.get();
            // Nothing is downloaded once the screen has been left.
            if (driveBackupFragment == null || driveBackupFragment.getActivity() == null) return;
            driveBackupFragment.dismissProgress();
            // An empty result starts no download, but the selection mode is still ended below.
            if (metaList.size() > 0) {
                driveBackupFragment.downloadAll(metaList);
            }
            if (driveBackupFragment.actionMode != null) {
                driveBackupFragment.actionMode.finish();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // This progress is dismissed in onPostExecute.
            fragmentRef.get().showProgress();
        }

        @Override
        public void onProgressUpdate(Integer... count) {
            super.onProgressUpdate(count);
            int coutDownloaded = count[0];
            // Picks "file" for a count of 1 and "files" otherwise.
            fragmentRef.get().showMessage(coutDownloaded + " " + (coutDownloaded == 1 ? "file" : "files") + " already exists");
        }
    }
}
