/*
 * Records one call at a time to a file, using the number and call type carried by each start
 * intent. onStartCommand passes them to startRecording, which reads preferences, filters the
 * number against the selected or ignored contact lists, creates the output file, raises the call
 * volume and calls startRecorder. startRecorder and prepareRecorder try audio sources in order by
 * index, moving to the next through switchAudioSource whenever configuration or start fails. Index
 * 2 hands the work to a RecordingProcessor on a background thread, which reports back through the
 * RecordingListener callbacks. After recording starts, a one-second timer refreshes a running
 * notification, and stopRecording is the single teardown path: it releases the recorder, restores
 * audio settings, posts the finished-recording notification and stops the service.
 */
package com.app.autocallrecorder.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AppNotificationActivity;
import com.app.autocallrecorder.receiver.OutgoingReceiver;
import com.app.engine.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import processing.RecordingListener;
import processing.RecordingProcessor;

import app.analytics.AnalyticsKt;

import net.pelrelin.app.ProcessingBase;

import app.callrecorder.AppLogger;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

import data.AdSdkHelper;

import app.recording.settings.RecordingListFragment;

import app.model.ContactItem;

public class CallRecordService extends Service implements MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener, RecordingListener {

    /**
     * Built lazily by getOrCreateNotification and cleared in stopRecording, so the next recording
     * builds both again.
     */
    public Notification notification;
    public RemoteViews notificationView;
    public StopRecordingReceiver stopReceiver;
    /**
     * Both flags are read again from preferences on every startRecording call;
     * showRecordedNotification needs both to be true.
     */
    public boolean notifyEnabled = true;
    public boolean recordCalls = true;
    public MediaRecorder recorder = null;
    /**
     * Set only in onRecordingStarted and cleared in stopRecording. It blocks a second
     * startRecording call and decides whether the finished-recording notification is shown.
     */
    public boolean isRecording = false;
    public File outputFile = null;
    public String phoneNumber = null;
    public String callType = null;
    /**
     * Index into prepareRecorder's fallback order: 0 voice call, 1 voice recognition, 2 processing
     * engine, 3 and 4 microphone, and above 4 it gives up. The index that worked is saved to
     * PREF_AUDIO_SOURCE.
     */
    public int audioSourceIndex;
    public int outputFormat;
    public int maxDurationMinutes;
    public AudioManager audioManager;
    /**
     * -1 means no volume was saved, and in that case stopRecording leaves the stream volume
     * unchanged.
     */
    public int savedVolume = -1;
    public boolean hasDurationLimit;
    public RecordingProcessor processor;
    public Timer timer;
    /**
     * Counts seconds from 0 on each startTimer; the timer task turns it into mm:ss.
     */
    public int elapsedSeconds = 0;
    public Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppApplication.foregroundNotification != null) {
                // Uses notification id 2, the same id that updateRunningNotification reposts with
                // the live timer, so the timer view replaces this notification.
                startForeground(2, AppApplication.foregroundNotification);
            } else {
                startForeground(2, AppApplication.buildForegroundNotification(this));
            }
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because of this call, destroying the service in any way, including
        // OutgoingReceiver.stopRecordingService, always runs the full teardown.
        stopRecording();
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        Log.e("CallRecorder", "RecordService got MediaRecorder onError callback with what: " +
                what + " extra: " + extra);
        mediaRecorder.release();
        stopRecording();
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        Log.i("CallRecorder", "RecordService got MediaRecorder onInfo callback with what: " +
                what + " extra: " + extra);
        // Only the max-duration info code ends recording, and that limit is set only when
        // hasDurationLimit is true. Every other info code is just logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no number or call type, so the service stops itself at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String callType = intent.getStringExtra(AppApplication.callTypeExtraKey);
        String phoneNumber = intent.getStringExtra(AppApplication.numberExtraKey);
        // When the call type is missing, no recording starts, but the service keeps running until
        // something else stops it.
        if (callType != null) {
            startRecording(phoneNumber, callType);
        }
        return START_NOT_STICKY;
    }

    public void startRecording(String phoneNumber, String callType) {
        // A second start while a recording is active is ignored, so the first number and call type
        // stay in effect.
        if (isRecording) {
            return;
        }
        Context context = getApplicationContext();
        recordCalls = Prefs.getBoolean2(context, "PREF_RECORD_CALLS", true);
        notifyEnabled = Prefs.getBoolean2(context, "PREF_NOTIFICATION", true);

        // stopRecording also stops the service, so when recording is turned off the service ends
        // at once.
        if (!recordCalls) {
            stopRecording();
            return;
        }

        this.phoneNumber = phoneNumber;
        this.callType = callType;

        audioSourceIndex = Prefs.getInt2(context, "PREF_AUDIO_SOURCE", -1);
        AppLogger.debug("CallRecordService", "Hello check audio source for recording  ausioSource = " + audioSourceIndex + "   ");

        // -1 means no source has been saved yet, so the first attempt uses index 0, the voice-call
        // source.
        if (audioSourceIndex == -1) {
            audioSourceIndex = 0;
        }
        // A value of 1 records only numbers in the selected list, 2 records everything except
        // numbers in the ignored list, and any other value records every call.
        int contactStatus = Prefs.getInt2(context, "PREF_CONTACT_RECORD_ID", 0);
        if (contactStatus == 1) {
            if (!isNumberInList(context, phoneNumber, "PREF_LIST_SELECTED")) {
                stopRecording();
                return;
            }
        } else if (contactStatus == 2) {
            if (isNumberInList(context, phoneNumber, "PREF_LIST_IGNORED")) {
                stopRecording();
                return;
            }
        }
        outputFormat = MediaRecorder.OutputFormat.AMR_NB;
        maxDurationMinutes = Prefs.getInt2(context, "PREF_RECORD_DURATION", 30);
        // PREF_NO_CALL_LIMIT defaults to true, so by default there is no limit; maxDurationMinutes
        // (default 30) applies only when the flag is false.
        hasDurationLimit = !Prefs.getBoolean2(context, "PREF_NO_CALL_LIMIT", true);

        outputFile = FileUtils.createRecordingFile(context, phoneNumber, callType, outputFormat);
        // Without a file nothing can be recorded; recorder is set to null first so the teardown
        // has nothing to reset or release.
        if (outputFile == null) {
            recorder = null;
            stopRecording();
            return;
        }
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // On API levels above P the audio mode switches to in-communication, and stopRecording
            // switches it back to normal under the same check.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            if (audioManager != null) {
                // The current voice-call volume is saved before it is raised to the maximum, so
                // stopRecording can restore it.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                boolean increaseVolume = Prefs.getBoolean2(context, "PREF_INCREASE_CALL_VOLUME", true);
                if (increaseVolume) {
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
                }
            }
            startRecorder(context);
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
        }
    }

    /**
     * Moves to the next source and tries again. startRecorder and prepareRecorder call this on
     * failure, so a run of failures recurses until the index goes past 4. For example, if 0 and 1
     * both fail, index 2 hands the work to the processor.
     */
    public final void switchAudioSource(Context context) {
        AppLogger.debug("CallRecordService", "RecordService setAudioSourcePostion ..: " + audioSourceIndex);
        audioSourceIndex++;
        AppLogger.debug("CallRecordService", "RecordService setAudioSourcePostion ..: " + audioSourceIndex);
        startRecorder(context);
    }

    public final boolean prepareRecorder(Context context) {
        // Past index 4 every source has been tried, so the recording is abandoned and the service
        // stopped.
        if (audioSourceIndex > 4) {
            stopRecording();
            return false;
        }

        // startRecorder always creates the recorder before calling here. reset clears settings
        // left by an earlier failed source, so every attempt starts from the initial state.
        if (recorder != null) {
            recorder.reset();
            try {
                switch (audioSourceIndex) {
                    case 0: {
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                        break;
                    }
                    case 1: {
                        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                        break;
                    }
                    // Returns false so startRecorder does not start the MediaRecorder. The
                    // processor later reports onRecordingStarted, or onRecordingError, which moves
                    // on to index 3.
                    case 2: {
                        // recording is handed over to the processing engine
                        startProcessing(context);
                        return false;
                    }
                    // Indices 3 and 4 both fall through to the microphone, so the microphone gets
                    // two attempts before giving up.
                    default: {
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                switchAudioSource(context);
                return false;
            }

            // These settings follow setAudioSource, because MediaRecorder needs the source first,
            // then the output format, then the encoder and file.
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.setAudioEncodingBitRate(48000);
            recorder.setAudioSamplingRate(16000);
            // Reads the limit flag again so each attempt follows the current preference.
            hasDurationLimit = !Prefs.getBoolean2(context, "PREF_NO_CALL_LIMIT", true);
            AppLogger.debug("CallRecordService", "Hello in startRecord isMic 11 = " + outputFile.getAbsolutePath() + "  " + hasDurationLimit);
            if (hasDurationLimit) {
                // Converts minutes to milliseconds: the default 30 gives 30 * 60 * 1000 =
                // 1,800,000 ms, after which onInfo reports that the maximum duration was reached.
                recorder.setMaxDuration(maxDurationMinutes * 60 * 1000);
            }
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);
            try {
                AppLogger.debug("CallRecordService", "Hello in startRecord isMic try =   " + recorder + "");
                recorder.prepare();
            } catch (IOException e) {
                AppLogger.debug("CallRecordService", "Hello in startRecord isMic catch =   " + recorder + "");
                e.printStackTrace();
                stopRecording();
                return false;
            }
        }
        return true;
    }

    public final void startProcessing(Context context) {
        if (context == null) {
            return;
        }
        // The processor writes to the same outputFile and follows the same limit, where -1 means
        // no limit. The direction is incoming only when callType equals
        // OutgoingReceiver.callTypeIncoming; anything else counts as outgoing.
        processor = new RecordingProcessor();
        processor.setListener(this);
        Bundle arguments = new Bundle();
        arguments.putString(ProcessingBase.ArgumentKeys.INSTANCE.outputPath(), outputFile.getAbsolutePath());
        arguments.putString(ProcessingBase.ArgumentKeys.INSTANCE.number(), phoneNumber);
        arguments.putInt(ProcessingBase.ArgumentKeys.INSTANCE.maxMinutes(),
                hasDurationLimit ? maxDurationMinutes : -1);
        arguments.putInt(ProcessingBase.ArgumentKeys.INSTANCE.direction(),
                OutgoingReceiver.callTypeIncoming.equals(this.callType) ?
                        ProcessingBase.Directions.INSTANCE.incoming() :
                        ProcessingBase.Directions.INSTANCE.outgoing());
        // process runs on the shared AsyncTask thread pool, off the main thread. doInBackground
        // never reads the empty string argument.
        new ProcessingTask(processor, arguments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public final void startRecorder(Context context) {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // prepareRecorder returns false both when it fails and when the processor has taken over,
        // so start is skipped in both cases.
        if (prepareRecorder(context)) {
            try {
                recorder.start();
                onRecordingStarted();
            } catch (Exception e) {
                e.printStackTrace();
                switchAudioSource(context);
            }
        }
    }

    @Override
    public void onRecordingStarted() {
        AppLogger.debug("CallRecordService", "Hello onRecordingStarted  isRecording = " + isRecording + "  audioSource =  " + audioSourceIndex);
        // A repeated report leaves the running timer and the saved source as they are, so only one
        // timer ever runs per recording.
        if (isRecording) {
            return;
        }
        AnalyticsKt.logEventFull(this, "Number_Of_Notification_Count", "Notification_Count", "AN_Start_Call_Record_Notification");
        isRecording = true;
        // Saving the working index means the next call starts with this source instead of index 0.
        Prefs.putInt(getApplicationContext(), "PREF_AUDIO_SOURCE", audioSourceIndex);
        startTimer();
    }

    @Override
    public void onMaxAudioLimit() {
        AppLogger.error("CallRecordService", "Error in onMaxAudioLimit");
        // processor is cleared before stopRecording, so stopProcessing is not called on a
        // processor that has already hit its limit.
        processor = null;
        stopRecording();
    }

    @Override
    public void onRecordingError() {
        Log.e("CallRecorder", "RecordService got MediaRecorder onError onRecordingError..: ");
        // When the processor fails, the index moves from 2 to 3, the microphone.
        switchAudioSource(getApplicationContext());
    }

    public final void startTimer() {
        Log.e("CallRecorder", "RecordService got MediaRecorder onError startTimer..: ");
        timer = new Timer();
        elapsedSeconds = 0;

        // Runs on the Timer's own thread, first at delay 0 and then every 1000 ms, so the first
        // tick shows 00:00. At 125 seconds, mins is 2 and secs is 5, giving "02:05". Minutes never
        // wrap, so 3600 seconds shows "60:00".
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int secs = (elapsedSeconds % 60);
                int mins = (elapsedSeconds / 60);
                String time = String.format(Locale.US, "%02d:%02d", mins, secs);
                // Goes through the synchronized updateNotification, so timer ticks and the stop
                // path never overlap.
                refreshNotification(CallRecordService.this, true, time);
                elapsedSeconds++;
            }
        }, 0, 1000);
    }

    public final void stopRecording() {
        // The finished-recording notification appears only for a recording that actually started.
        // It reads phoneNumber and outputFile, so it must run before phoneNumber is cleared below.
        if (isRecording) {
            showRecordedNotification();
        }
        // Cancels the timer, removes notification 2 and unregisters the stop receiver, so no later
        // tick can post the running notification again.
        updateNotification(false, "");

        stopReceiver = null;
        isRecording = false;
        handler = null;
        phoneNumber = null;
        // reset and release each have their own try, so a failing reset still lets release run.
        if (recorder != null) {
            try {
                recorder.reset(); // clears recorder configuration
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recorder.release(); // frees the recorder memory
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recorder = null;

        if (audioManager != null) {
            try {
                if (savedVolume != -1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stops the processor path, which records without the MediaRecorder released above.
        if (processor != null) { // force stop post-processing
            processor.stopProcessing();
        }
        processor = null;
        notificationView = null;
        notification = null;
        audioManager = null;
        AdSdkHelper.getInstance().onServiceStopped(this);
        // Every teardown ends by stopping the service, including the one for a number filtered out
        // by the contact lists.
        stopService(new Intent(this, getClass()));
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void showRecordedNotification() {
        if (notifyEnabled && recordCalls) {
            Context context = getApplicationContext();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Fixed id 1 means each new finished-recording notification replaces the previous
                // one, while the stored count still rises by one each time.
                int notificationId = 1;
                int notificationCount = Prefs.getInt2(context, "PREF_NOTICICATION_COUNT", 0);
                notificationCount++;
                String title = FileUtils.getContactName(this, this.phoneNumber);
                // Shows "name number" when a contact name is found and only the number otherwise;
                // limited mode always shows only the number.
                String content = TextUtils.isEmpty(title) ? this.phoneNumber : (title + " " + this.phoneNumber);
                if (FileUtils.isLimitedMode()) {
                    content = this.phoneNumber;
                }
                Intent notificationIntent = new Intent(this, SplashActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // All three pending intents share request code 0 with FLAG_UPDATE_CURRENT. They
                // differ in action or target class, so each gets its own PendingIntent, and the
                // flag refreshes the extras on reuse.
                PendingIntent notificationPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From Android S a mutability flag is required, and these pending intents use
                    // FLAG_MUTABLE.
                    notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                Intent notificationIntent2 = new Intent(this, SplashActivity.class);
                notificationIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent2.putExtra("PARAM_FILE_PATH", this.outputFile.getPath());
                notificationIntent2.putExtra("PARAM_FROM_NOTI", true);
                notificationIntent2.putExtra("PARAM_FILE_TYPE", "PARAM_FILE_NOTE");
                PendingIntent notificationAddNotePendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    notificationAddNotePendingIntent = PendingIntent.getActivity(this, 0, notificationIntent2, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    notificationAddNotePendingIntent = PendingIntent.getActivity(this, 0, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                Intent playIntent = new Intent(this, AppNotificationActivity.class);
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                playIntent.putExtra("PARAM_FILE_PATH", this.outputFile.getPath());
                playIntent.putExtra("PARAM_FROM_NOTI", true);
                playIntent.putExtra("PARAM_FILE_TYPE", "PARAM_FILE_PLAYER");
                PendingIntent playPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    playPendingIntent = PendingIntent.getActivity(this, 0, playIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    playPendingIntent = PendingIntent.getActivity(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new Notification.Builder(this, AppApplication.CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(this);
                }

                builder.setContentTitle(getResources().getString(R.string.new_record_call))
                        .setContentText(content)
                        .setSmallIcon(R.drawable.status_app_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_100))
                        .setContentIntent(notificationPendingIntent)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .addAction(android.R.drawable.ic_menu_edit, getResources().getString(R.string.add_note_notification_new), notificationAddNotePendingIntent)
                        .addAction(android.R.drawable.ic_media_play, getResources().getString(R.string.listen_notification), playPendingIntent);
                int colorAccent = ContextCompat.getColor(this, R.color.colorAccent);
                builder.setColor(colorAccent);
                Notification initialNotification = builder.build();
                notificationManager.notify(notificationId, initialNotification);
                Prefs.putInt(context, "PREF_NOTICICATION_COUNT", notificationCount);
                // Tells the recordings list to reload so the new file appears.
                RecordingListFragment.needsReload = true;
                // When the preference is on, the new file is handed to the media scanner so other
                // apps can see it.
                if (Prefs.getBoolean2(context, "PREF_SHOW_SOUND_FILE", false)) {
                    String[] allFiles = new String[]{outputFile.getAbsolutePath()};
                    FileUtils.scanMediaFiles(context, allFiles);
                }
            }
        }
    }

    /**
     * Compares numbers by their last ten characters after trimming and removing spaces. For
     * example, "+91 98765 43210" becomes "+919876543210" and then "9876543210", which matches a
     * stored "98765 43210". Only spaces are removed, so dashes or brackets prevent a match. An
     * empty or missing list returns false, so mode 1 records nothing and mode 2 records
     * everything.
     */
    public final boolean isNumberInList(Context context, String number, String list) {
        ArrayList<ContactItem> contacts = Prefs.getRecordList(context, list);
        if (contacts == null || contacts.size() == 0) {
            return false;
        }
        number = number.trim();
        number = number.replace(" ", "");
        if (number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        for (ContactItem contactItem : contacts) {
            String contactNumber = contactItem.number;
            if (TextUtils.isEmpty(contactNumber)) {
                continue;
            }
            contactNumber = contactNumber.trim();
            contactNumber = contactNumber.replace(" ", "");
            if (contactNumber.length() > 10) {
                contactNumber = contactNumber.substring(contactNumber.length() - 10);
            }
            if (number.equals(contactNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs processor.process with the argument bundle off the main thread. It returns nothing and
     * has no post-execute step; results come back through the RecordingListener callbacks.
     */
    public static class ProcessingTask extends AsyncTask<String, Void, String> {

        public final RecordingProcessor processor;
        public final Bundle arguments;

        public ProcessingTask(RecordingProcessor processor, Bundle arguments) {
            this.processor = processor;
            this.arguments = arguments;
        }


        @Override
        public String doInBackground(String... strings) {
            processor.process(arguments);
            return null;
        }
    }

    /**
     * Builds the custom running-notification view and its notification once, then caches both. The
     * first build also registers StopRecordingReceiver for the stop button, and
     * updateNotification(false) unregisters it. setPackage limits the broadcast to this package,
     * and from TIRAMISU the receiver is registered as not exported.
     */
    public final Notification getOrCreateNotification() {
        if (notificationView == null) {
            notificationView = new RemoteViews(getPackageName(), R.layout.custom_running_notification);
            Intent intent = new Intent("ACTION_STOP_RECORDING_INTERNAL");
            intent.setPackage(getPackageName());
            PendingIntent action;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                action = PendingIntent.getBroadcast(this.getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                action = PendingIntent.getBroadcast(this.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                action = PendingIntent.getBroadcast(this.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationView.setOnClickPendingIntent(R.id.btn_stop_recording, action);
            stopReceiver = new StopRecordingReceiver(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stopReceiver, new IntentFilter("ACTION_STOP_RECORDING_INTERNAL"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stopReceiver, new IntentFilter("ACTION_STOP_RECORDING_INTERNAL"));
            }
        }
        if (notification == null) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, AppApplication.CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setSmallIcon(R.drawable.status_app_icon)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true)
                    .setContent(notificationView);
            notification = builder.build();
        }
        return notification;
    }

    public final void updateRunningNotification(NotificationManager notificationManager, String time) {
        try {
            Notification notification = getOrCreateNotification();
            // The RemoteViews changes after the notification was built, and reposting under id 2
            // sends the updated view. Errors are only logged, so a failing update does not throw
            // out of the timer task and end the Timer.
            notificationView.setTextViewText(R.id.number, "" + time);
            notificationManager.notify(2, notification);
        } catch (Exception e) {
            AppLogger.error("CallRecordService", "Error in notifyRunningNotification");
        }
    }

    /**
     * synchronized because both the timer thread and the stop path call this method.
     */
    public final synchronized void updateNotification(boolean showNotification, String time) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (showNotification) {
                // A tick that waited here for a stop finds the timer cancelled and shows nothing.
                if (timer != null) updateRunningNotification(notificationManager, time);
            } else {
                // The timer is cancelled before notification 2 is removed, so a later tick cannot
                // post it again.
                cancelTimer();
                notificationManager.cancel(2);
                try {
                    if (stopReceiver != null) {
                        unregisterReceiver(stopReceiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopReceiver = null;
            }
        }
    }

    /**
     * Keeps a reference to the service, and a stop-button broadcast runs the full stopRecording
     * teardown on it.
     */
    public static class StopRecordingReceiver extends BroadcastReceiver {

        public final CallRecordService service;

        public StopRecordingReceiver(CallRecordService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CallRecordService.forceStop(service);
        }
    }

    /**
     * Static forwarder used by the timer task to reach the synchronized updateNotification.
     */
    public static void refreshNotification(CallRecordService instance, boolean showNotification, String time) {
        instance.updateNotification(showNotification, time);
    }

    public static void forceStop(CallRecordService instance) {
        instance.stopRecording();
    }
}
