/*
 * Lists the Drive backups of call recordings and downloads the ones the user selects.
 * reloadRecords asks Drive for audio/mpeg files; on success processMetadata hands the buffer to
 * ScanFilesTask. That task keeps titles that parse as call recordings, sorts them newest first,
 * rebuilds the shared records list with view-type-1 entries mixed in, and calls refreshUi to feed
 * the adapter. checkExistingFiles runs ExistingFilesTask over the selected entries: those with a
 * local copy are counted, and the rest go to the activity's downloadAll. The static
 * driveRefreshPending flag holds back a reload until the fragment resumes or becomes visible.
 */
package com.app.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.app.dashboardnew.drive.DriveBackupActivity;
import app.fragments.RecordingFragment;
import app.model.CallRecord;
import app.callrecorder.FileUtils;

import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DriveFilesFragment extends RecordingFragment {

    /**
     * Holds the activity title captured in onViewCreated, so onDestroy can put it back after this
     * screen replaces it.
     */
    public CharSequence savedTitle = "";

    /**
     * The single string argument is never read by doInBackground; the task works only from the
     * fragment's records and selection.
     */
    public void checkExistingFiles() {
        new ExistingFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Holds the fragment through a weak reference, so the running task does not keep it alive.
     */
    public static class ExistingFilesTask extends AsyncTask<String, Integer, List<Metadata>> {
        public final WeakReference<DriveFilesFragment> fragmentRef;

        public ExistingFilesTask(DriveFilesFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<Metadata> doInBackground(String... params) {
            // Collects the metadata of selected file entries that have no local copy yet; these
            // are the only ones passed on for download.
            List<Metadata> newFiles = new ArrayList<>();
            int existsCount = 0;
            DriveFilesFragment fragment = fragmentRef.get();
            // selectedItems is read with the same index as records, so it must line up with that
            // list and be at least as long.
            for (int i = 0; i < fragment.records.size(); i++) {
                if (fragment.adapter.selectedItems[i]) {
                    CallRecord record = fragment.records.get(i);
                    // view type 0 marks a file entry
                    if (record.getViewType() == 0) {
                        // For example, selecting three files of which two are already on disk
                        // gives existsCount 2 and a single metadata in newFiles.
                        if (fragment.isDownloadedItem(record)) {
                            existsCount++;
                        } else {
                            newFiles.add(record.metadata);
                        }
                    }
                }
            }
            // Progress is published at most once, and only when something already exists, so the
            // message reaches the UI thread before any download starts.
            if (existsCount > 0) {
                publishProgress(existsCount);
            }
            return newFiles;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int count = values[0];
            // A count of 1 gives "1 file already exists", and a count of 3 gives "3 files already
            // exists".
            fragmentRef.get().showMessage(count +
                    " " + (count == 1 ? "file" : "files") + " already exists");
        }

        @Override
        public void onPostExecute(List<Metadata> metadatas) {
            super.onPostExecute(metadatas);
            DriveFilesFragment fragment = fragmentRef.get();
            // Nothing is downloaded once the screen has been left.
            if (fragment == null || fragment.getActivity() == null) return;
            fragment.dismissProgress();
            // downloadAll is called only when at least one file is new, but the action mode is
            // finished in either case.
            if (metadatas.size() > 0) {
                ((DriveBackupActivity)fragment.getActivity()).downloadAll(metadatas);
            }
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress shown here is dismissed in onPostExecute once the check finishes.
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Resolves the local target that the activity would download this entry to and reports whether
     * it is already present.
     */
    public final boolean isDownloadedItem(CallRecord record) {
        File localFile = ((DriveBackupActivity)getActivity()).getDownloadFile(record.metadata);
        return fileExists(localFile);
    }

    public static class ScanFilesTask extends AsyncTask<Context, Void, Integer> {
        public final WeakReference<DriveFilesFragment> fragmentRef;
        /**
         * The task takes over the buffer and releases it in doInBackground after reading every
         * item.
         */
        public final MetadataBuffer buffer;

        public ScanFilesTask(WeakReference<DriveFilesFragment> fragmentWeakReference, MetadataBuffer metadataBuffer) {
            fragmentRef = fragmentWeakReference;
            buffer = metadataBuffer;
        }

        @Override
        public Integer doInBackground(Context... params) {
            List<CallRecord> newItems = new ArrayList<>();
            File downloadFolder = FileUtils.getRecordingDirectory(params[0]);
            for (Metadata metadata : buffer) {
                String title = metadata.getTitle();
                // Titles without the call prefix, or whose date cannot be parsed, are left out of
                // the list.
                if (title.contains(FileUtils.CALL_PREFIX)) {
                    Date parsedDate = FileUtils.parseDate(title);
                    if (parsedDate == null) continue;

                    CallRecord record = new CallRecord();

                    record.file = new File(downloadFolder, title);
                    record.date = parsedDate;
                    // freeze gives a copy of the metadata that is not tied to the buffer, so it
                    // stays usable after the release below.
                    record.metadata = metadata.freeze();
                    record.size = FileUtils.formatSize(metadata.getFileSize());

                    record.setViewType(0);

                    newItems.add(record);
                }
            }
            // This release must come after every freeze call in the loop above.
            buffer.release();
            Collections.sort(newItems, new Comparator<CallRecord>() {
                @Override
                public int compare(CallRecord item1, CallRecord item2) {
                    if (item1.date != null && item2.date != null) {
                        // The negation makes the order descending, so the newest recording comes
                        // first.
                        return -item1.date.compareTo(item2.date);
                    }
                    return 0;
                }
            });
            // The list object is reused across scans: it is created only on the first scan and
            // cleared on later ones.
            if (fragmentRef.get().records == null) {
                fragmentRef.get().records = new ArrayList<CallRecord>();
            } else {
                fragmentRef.get().records.clear();
            }
            // counts covers file entries only; the view-type-1 entries added below are not
            // included.
            int counts = newItems.size();
            // an entry of view type 1 goes before the seventh item and then before every tenth one after it
            for (int i = 0, j = 6; i < newItems.size(); i++) {
                CallRecord record = newItems.get(i);
                if (i == j) {
                    CallRecord headerItem = new CallRecord();
                    headerItem.setViewType(1);
                    fragmentRef.get().records.add(headerItem);
                    j += 10;
                }
                fragmentRef.get().records.add(record);
            }
            newItems.clear();
            return counts;
        }

        @Override
        public void onPostExecute(Integer counts) {
            super.onPostExecute(counts);
            // Runs on the UI thread, so the adapter is updated there.
            fragmentRef.get().refreshUi(counts);
        }
    }

    public final void processMetadata(MetadataBuffer metadata) {
        new ScanFilesTask(new WeakReference<>(this), metadata)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    /**
     * Ends both loading indicators, shows the file count, and gives the rebuilt list to the
     * adapter if one exists.
     */
    public final void refreshUi(int count) {
        dismissProgress();
        hideLoading();
        updateCountText(count);
        if (adapter != null) {
            adapter.setItems(records);
        }
    }

    /**
     * Whatever the caller passes, false is forwarded, so this screen never gets an options menu.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(false);
    }

    /**
     * A pending reload also runs when the fragment becomes visible, not just on resume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            refreshIfPending();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfPending();
    }

    /**
     * The flag is cleared before reloading, so a visibility change and a resume in the same cycle
     * do not start two queries.
     */
    private void refreshIfPending() {
        if (driveRefreshPending) {
            driveRefreshPending = false;
            reloadRecords();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the title that onViewCreated replaced.
        getActivity().setTitle(savedTitle);
    }

    @Override
    public void reloadRecords() {
        showLoading();
        // The Drive sort is by modified date, but ScanFilesTask sorts again by the date parsed
        // from each title.
        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.MODIFIED_DATE)
                .build();
        Query query = new Query.Builder()
                .setSortOrder(sortOrder)
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg"))
                .build();
        Task<MetadataBuffer> operation = null;
        FragmentActivity activity = getActivity();
        // Without a DriveBackupActivity or a Drive client, no query runs. The loading state is ended so
        // the view does not stay busy.
        if (activity != null && activity instanceof DriveBackupActivity) {
            DriveResourceClient client = ((DriveBackupActivity) activity).getResourceClient();
            if (client != null) {
                operation = client.query(query);
            }
        }
        if (operation == null) {
            hideLoading();
            dismissProgress();
            return;
        }
        // Listeners registered with an activity are removed when it stops, so callbacks do not
        // reach a stopped screen.
        operation
                .addOnSuccessListener(getActivity(),
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metadata) {
                                processMetadata(metadata);
                            }
                        })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the loading state ends and the current records stay as they
                        // are.
                        hideLoading();
                        dismissProgress();
                    }
                });
    }

    public final boolean fileExists(File file) {
        return file.exists();
    }


    @Override
    public void openRecord(CallRecord record, int position) {
        // Starts a download only when no local copy exists; otherwise it shows a message instead.
        File file = ((DriveBackupActivity) getActivity()).getDownloadFile(record.metadata);

        if (fileExists(file)) {
            showMessage("File already exists");
        } else {
            ((DriveBackupActivity) getActivity()).downloadToFile(record.metadata.getDriveId().asDriveFile(), file, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The current title is saved before it is replaced, for onDestroy to restore.
        savedTitle = getActivity().getTitle();
        getActivity().setTitle("File on Google Drive");
    }

    /**
     * Deletion is handled entirely by the hosting DriveBackupActivity.
     */
    @Override
    public void deleteRecord(CallRecord record) {
        ((DriveBackupActivity) getActivity()).deleteRecordBackup(record, null);
    }

    /**
     * Static, so one flag is shared by all instances; refreshIfPending reads and clears it.
     */
    public static boolean driveRefreshPending;
}
