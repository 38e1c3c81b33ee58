/*
 * Gives three asynchronous Drive operations for the backup folder: listing its files, downloading
 * one file to local storage, and deleting one file. Every operation goes to one shared
 * single-thread executor, so requests run one at a time in the order they were made. Each returns
 * a Task that carries the result or the exception that was thrown. Listing runs the private paged
 * query twice over: once for the matching folders, then once per folder for its non-folder
 * children.
 */
package backup;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reads the backup folder through the Drive REST v3 service. Each request runs on a background
 * thread; the returned Task reports on the main thread.
 */
public class DriveHelper {

    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    /**
     * A single thread serves all requests, so a download and a delete of the same id never
     * overlap, and they finish in the order they were submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * The files (not folders) in every non-trashed folder named folderName, with the name, size,
     * modified time and id that the list shows. No such folder gives an empty list.
     */
    public Task<FileList> listFiles(final String folderName) {
        return Tasks.call(executor, new Callable<FileList>() {
            @Override
            public FileList call() throws Exception {
                List<File> files = new ArrayList<>();
                // Backslashes are escaped before quotes, so O'Neil becomes O\'Neil and cannot
                // close the quoted literal. If quotes were escaped first, the added backslash
                // would then be doubled into O\\'Neil, which would end the literal early.
                for (File folder : query("mimeType = '" + FOLDER_TYPE + "' and name = '"
                        + folderName.replace("\\", "\\\\").replace("'", "\\'") + "' and trashed = false")) {
                    // When several folders share the name, their children are appended to one
                    // list, in the order the folders came back.
                    files.addAll(query("'" + folder.getId() + "' in parents and mimeType != '"
                            + FOLDER_TYPE + "' and trashed = false"));
                }
                return new FileList().setFiles(files);
            }
        });
    }

    private List<File> query(String q) throws Exception {
        List<File> files = new ArrayList<>();
        String pageToken = null;
        // The first request goes out with a null token and asks for the first page. The loop stops
        // once a response has no nextPageToken.
        do {
            FileList result = driveService.files().list().setQ(q)
                    .setFields("nextPageToken, files(id, name, size, modifiedTime)")
                    .setPageToken(pageToken).execute();
            files.addAll(result.getFiles());
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        return files;
    }

    /** Writes the file's content to localFile; a failed download leaves no partial file. */
    public Task<Void> downloadFile(final java.io.File localFile, final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try (OutputStream out = new FileOutputStream(localFile)) {
                    driveService.files().get(fileId).executeMediaAndDownloadTo(out);
                } catch (Exception e) {
                    // Try-with-resources closes the stream before this catch runs, so a closed
                    // file is deleted. The exception is then rethrown so that the Task fails.
                    localFile.delete();
                    throw e;
                }
                return null;
            }
        });
    }

    /** Deletes the file from Drive. */
    public Task<Void> deleteFile(final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                driveService.files().delete(fileId).execute();
                return null;
            }
        });
    }
}
