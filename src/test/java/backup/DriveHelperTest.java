/*
 * Round-trips a backup between two Drive client libraries. Files are uploaded through the Android
 * client, and DriveHelper then lists and downloads them through the REST client. The test checks
 * that only files inside the named folder are listed, with their size and modified time. It checks
 * that a download writes the exact bytes, and that a failed download leaves no local file behind.
 */
package backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveHelperTest {

    @Test
    public void listsAndDownloadsTheBackupFolderThatTheShareScreenUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uploaded as GoogleDriveShareActivityNew does, through the Drive Android API.
        DriveResourceClient client = Drive.getDriveResourceClient(context, null);
        DriveFolder root = client.getRootFolder().getResult();
        // The backup folder is created starred under the root; the helper later looks it up by
        // this same title.
        DriveFolder folder = client.createFolder(root, new MetadataChangeSet.Builder().setTitle("Auto Call Recorder Files")
                .setMimeType("application/vnd.google-apps.folder").setStarred(true).build()).getResult();
        upload(client, folder, "Ann_555_call_1.mp3", "voice");
        // A file placed in the root rather than the folder, so the listing below must leave it
        // out.
        upload(client, root, "elsewhere.mp3", "other");

        // The credential is limited to the drive.file scope and bound to a fixed test account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
                Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(new Account("ann@example.com", "com.google"));
        DriveHelper helper = new DriveHelper(new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("test").build());

        List<File> files = await(helper.listFiles("Auto Call Recorder Files")).getFiles();
        assertEquals(1, files.size());
        assertEquals("Ann_555_call_1.mp3", files.get(0).getName());
        // Five bytes, the UTF-8 length of "voice".
        assertEquals(5L, (long) files.get(0).getSize());
        assertTrue(files.get(0).getModifiedTime().getValue() > 0);

        java.io.File local = new java.io.File(context.getFilesDir(), "call_1.mp3");
        await(helper.downloadFile(local, files.get(0).getId()));
        assertEquals("voice", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        // A file gone from Drive fails the download and leaves no empty local file behind.
        java.io.File gone = new java.io.File(context.getFilesDir(), "gone.mp3");
        // A missing file id must fail the task; it is polled by hand because await would rethrow
        // the error.
        Task<Void> failed = helper.downloadFile(gone, "missing");
        while (!failed.isComplete()) {
            Thread.sleep(5);
        }
        assertFalse(failed.isSuccessful());
        // No leftover file means the helper deletes or never creates the target when the download
        // fails.
        assertFalse(gone.exists());
    }

    private static void upload(DriveResourceClient client, DriveFolder folder, String title, String text) throws Exception {
        // Writes the text into new contents, then creates the file in the folder as audio/mpeg.
        DriveContents contents = client.createContents().getResult();
        contents.getOutputStream().write(text.getBytes("UTF-8"));
        client.createFile(folder, new MetadataChangeSet.Builder().setTitle(title).setMimeType("audio/mpeg").build(), contents);
    }

    /**
     * Polls every 5 ms until the task completes, rethrows its exception if there is one, and
     * otherwise returns the result.
     */
    private static <T> T await(Task<T> task) throws Exception {
        while (!task.isComplete()) {
            Thread.sleep(5);
        }
        if (task.getException() != null) {
            throw task.getException();
        }
        return task.getResult();
    }
}
