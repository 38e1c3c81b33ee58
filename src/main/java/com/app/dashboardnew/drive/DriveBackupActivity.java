/*
 * Base activity that signs the user into Google with the Drive file and app-data scopes, builds
 * the Drive clients, and restores call-recording backups from Drive into the local recording
 * directory. Sign-in goes through SignInCheckTask, which either reuses the last account or
 * launches the sign-in screen under request code 0; initDriveClients then sets signedIn and calls
 * the subclass's onDriveReady. A single restore runs findBackupFolder, then the picker under
 * request code 1 (fed back into pendingOpenTask), then showDownloadConfirm, downloadWithMetadata
 * and downloadFile. A batch restore uses downloadAll, which downloads one file at a time and
 * advances the shared progressBarDialog.
 */
package com.app.dashboardnew.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.app.autocallrecorder.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.DriveScopes;

import app.recording.settings.RecordingListFragment;
import app.base.BaseActivity;
import app.model.FileItem;
import app.model.AudioFile;
import backup.AccountHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.model.CallRecord;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DriveBackupActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; when it is set, the next onRestart clears it and
     * tries a silent sign-in.
     */
    public static boolean pendingReload;
    /**
     * Set only by initDriveClients and cleared on sign-in failure or sign-out; findBackupFolder
     * and toggleSignIn rely on this flag rather than on the account Google sign-in remembers.
     */
    public boolean signedIn = false;
    /**
     * Both Drive clients stay null until initDriveClients runs, so every Drive call in this class
     * needs a successful sign-in first.
     */
    public DriveClient driveClient;
    public DriveResourceClient resourceClient;
    public ProgressDialog progressBarDialog;
    /**
     * Holds the result for the picker started by startOpenFile; each call replaces it, so only the
     * latest picker receives the DriveId from onActivityResult.
     */
    public TaskCompletionSource<DriveId> pendingOpenTask;
    /**
     * Profile picture filled in by PhotoLoadTask; it is null until that load succeeds and is reset
     * to null on each new sign-in.
     */
    public Bitmap photo;

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app registered for that action
     * see the backupRefresh extra; onBackPressed sends it on every back press.
     */
    public final void sendBackupRefreshBroadcast() {

        Intent intent = new Intent("Saved_AUdio_Recording");
        intent.putExtra("backupRefresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


    }

    /**
     * The returned task completes when the user picks a file from the picker, which starts inside
     * the given folder, or fails when the user cancels.
     */
    public Task<DriveId> openFolder(DriveId folder) {

        OpenFileActivityOptions openOptions = new OpenFileActivityOptions.Builder()
                .setActivityStartFolder(folder)
                .build();
        return startOpenFile(openOptions);
    }

    /**
     * The returned task is independent of the intent-sender task. onActivityResult case 1
     * completes it later, or it fails here when the intent sender cannot be built or started.
     */
    public final Task<DriveId> startOpenFile(OpenFileActivityOptions openOptions) {
        pendingOpenTask = new TaskCompletionSource<>();
        getDriveClient().newOpenFileActivityIntentSender(openOptions)
                .continueWith(new Continuation<IntentSender, Void>() {
                    @Override
                    public Void then(Task<IntentSender> task) throws Exception {
                        // Request code 1 routes the picker result to the second case of
                        // onActivityResult. getResult throws if building the intent sender failed,
                        // which fails this continuation and reaches the failure listener below.
                        startIntentSenderForResult(task.getResult(), 1, null, 0, 0, 0);
                        return null;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // trySetException is used rather than setException, so a task that is
                        // already complete does not throw.
                        pendingOpenTask.trySetException(e);
                    }
                });
        return pendingOpenTask.getTask();
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; try-with-resources closes the stream even
     * when a read throws.
     */
    public byte[] readFileBytes(File file) throws IOException {
        try (InputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int n;
            byte[] buf = new byte[1024];
            while ((n = inputStream.read(buf)) != -1) {
                buffer.write(buf, 0, n);
            }
            return buffer.toByteArray();
        }
    }

    /**
     * Opens the Drive file read-only and streams its contents into destination, overwriting any
     * existing file. The callback gets onSuccess after the copy, or onError with the exception
     * message.
     */
    public final void downloadFile(DriveFile driveFile, final File destination, final DownloadCallback callback) {
        OpenFileCallback openFileCallback = new OpenFileCallback() {
            @Override
            public void onContents(DriveContents driveContents) {
                try (InputStream inputStream = driveContents.getInputStream();
                     OutputStream outputStream = new FileOutputStream(destination)) {
                    int n;
                    byte[] buf = new byte[1024];
                    while ((n = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, n);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    // The opened contents are discarded on both the success and the I/O-error
                    // path, so each open is released.
                    getResourceClient().discardContents(driveContents);
                    callback.onSuccess();
                    RecordingListFragment.needsReload = true;
                } catch (IOException ex) {
                    getResourceClient().discardContents(driveContents);
                    // I/O failures go through the same onError as Drive open failures, so both
                    // show a toast and pass the message on to the callback.
                    onError(ex);
                }
            }

            @Override
            public void onProgress(long l, long l1) {
            }

            @Override
            public void onError(Exception e) {
                showShortToast(e.getMessage());
                callback.onError(e.getMessage());
            }
        };

        getResourceClient().openFile(driveFile, DriveFile.MODE_READ_ONLY, openFileCallback);
    }

    /**
     * Looks up the file's title to choose the local destination, and skips the download when that
     * file already exists. With finishIfFail set, the activity finishes after the skip or after a
     * metadata failure, and downloadToFile finishes it once the download ends.
     */
    public final void downloadWithMetadata(DriveFile driveFile, final boolean finishIfFail) {
        getResourceClient().getMetadata(driveFile)
                .addOnSuccessListener(this, new OnSuccessListener<Metadata>() {
                    @Override
                    public void onSuccess(Metadata metadata) {
                        final File file = getDownloadFile(metadata);

                        if (file.exists()) {
                            showShortToast("File Already exists");
                            if (finishIfFail) {
                                finish();
                            }
                        } else {
                            downloadToFile(metadata.getDriveId().asDriveFile(), file, finishIfFail);
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                showShortToast("Unable to retrieve metadata");
                if (finishIfFail) {
                    finish();
                }
            }
        });
    }

    /**
     * Neither back nor an outside touch can dismiss the dialog, so the user must answer. Yes
     * starts downloadWithMetadata; No finishes the activity only when finishIfFail is set.
     */
    public void showDownloadConfirm(Context context, final DriveId driveId, final boolean finishIfFail) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage("Do you want to download?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                downloadWithMetadata(driveId.asDriveFile(), finishIfFail);
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (finishIfFail) {
                    finish();
                }
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Without a prior sign-in this only shows a toast. Otherwise it queries the Drive root for
     * folders that are not in the trash and hands the whole list to BackupFolderListener, which
     * picks the backup folder by title.
     */
    public void findBackupFolder(final boolean finishIfFail) {
        if (!isSignedIn()) {
            showShortToast(getString(R.string.login_first));
            return;
        }
        showProgress();
        // continueWithTask chains the child query after the root lookup, so one failure listener
        // covers both steps; getResult rethrows a failed root lookup.
        getResourceClient().getRootFolder().continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then(Task<DriveFolder> task) throws Exception {
                DriveFolder driveFolder = task.getResult();

                Query queryFolder = new Query.Builder()
                        .addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE,
                                "application/vnd.google-apps.folder"),
                                Filters.eq(SearchableField.TRASHED, false)))
                        .build();
                return getResourceClient().queryChildren(driveFolder, queryFolder);
            }
        }).addOnSuccessListener(this, new BackupFolderListener(DriveBackupActivity.this, finishIfFail))
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The progress shown above is dismissed here because BackupFolderListener,
                        // which normally dismisses it, does not run on failure.
                        dismissProgress();
                        e.printStackTrace();
                        showShortToast(e.getMessage());
                        if (finishIfFail) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Only Yes signs out; No just closes the dialog.
     */
    public final void showLogoutConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.icon_100);

        builder.setMessage("Want to logout from this account?");

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        signOutGoogle();

                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Interactive check: shows progress and, when no account holds both Drive scopes, launches the
     * Google sign-in screen. The weak reference keeps the background task from holding the
     * activity alive.
     */
    public void startSignIn() {
        final WeakReference<DriveBackupActivity> weakActivity = new WeakReference<>(this);
        new SignInCheckTask(weakActivity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Called from onActivityResult when the sign-in screen is cancelled or returns an error. It
     * dismisses the progress the interactive check showed and lets the subclass react through
     * onSignInFailed.
     */
    public final void handleSignInFailure() {
        this.signedIn = false;
        dismissProgress();
        showShortToast("Sign-in failed.");
        onSignInFailed();
    }

    /**
     * On success it disables the stored account through AccountHelper before onSignedOut clears
     * signedIn; on failure signedIn keeps its value.
     */
    public final void signOutGoogle() {
        showProgress();
        getSignInClient(this).signOut()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        new AccountHelper(DriveBackupActivity.this).setEnabled(false);
                        dismissProgress();
                        onSignedOut();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        dismissProgress();
                        showShortToast("Error In Sigh Out");
                    }
                });
    }

    /**
     * Shows a progress spinner while downloadFile runs. With finishIfFail set, the activity
     * finishes after either outcome, success or error.
     */
    public void downloadToFile(DriveFile driveFile, final File file, final boolean finishIfFail) {
        showProgress();
        final ExecutorService es = Executors.newSingleThreadExecutor();
        downloadFile(driveFile, file, new DownloadCallback() {
            @Override
            public void onSuccess() {
                dismissProgress();
                showShortToast("File successfully downloaded");
                es.shutdown();
                RecordingListFragment.needsReload = true;
                if (finishIfFail) {
                    finish();
                }
            }

            @Override
            public void onError(String errorString) {
                dismissProgress();
                showShortToast(errorString);
                es.shutdown();
                if (finishIfFail) {
                    finish();
                }
            }
        });
    }

    /**
     * A horizontal bar with max set to the number of files. It cannot be dismissed by the user. It
     * is stored in progressBarDialog, which incrementProgress and dismissProgressDialog depend on.
     */
    public ProgressDialog showProgressDialog(int max, String message) {
        // Each call replaces the field with a new dialog, so incrementProgress and
        // dismissProgressDialog act only on the most recent one.
        progressBarDialog = new ProgressDialog(this);
        progressBarDialog.setTitle(null);
        progressBarDialog.setMessage(message);
        progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBarDialog.setProgress(0);
        progressBarDialog.setCancelable(false);
        progressBarDialog.setCanceledOnTouchOutside(false);
        progressBarDialog.setMax(max);
        progressBarDialog.show();
        return progressBarDialog;
    }

    /**
     * Deletes the file on Drive. The callback may be null, in which case the result is dropped.
     */
    public final void deleteDriveFile(final DriveFile driveFile, final DownloadCallback callback) {
        getResourceClient().delete(driveFile).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Null metadata is reported to the callback as an error and Drive is never called.
     */
    public void deleteMetadataFile(Metadata metadata, DownloadCallback callback) {
        if (metadata == null) {
            if (callback != null) {
                callback.onError("Null Metadata ");
            }
            return;
        }
        deleteDriveFile(metadata.getDriveId().asDriveFile(), callback);
    }

    /**
     * Takes the Drive metadata from a CallRecord field or an AudioFile getter and deletes that
     * file. A FileItem of any other type, or null, leads to no Drive call and no callback.
     */
    public void deleteRecordBackup(FileItem fileItem, DownloadCallback callback) {

        if (fileItem instanceof CallRecord) {
            Metadata metadata = ((CallRecord) fileItem).metadata;
            if (metadata == null) {
                if (callback != null) {
                    callback.onError("Null CallRecordInfo ");
                }
                return;
            }
            deleteDriveFile(metadata.getDriveId().asDriveFile(), callback);


        } else if (fileItem instanceof AudioFile) {
            Metadata metadata = ((AudioFile) fileItem).getMetadata();
            if (((AudioFile) fileItem).getMetadata() == null) {
                if (callback != null) {
                    callback.onError("Null CallRecordInfo ");
                }
                return;
            }
            deleteDriveFile(metadata.getDriveId().asDriveFile(), callback);


        }


    }

    /**
     * Needs a dialog from showProgressDialog, since progressBarDialog stays null before the first
     * one.
     */
    public void dismissProgressDialog() {
        progressBarDialog.dismiss();
        progressBarDialog.cancel();
    }

    /**
     * The bar's max is the list size, so each successful file moves it one step.
     * downloadSequentially removes items from the caller's list as they succeed.
     */
    public void downloadAll(List<Metadata> mdList) {
        progressBarDialog = showProgressDialog(mdList.size(), "Downloading...");
        ExecutorService es = Executors.newSingleThreadExecutor();
        downloadSequentially(mdList, es);
    }

    /**
     * Downloads the head of the list, removes it on success and recurses from the callback, so
     * files go one after another, never in parallel. Example: with three items the bar reads 1, 2,
     * then 3; the third success closes it and shows the success message. Any failure closes the
     * bar and stops, leaving the failed item and the rest in the list.
     */
    public final void downloadSequentially(final List<Metadata> list, final ExecutorService service) {
        Metadata metadata = list.get(0);
        // Unlike downloadWithMetadata, this path does not check for an existing local file, so
        // downloadFile overwrites it.
        File file = getDownloadFile(metadata);
        DriveFile driveFile = metadata.getDriveId().asDriveFile();
        downloadFile(driveFile, file, new DownloadCallback() {
            @Override
            public void onSuccess() {
                list.remove(0);
                incrementProgress();
                if (list.size() == 0) {
                    finishDownloads(service);
                    showMessage(getString(R.string.download_success));
                } else {
                    downloadSequentially(list, service);
                }
            }

            @Override
            public void onError(String errorString) {
                finishDownloads(service);
                showShortToast(errorString);
            }
        });
    }

    // Signed in: ask to log out; otherwise start the sign-in flow.
    public void toggleSignIn() {
        if (isSignedIn()) {
            showLogoutConfirm();
        } else {
            startSignIn();
        }
    }

    /**
     * Needs progressBarDialog to have been created by showProgressDialog. The reload flag makes the
     * recording list refresh.
     */
    public final void finishDownloads(ExecutorService es) {
        RecordingListFragment.needsReload = true;
        dismissProgressDialog();
        es.shutdown();
    }

    /**
     * Keeps the title from the first CALL_PREFIX occurrence onward, so "x" + CALL_PREFIX + "a.mp3"
     * becomes CALL_PREFIX + "a.mp3". CALL_PREFIX is checked before AUDIO_PREFIX, so it wins when
     * both appear. A title with neither prefix gives an empty name.
     */
    public File getDownloadFile(Metadata metadata) {
        String fileName = metadata.getTitle();
        if (fileName.contains(FileUtils.CALL_PREFIX)) {
            fileName = fileName.substring(fileName.indexOf(FileUtils.CALL_PREFIX));
        } else if (fileName.contains(FileUtils.AUDIO_PREFIX)) {
            fileName = fileName.substring(fileName.indexOf(FileUtils.AUDIO_PREFIX));
        } else {
            fileName = "";
        }
        return new File(FileUtils.getRecordingDirectory(this), fileName);
    }

    /**
     * Applies the same naming rule as getDownloadFile to the name of a Drive REST API file model
     * instead of a Drive Android API Metadata.
     */
    public File getDownloadFileFromApi(com.google.api.services.drive.model.File metadata) {
        String fileName = metadata.getName();
        if (fileName.contains(FileUtils.CALL_PREFIX)) {
            fileName = fileName.substring(fileName.indexOf(FileUtils.CALL_PREFIX));
        } else if (fileName.contains(FileUtils.AUDIO_PREFIX)) {
            fileName = fileName.substring(fileName.indexOf(FileUtils.AUDIO_PREFIX));
        } else {
            fileName = "";
        }
        return new File(FileUtils.getRecordingDirectory(this), fileName);
    }

    /**
     * Requests the same two Drive scopes as getDriveScopes, plus email and profile.
     * SignInCheckTask counts an account as signed in only when both scopes have been granted.
     */
    public final GoogleSignInClient getSignInClient(Context ctx) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .requestEmail()
                .requestProfile()
                .build();
        return GoogleSignIn.getClient(ctx, signInOptions);
    }

    public final Set<Scope> getDriveScopes() {
        Set<Scope> scopes = new HashSet<>(2);
        scopes.add(new Scope(DriveScopes.DRIVE_FILE));
        scopes.add(new Scope(DriveScopes.DRIVE_APPDATA));
        return scopes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Google sign-in result
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (task.isSuccessful()) {
                        AccountHelper account = new AccountHelper(this);
                        account.setEnabled(true);
                        // The account is stored and enabled through AccountHelper before
                        // initDriveClients builds the clients and calls onDriveReady.
                        account.setAccount(task.getResult().getAccount());
                        initDriveClients(task.getResult());
                    } else {
                        handleSignInFailure();
                    }
                } else {
                    handleSignInFailure();
                }
                break;
            // Drive file picker result
            case 1:

                if (resultCode == RESULT_OK && data != null) {
                    DriveId driveId = data.getParcelableExtra(
                            OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    // Completes the task returned by startOpenFile, which lets
                    // DriveIdCompleteListener show the download confirmation.
                    pendingOpenTask.setResult(driveId);
                } else if (!pendingOpenTask.getTask().isComplete()) {
                    pendingOpenTask.setException(new RuntimeException("Unable to open file"));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        sendBackupRefreshBroadcast();
        super.onBackPressed();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The flag is cleared first, so each setting triggers at most one silent sign-in attempt.
        if (pendingReload) {
            pendingReload = false;
            trySilentSignIn();
        }
    }

    public ProgressDialog getProgressDialog() {
        return progressBarDialog;
    }

    public abstract void onSignInFailed();

    public void onSignedOut() {
        this.signedIn = false;
    }

    public DriveClient getDriveClient() {
        return driveClient;
    }

    public DriveResourceClient getResourceClient() {
        return resourceClient;
    }

    public final GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Returns null when the account has no photo; initDriveClients passes that straight to
     * loadPhoto.
     */
    public final String getPhotoUrlString() {
        Uri pictureUri = getLastSignedInAccount(this).getPhotoUrl();
        return (pictureUri == null) ? null : pictureUri.toString();
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public abstract void onDriveReady();

    /** The Drive the backups go to, named by the signed-in account; null when signed out. */
    public String getDriveId() {
        GoogleSignInAccount account = getLastSignedInAccount(this);
        return account == null ? null : account.getEmail();
    }

    /** The backup folder of that Drive, by its title. */
    public String getDriveFolderId() {
        return "Auto Call Recorder Files";
    }

    /**
     * Stores both values under fixed Prefs keys.
     */
    public void saveDriveIds(String driveId, String folderId) {
        Prefs.putText(this, "PREF_DRIVE_ID", driveId);
        Prefs.putText(this, "PREF_DRIVE_FOLDER_ID", folderId);
    }

    public String getEmail() {
        return getLastSignedInAccount(this).getEmail();
    }

    public String getDisplayName() {
        return getLastSignedInAccount(this).getDisplayName();
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    /**
     * Advances the bar from showProgressDialog by one file; downloadSequentially calls it after
     * each successful download.
     */
    public void incrementProgress() {
        progressBarDialog.incrementProgressBy(1);
    }

    /**
     * Non-interactive check: it reuses the last account only when that account holds both Drive
     * scopes. Otherwise it does nothing, with no sign-in screen and no failure callback.
     */
    public void trySilentSignIn() {
        if (this.signedIn) {
            return;
        }

        final WeakReference<DriveBackupActivity> weakActivity = new WeakReference<>(this);
        new SignInCheckTask(weakActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Builds both clients on the application context before setting signedIn and calling
     * onDriveReady, so the subclass can use getDriveClient and getResourceClient at once. The
     * photo is then reset and reloaded in the background.
     */
    public final void initDriveClients(GoogleSignInAccount signInAccount) {
        driveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
        resourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount);
        signedIn = true;
        onDriveReady();
        photo = null;
        loadPhoto(getPhotoUrlString());
    }

    public final void loadPhoto(String urlString) {
        PhotoLoadTask loadTask = new PhotoLoadTask(new WeakReference<>(this));
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
    }

    /**
     * Result of one download or delete; onError receives only the message string, not the
     * exception.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onError(String errorString);
    }

    /**
     * Checks on a background thread whether the last signed-in account holds both Drive scopes.
     * The result is the account, a sign-in intent (interactive mode only) or null; onPostExecute
     * then builds the clients, launches sign-in or does nothing, on the main thread.
     */
    public static class SignInCheckTask extends AsyncTask<Context, Void, Object> {
        public final WeakReference<DriveBackupActivity> activityRef;
        public final boolean interactive;

        public SignInCheckTask(WeakReference<DriveBackupActivity> activityRef) {
            this(activityRef, false);
        }

        public SignInCheckTask(WeakReference<DriveBackupActivity> activityRef, boolean interactive) {
            this.activityRef = activityRef;
            this.interactive = interactive;
        }

        @Override
        public Object doInBackground(Context... ctxs) {
            DriveBackupActivity activity = this.activityRef.get();
            GoogleSignInAccount account = activity.getLastSignedInAccount(ctxs[0]);
            // An account that lacks either scope counts as not signed in, so a user who signed in
            // without the Drive grants is asked again.
            if (account == null || !account.getGrantedScopes().containsAll(activity.getDriveScopes())) {
                return this.interactive ? activity.getSignInClient(ctxs[0]).getSignInIntent() : null;
            }
            return account;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result != null) {
                DriveBackupActivity activity = activityRef.get();

                if (result instanceof GoogleSignInAccount) {
                    activity.initDriveClients((GoogleSignInAccount) result);
                } else {
                    // Request code 0 routes the sign-in result to the first case of
                    // onActivityResult.
                    activity.startActivityForResult((Intent) result, 0);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only the interactive check shows progress; handleSignInFailure dismisses it when
            // sign-in fails.
            if (this.interactive) {
                activityRef.get().showProgress();
            }
        }
    }

    /**
     * Loads the profile picture from its URL off the main thread. It stores the bitmap only when
     * one came back and the activity is still reachable, so a failed load leaves photo null.
     */
    public static class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {
        public final WeakReference<DriveBackupActivity> activityRef;

        public PhotoLoadTask(WeakReference<DriveBackupActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public Bitmap doInBackground(String... imageUrlStrings) {
            return FileUtils.loadBitmap(imageUrlStrings[0]);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            DriveBackupActivity activity = activityRef.get();
            if (result != null && activity != null) {
                activity.setPhoto(result);
            }
        }
    }


}
