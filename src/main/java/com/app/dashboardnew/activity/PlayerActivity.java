/*
 * Plays back the recordings found by RecordingScanner one at a time, with a list, seek bar, level
 * meter and previous, next, repeat and auto-next controls. onCreate loads every openable file into
 * recordings, sorted newest first, and finds the start index from the "key_file_path" extra. It
 * then wires the views and calls playAt followed by pausePlayback, so the chosen file is loaded
 * but left paused. currentIndex is shared state read by the controls, the list adapter, the delete
 * paths and the menu. playAt prepares a file and starts the 100 ms progressUpdater loop on
 * handler. A delete removes the file, adds its path to deletedPaths, broadcasts a list refresh and
 * finishes.
 */
package com.app.dashboardnew.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import app.recordings.ui.PlayerListAdapter;
import ads.AdManager;
import app.analytics.AnalyticsKt;
import app.ui.ShareAdActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dialog.ConfirmDialog;
import app.model.AudioFile;
import util.RecordingScanner;
import util.TimeFormatter;

public class PlayerActivity extends ShareAdActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

    public Handler handler = new Handler();
    public Toolbar toolbar;
    public MediaPlayer mediaPlayer;
    public RecordingScanner recordingFiles;
    public TimeFormatter timeFormatter;
    public VuMeterView vuMeter;
    public TextView titleView;
    public SeekBar seekBar;
    public TextView startTimeView;
    public TextView endTimeView;
    public ImageButton autoNextButton;
    public ImageButton repeatButton;
    public ImageButton playButton;
    public RecyclerView recyclerView;
    public PlayerListAdapter recordingAdapter;

    public int forwardMillis = 5000;
    public int backMillis = 5000;
    /**
     * -1 means no recording is selected; it stays -1 when no loaded path matches the extra, and
     * playAt then returns without playing anything.
     */
    public int currentIndex = -1;
    public boolean shuffle = false;
    public List<AudioFile> recordings = new ArrayList<>();
    /**
     * Absolute paths of files deleted in this screen; onBackPressed returns them to the caller as
     * the "deletedList" extra.
     */
    public ArrayList<String> deletedPaths = new ArrayList<>();

    public final Runnable deleteRecordingTask = new Runnable() {
        @Override
        public void run() {
            // Needs currentIndex to be a valid position in recordings when the task runs.
            final AudioFile recording = recordings.get(currentIndex);
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this, R.style.AppThemeDialogLight);
            builder.setTitle(R.string.delete_recording);
            builder.setMessage("..." + '\\' + recording.getName() + "\n\n" + PlayerActivity.this.getString(R.string.are_you_sure));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The list, adapter and broadcast are updated only if File.delete reports
                    // success; on failure the dialog simply closes.
                    if (new File(recording.getPath()).delete()) {
                        deletedPaths.add(recordings.get(currentIndex).getPath());
                        // The path is read before remove, because remove shifts the later items
                        // down into this index.
                        recordings.remove(currentIndex);
                        recordingAdapter.notifyItemRemoved(currentIndex);
                        sendListRefresh(PlayerActivity.this, Boolean.TRUE);
                        Toast.makeText(PlayerActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        PlayerActivity.this.finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    };
    /**
     * Registered in onCreate for the local "custom-event-name" action. It acts only when the
     * "listenerEvent" extra is "page_player_delele", the key the delete menu item passes to
     * ConfirmDialog.showConfirm. Intents from sendListRefresh use the same action but have no
     * listenerEvent, so event is null and they are ignored.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String event = intent.getStringExtra("listenerEvent");
                if (event != null) {
                    // delete confirmed from the confirmation dialog
                    if (event.equals("page_player_delele")) {
                        final AudioFile recording = recordings.get(currentIndex);
                        if (new File(recording.getPath()).delete()) {
                            deletedPaths.add(recordings.get(currentIndex).getPath());
                            recordings.remove(currentIndex);
                            recordingAdapter.notifyItemRemoved(currentIndex);
                            sendListRefresh(PlayerActivity.this, Boolean.TRUE);
                            Toast.makeText(PlayerActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                            PlayerActivity.this.finish();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each run copies the player's position and duration to both labels and to the seek bar, which
     * is scaled 0 to 100. It then reposts itself, so it keeps running every 100 ms until
     * handler.removeCallbacks removes it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long duration = mediaPlayer.getDuration();
            long currentPosition = mediaPlayer.getCurrentPosition();
            endTimeView.setText("" + timeFormatter.formatTime(duration));
            startTimeView.setText("" + timeFormatter.formatTime(currentPosition));
            seekBar.setProgress(timeFormatter.progressFor(currentPosition, duration));
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Must run after setContentView and before playAt or setTitle, both of which use these views.
     * The adapter is given the recordings list itself, so a remove followed by notifyItemRemoved
     * keeps the list and the adapter in step.
     */
    public final void initViews() {
        vuMeter = findViewById(R.id.vumeter);
        titleView = findViewById(R.id.txt_title);
        seekBar = findViewById(R.id.recording_player_seek);
        startTimeView = findViewById(R.id.recording_player_start);
        endTimeView = findViewById(R.id.recording_player_end);
        ImageButton previousButton = findViewById(R.id.recording_previous);
        ImageButton nextButton = findViewById(R.id.recording_next);
        autoNextButton = findViewById(R.id.recording_auto_next);
        repeatButton = findViewById(R.id.recording_repeat);
        playButton = findViewById(R.id.recording_player_play);
        recyclerView = findViewById(R.id.recycler_view);
        recordingAdapter = new PlayerListAdapter(this, recordings, new PlayerListAdapter.PositionClickListener() {
            @Override
            public void onPositionClick(int position) {
                // The old row is redrawn before currentIndex moves; playAt then redraws the new
                // row.
                recordingAdapter.notifyItemChanged(currentIndex);
                currentIndex = position;
                playAt(position);
            }
        });

        recyclerView.setHasFixedSize(true);

        //create reference of RecyclerView.LayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);

        //add ItemAnimator to recyclerView to animate item changes
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //set adapter to recyclerView
        recyclerView.setAdapter(recordingAdapter);

        // Auto-next and repeat act as mutually exclusive toggles held in each button's selected
        // state, which onCompletion reads.
        autoNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                if (repeatButton.isSelected()) {
                    repeatButton.setSelected(false);
                }
            }
        });
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                if (autoNextButton.isSelected()) {
                    autoNextButton.setSelected(false);
                }
                // Turning repeat on clears shuffle; turning it off leaves shuffle as it is.
                if (selected) {
                    shuffle = false;
                }
            }
        });
        // Pauses or resumes the already prepared file without reloading it; the button's selected
        // state mirrors whether it is playing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null){
                        mediaPlayer.pause();
                        vuMeter.pause();
                        v.setSelected(false);
                    }

                } else {
                    if (mediaPlayer != null){
                        mediaPlayer.start();
                        vuMeter.resume(true);
                        v.setSelected(true);
                    }

                }
                recordingAdapter.notifyItemChanged(currentIndex);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
    }

    public final void sendListRefresh(Context context, Boolean isRefreshed) {
        // Uses the same local action that eventReceiver listens on; the receiver skips it because
        // no "listenerEvent" extra is set.
        Intent myIntent = new Intent("custom-event-name");
        myIntent.putExtra("listRefresh", isRefreshed);
        LocalBroadcastManager.getInstance(context).sendBroadcast(myIntent);
    }

    // pauses playback if the player is running
    public final void pausePlayback() {
        // Also clears the play button and redraws the current row; it does nothing when the player
        // is already paused or idle.
        if (mediaPlayer.isPlaying()) {
            if (mediaPlayer != null){
                mediaPlayer.pause();
                vuMeter.pause();
                playButton.setSelected(false);
                recordingAdapter.notifyItemChanged(currentIndex);
            }
        }
    }

    public final void playNext() {
        recordingAdapter.notifyItemChanged(currentIndex);
        // Wraps from the last item to 0, e.g. with 3 recordings index 2 becomes 0. With an empty
        // list the index becomes 0 and playAt returns at its bounds check.
        if (currentIndex < recordings.size() - 1) {
            currentIndex = currentIndex + 1;
        } else {
            currentIndex = 0;
        }
        playAt(currentIndex);
    }

    public final void playPrevious() {
        recordingAdapter.notifyItemChanged(currentIndex);
        // Wraps from 0, or from -1, to the last item, e.g. with 3 recordings index 0 becomes 2.
        if (currentIndex > 0) {
            currentIndex = currentIndex - 1;
        } else {
            currentIndex = recordings.size() - 1;
        }
        playAt(currentIndex);
    }

    /**
     * Uses position for the file but currentIndex for the adapter and scroll, so callers set
     * currentIndex to position first. An out-of-range position changes nothing.
     */
    public void playAt(int position) {
        if (position < 0 || position >= recordings.size()) return;

        AudioFile item = recordings.get(position);
        try {
            // MediaPlayer accepts setDataSource only in the idle state, so reset must come first;
            // prepare loads the file synchronously.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(item.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            vuMeter.resume(true);
            setTitle(item.getName());
            playButton.setSelected(true);
            seekBar.setProgress(0);
            // The bar works in percent; timeFormatter converts between milliseconds and this 0 to
            // 100 scale.
            seekBar.setMax(100);
            startProgressUpdates();
            recordingAdapter.notifyItemChanged(currentIndex);
            recyclerView.smoothScrollToPosition(currentIndex);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens each regular file with MediaPlayer.create only to read its duration, then releases it.
     * Files it cannot open are logged and left out. After sorting, currentIndex is set to the
     * entry whose path equals the "key_file_path" extra; the last match wins.
     */
    public final void loadRecordings() {
        for (File file : recordingFiles.listRecordingFiles(recordingFiles.getRecordingsDir())) {
            if (file.isFile()) {
                MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(file));
                if (mp != null) {
                    int duration = mp.getDuration();
                    mp.release();
                    AudioFile audioFile = new AudioFile();
                    audioFile.setName(file.getName());
                    audioFile.setPath(file.getAbsolutePath());
                    audioFile.setDuration(duration);
                    audioFile.setSize(file.length());
                    audioFile.setModified(file.lastModified());
                    recordings.add(audioFile);
                } else {
                    Log.e("", file.toString());
                }
            }
        }
        // Newest first, so index 0 is the most recently modified file.
        Collections.sort(recordings, new NewestFirstComparator());

        for (AudioFile recording : recordings) {
            if (getIntent().getStringExtra("key_file_path").equals(recording.getPath())) {
                currentIndex = recordings.indexOf(recording);
            }

        }
    }

    public boolean isMediaPlaying() {
        // False when no player exists, rather than failing.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Stops the loop while the user drags, so the loop does not move the thumb under their finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the 0 to 100 progress to milliseconds with seekPositionFor, seeks, and then
        // restarts the update loop.
        handler.removeCallbacks(progressUpdater);
        int duration = mediaPlayer.getDuration();
        int nextPosition = timeFormatter.seekPositionFor(seekBar.getProgress(), duration);
        mediaPlayer.seekTo(nextPosition);
        startProgressUpdates();
    }

    /**
     * On completion, repeat is checked first, then shuffle, then auto-next; if none of these
     * applies, playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        recordingAdapter.notifyItemChanged(currentIndex);
        if (repeatButton.isSelected()) {
            playAt(currentIndex);
        } else if (shuffle) {
            Random rn = new Random();
            // nextInt(size) returns 0 to size-1, e.g. 0 to 3 for four recordings.
            int answer = rn.nextInt(recordings.size() - 1 - 0 + 1) + 0;
            currentIndex = answer;
            playAt(currentIndex);
        } else if (autoNextButton.isSelected()) {
            playNext();
        } else {
            // progressUpdater is not removed here, so the labels keep showing the final position.
            playButton.setSelected(false);
            vuMeter.stop(true);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("deletedList", deletedPaths);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters. Recordings are loaded and currentIndex is found before the views exist.
     * initViews must come before playAt, and the completion listener is set before playback
     * starts. playAt followed by pausePlayback leaves the chosen file prepared at its start but
     * paused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        timeFormatter = new TimeFormatter();
        recordingFiles = new RecordingScanner(this);
        loadRecordings();
        setContentView(R.layout.activity_voice_player);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Home");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AnalyticsKt.logEventFull(PlayerActivity.this, "Recording_Fragments_Play", "RecordingListPlay", "AN_CL_Audio_Recording_play");
        initViews();
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // With currentIndex -1 this returns at once, and pausePlayback then finds the idle player
        // not playing.
        playAt(currentIndex);

        pausePlayback();

        LinearLayout myLayout = findViewById(R.id.bottom_area);
        myLayout.setVisibility(View.VISIBLE);
        addAdBanner(myLayout);

        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver,
                new IntentFilter("custom-event-name"));
    }

    /**
     * Also copies the title into titleView, so it can only be called after initViews.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audio_player_menu_item, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop is removed before release, because progressUpdater calls methods on
        // mediaPlayer.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.recording_info:
                // Info and share both read recordings at currentIndex, so they are skipped when
                // nothing is selected.
                if (currentIndex < 0) break;
                pausePlayback();
                startActivity(new Intent(PlayerActivity.this, AudioDetailPage.class).putExtra("key_file_path", recordings.get(currentIndex).getPath()));
                AdManager.getInstance().showFullAds(this, false);
                break;

            case R.id.recording_delete:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    vuMeter.pause();
                    playButton.setSelected(false);
                }

                // Only asks for confirmation; the file is deleted in eventReceiver when an intent
                // arrives with this listenerEvent value.
                ConfirmDialog.showConfirm(PlayerActivity.this, "Delete Audio", "Are you sure want to delete?", "Yes", "page_player_delele");
                break;

            case R.id.recording_share:
                if (currentIndex < 0) break;
                pausePlayback();
                shareSoundFile(PlayerActivity.this, new File(recordings.get(currentIndex).getPath()));
                break;

            case android.R.id.home:
                finish();
                break;

        }
        // Every case falls through to super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts by descending modified time, e.g. times 200 and 100 compare as -1, so 200 comes first.
     */
    public class NewestFirstComparator implements Comparator<AudioFile> {

        @Override
        public int compare(AudioFile file1, AudioFile file2) {
            final long date1 = file1.getModified();
            final long date2 = file2.getModified();
            if (date1 < date2) return 1;
            if (date1 == date2) return 0;
            return -1;
        }

    }
}
