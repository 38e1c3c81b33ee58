/*
 * Plays back one call recording and offers actions on it: note, share, delete, add contact,
 * favorite and block. There are two ways in. A notification intent carries a file path, and the
 * record is rebuilt from the file name. A list intent carries a position into the shared list from
 * AdSdkHelper, plus an optional serialized row. Either way initViews binds the views and calls
 * startPlayback, which builds a MediaPlayerWrapper with this activity as its listener. onPrepared
 * then starts audio, fills the screen, starts progress polling, sets up ads and launches the
 * contact photo lookup. The fields recording and player are shared by every action.
 * favoriteToggled and contactAdded tell onBackPressed whether the recording list must reload.
 */
package com.app.dashboardnew.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdsHelper;
import ads.AdManager;
import app.analytics.AnalyticsKt;
import app.avatar.AvatarDrawable;
import app.base.BaseActivity;
import db.BlockListManager;
import blocker.BlockedContact;
import app.recording.settings.RecordingListFragment;
import app.model.FileItem;
import app.model.CallRecord;
import app.color.ColorPalette;
import data.AdSdkHelper;
import player.MediaPlayerWrapper;
import app.callrecorder.ContactPhotos;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallPlayerActivityNew extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * Static, so every instance of this screen shares the last manager built; initViews replaces
     * it on each creation, and the block checks and both block dialogs go through it.
     */
    public static BlockListManager blockManager;

    /**
     * Stays null until startPlayback builds it and again after onDestroy, which is why most
     * playback paths check for null first.
     */
    public MediaPlayerWrapper player = null;

    public final ColorPalette avatarPalette = ColorPalette.DEFAULT;
    public Toolbar toolbar;

    public ImageButton playButton;

    public AvatarDrawable.AvatarBuilder avatarFactory;
    public CardView cardNote, cardShare, cardDelete, cardContact, cardFavorite, cardDetails;
    public TextView textNote;
    public TextView textCard2;
    public TextView textShare;
    public TextView textDelete;
    public TextView textContact;
    public TextView textFavorite;
    public TextView textBlock;
    public RelativeLayout playPauseLayout;
    /**
     * Each is flipped on every tap rather than set, so two favorite taps leave favoriteToggled
     * false; onBackPressed marks the list for reload only if either is true.
     */
    public boolean favoriteToggled, contactAdded;
    public boolean fromNotification = false;
    public TextView appNameView;
    public TextView dateTimeView;
    public TextView totalDurationView;
    public TextView currentDurationView;
    public ImageView appIcon, appIconDefault;
    public SeekBar seekBar;
    public Handler progressHandler;
    public List<FileItem> recordings;
    public CallRecord recording;
    public String filePath;
    public int listPosition;
    public LinearLayout adsBannerTop, adsBannerBottom;
    /**
     * The one permission checked by callNumber and requested with code 100, whose result path
     * calls callNumber again.
     */
    public final String[] callPermissions = {Manifest.permission.CALL_PHONE};

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        // Keeps the display awake while this screen is in front so playback is not cut off by the
        // screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_player);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted with id 1 as soon as the player opens.
        manager.cancel(1);
        // Only the presence of these extras matters, not their values; the notification extra
        // decides which way the record is obtained below.
        this.fromNotification = getIntent().hasExtra("PARAM_FROM_NOTI");
        this.fromCallDorado2 = getIntent().hasExtra("PARAM_FROM_CALL_DORADO");

        if (fromNotification) {
            AnalyticsKt.logEventFull(CallPlayerActivityNew.this, "Recording_Fragments_Play", "fromRecordingListPlayFromNotification", "AN_Recording_Play_from_notification_button_click");
            // The avatar builder is made only here, because on this path the record is rebuilt
            // from scratch and needs its own avatar drawable.
            if (avatarFactory == null) {
                avatarFactory = AvatarDrawable.builder().create();
            }

            filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
            // With no path there is nothing to play; closePlayer leaves through onBackPressed and
            // the return skips initViews.
            if (TextUtils.isEmpty(filePath)) {
                closePlayer();
                return;
            }

            recording = new CallRecord();
            recording.file = new File(filePath);
            String fileName = recording.file.getName();
            // Number, date and time all come from parsing the file name through FileUtils, and the
            // contact name from a lookup on that number.
            Date startTime = FileUtils.parseDate(fileName);
            recording.number = FileUtils.getNumberFromFileName(fileName);
            recording.date = startTime;
            recording.contactName = FileUtils.getContactName(this, recording.number);
            recording.dateText = FileUtils.formatDate(FileUtils.parseDate(fileName));
            recording.dateText = FileUtils.formatDate(recording.date);
            recording.time = FileUtils.formatTime(recording.date);
            recording.note = "";

            AvatarDrawable drawable;
            // The avatar letter is the contact name's first character, coloured by name plus
            // number; for example "Ann" with number "555" gives "A" coloured from "Ann555".
            // Without a name a blank letter is coloured from the number alone.
            if (!TextUtils.isEmpty(recording.contactName)) {
                drawable = avatarFactory.build(String.valueOf(recording.contactName.charAt(0)), avatarPalette.colorFor(recording.contactName + recording.number));
            } else {
                drawable = avatarFactory.build(" ", avatarPalette.colorFor(recording.number));
            }
            recording.avatar = drawable;
        }
        else {
            // The list is read from the shared singleton rather than the intent; null means the
            // list screen has nothing loaded, so the player closes at once.
            recordings = AdSdkHelper.getInstance().getRecordings();
            if (recordings == null) {
                showShortToast(getResources().getString(R.string.not_found_msg));
                finish();
                return;
            }
            AnalyticsKt.logEventFull(CallPlayerActivityNew.this, "Recording_Fragments_Play", "fromRecordingListPlay", "AN_Recording_Play_from_List_play_button_click");
            // A missing "pos" extra yields -1, which fails the range test; for a list of three
            // rows only 0, 1 and 2 pass, and otherwise recording stays null unless call_data
            // supplies one.
            listPosition = getIntent().getIntExtra("pos", -1);
            if (listPosition >= 0 && listPosition <= recordings.size() - 1) {
                FileItem fileToPlay = recordings.get(listPosition);
                if (fileToPlay == null || !(fileToPlay instanceof CallRecord)) {
                    showShortToast(getResources().getString(R.string.not_found_msg));
                    // finish() only schedules closing, so execution still reaches the call_data
                    // check and initViews, where a null recording ends in closePlayer.
                    finish();
                } else {
                    recording = (CallRecord) fileToPlay;
                }
            }
            // The list hands over the recording it shows; a row of another list wins over the
            // shared list's row at that position.
            CallRecord callData = (CallRecord) getIntent().getSerializableExtra("call_data");
            if (callData != null && (recording == null || !callData.file.equals(recording.file))) {
                recording = callData;
            }
        }
        // Reached on both paths; initViews itself handles a null recording.
        initViews();

    }

    /**
     * Each action has both a card and a text label routed to the same onClick case, so both ids
     * must be wired. The recording check comes after binding so the toast and close happen with
     * views in place; label text for note and favorite reflects the record's current state before
     * audio starts.
     */
    public final void initViews() {
        blockManager = new BlockListManager(CallPlayerActivityNew.this);
        cardNote = findViewById(R.id.iv_card_1);
        cardShare = findViewById(R.id.iv_card_3);
        cardDelete = findViewById(R.id.iv_card_4);
        cardContact = findViewById(R.id.iv_card_5);
        cardFavorite = findViewById(R.id.iv_card_6);
        cardDetails = findViewById(R.id.iv_card_deatils);

        textNote = findViewById(R.id.iv_card_1_record);
        textCard2 = findViewById(R.id.iv_card_2_record);
        textShare = findViewById(R.id.iv_card_3_record);
        textDelete = findViewById(R.id.iv_card_4_record);
        textContact = findViewById(R.id.iv_card_5_record);
        textFavorite = findViewById(R.id.iv_card_6_record);
        textBlock = findViewById(R.id.iv_card_7_record);

        // When the block feature is hidden, both the block label and the add-contact card are
        // removed; onPrepared applies the same rule again for the contact card.
        if (FileUtils.isBlockFeatureHidden()) {
            textBlock.setVisibility(View.GONE);
            cardContact.setVisibility(View.GONE);
        } else {
            textBlock.setVisibility(View.VISIBLE);
            cardContact.setVisibility(View.VISIBLE);

        }


        cardDetails.setOnClickListener(this);
        cardFavorite.setOnClickListener(this);
        cardContact.setOnClickListener(this);
        cardDelete.setOnClickListener(this);
        cardShare.setOnClickListener(this);
        cardNote.setOnClickListener(this);


        textNote.setOnClickListener(this);

        textShare.setOnClickListener(this);

        textDelete.setOnClickListener(this);

        textContact.setOnClickListener(this);

        textFavorite.setOnClickListener(this);
        textBlock.setOnClickListener(this);

        appNameView = (TextView) findViewById(R.id.appname);
        dateTimeView = (TextView) findViewById(R.id.datatime);
        currentDurationView = (TextView) findViewById(R.id.currentDuration);


        totalDurationView = (TextView) findViewById(R.id.totalDuration);

        appIcon = (ImageView) findViewById(R.id.appicon);
        appIconDefault = (ImageView) findViewById(R.id.appicondefault);
        seekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.bg_audio_play));

        playPauseLayout = (RelativeLayout) findViewById(R.id.playpause);

        if (recording == null) {
            Toast.makeText(this, getResources().getString(R.string.error_in_file), Toast.LENGTH_LONG).show();
            closePlayer();
            return;
        }
        // A non-empty note shows "edit", an empty or null note shows "add"; onActivityResult
        // applies the same rule after the note screen returns.
        if (!(recording.note == null || recording.note.length() <= 0)) {
            textNote.setText(getResources().getString(R.string.edit));
        } else {
            textNote.setText(getResources().getString(R.string.add));
        }
        if (recording.favorite) {
            textFavorite.setText(getResources().getString(R.string.remove));
        } else {
            textFavorite.setText(getResources().getString(R.string.add));
        }
        startPlayback();

    }


    /**
     * Both hold milliseconds, matching the seek bar, whose maximum is set to the duration in
     * onPrepared.
     */
    public int currentPosition = 0;
    public int duration = 0;
    public final Handler uiHandler = new Handler();
    /**
     * Reposts itself every 100 ms while a player exists and refreshes the elapsed time and seek
     * bar; it stops when player is null or when a call throws, because neither path reposts.
     * Worked example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (player != null) {
                    currentPosition = player.getCurrentPosition();
                    String timeForCurrentDuration = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                            TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
                    );

                    currentDurationView.setText(timeForCurrentDuration);
                    seekBar.setProgress(currentPosition);
                    // progressHandler is created in onPrepared, which also makes the first post,
                    // so this loop never runs before preparation.
                    progressHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Runs both for the system back key and for closePlayer. The preference flag records that a
     * notification-started playback was left, and needsReload makes the list refresh when favorite
     * or contact state may have changed.
     */
    @Override
        public void onBackPressed() {
            super.onBackPressed();
            if (fromNotification) {
                Prefs.putBoolean(this, "_from_notification_play", true);
            }
            if (favoriteToggled || contactAdded) {
                RecordingListFragment.needsReload = true;
            }
            finish();
        }
        public boolean fromCallDorado2 = false;

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {

            // The call item exists only below API level 28; on newer systems calling is reached by
            // tapping the name shown in onPrepared.
            if (Build.VERSION.SDK_INT < 28) {
                getMenuInflater().inflate(R.menu.activity_call_player_new, menu);

            }

            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // The toolbar up arrow releases the player before leaving, the same as the other
                // exit paths.
                case android.R.id.home:
                    closePlayer();
                    return true;
                case R.id.menu_call:
                    callNumber();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }


    /**
     * Each listed permission is checked for this process and uid; the first one missing triggers a
     * request with code 100 and returns, and a grant there calls this method again. Once granted,
     * ACTION_CALL dials the recording's number straight away through a tel: URI.
     */
    public final void callNumber() {
        if (recording == null) {
            return;
        }
        for (String aPermission : callPermissions) {
            int callPermission = checkPermission(aPermission, Process.myPid(), Process.myUid());
            if (callPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(callPermissions, 100);
                return;
            }
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + recording.number));
        startActivity(callIntent);
    }

    @Override
    public void onClick(final View v) {
        // Every action appears twice, once for its card and once for its label; the details card
        // and the block label both lead to toggleBlock.
        switch (v.getId()) {
            case R.id.iv_card_3_record:
                shareRecording();
                break;
            case R.id.iv_card_3:
                shareRecording();
                break;
            case R.id.iv_card_1_record:
                AnalyticsKt.logEventFull(this, "PARAM_FILE_NOTE", "CALL_PLAYER_ADD_NOTE", "AN_CL_NEW_ADD_NOTE");
                openAddNote();
                break;
            case R.id.iv_card_1:
                AnalyticsKt.logEventFull(this, "PARAM_FILE_NOTE", "CALL_PLAYER_ADD_NOTE", "AN_CL_NEW_ADD_NOTE");
                openAddNote();
                break;

            case R.id.iv_card_4_record:
                showDeleteDialog();
                break;
            case R.id.iv_card_4:
                showDeleteDialog();
                break;


            case R.id.iv_card_5_record:
                AnalyticsKt.logEventFull(this, "Call_Player_New_Add_Contact", "CALL_PLAYER_ADD_CONTACT", "AN_CL_NEW_ADD_CONTACT");
                addContact();
                break;
            case R.id.iv_card_5:
                AnalyticsKt.logEventFull(this, "Call_Player_New_Add_Contact", "CALL_PLAYER_ADD_CONTACT", "AN_CL_NEW_ADD_CONTACT");
                addContact();
                break;


            case R.id.iv_card_6_record:
                AnalyticsKt.logEventFull(this, "Recording_Fragments_Fovrite", "CALL_PLAYER_FAVORITE", "AN_CL_NEW_CLICK_ON_FAV");
                toggleFavorite(v);
                break;

            case R.id.iv_card_6:
                AnalyticsKt.logEventFull(this, "Recording_Fragments_Fovrite", "CALL_PLAYER_FAVORITE", "AN_CL_NEW_CLICK_ON_FAV");
                toggleFavorite(v);
                break;
            case R.id.iv_card_deatils:
                toggleBlock();
                break;
            case R.id.iv_card_7_record:
                toggleBlock();
                break;


                default:
                break;
        }
    }

        /**
         * Rewinding to 0 and pausing means a replay starts from the beginning. The selected button
         * state stands for paused, and the replay screen answers on request 200, where RESULT_OK
         * restarts playback.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (player != null) {
                player.seekTo(0);
                player.pause();
            }
            playButton.setSelected(true);
            startActivityForResult(new Intent(this, CallCompleteReplayActivity.class), 200);
        }

        /**
         * The release is wrapped in a try so a failing player still lets the screen close; leaving
         * through onBackPressed applies the notification and reload flags.
         */
        public final void closePlayer() {
            try {
                if (player != null) {
                    player.stopAndRelease();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            onBackPressed();
        }



    /**
     * Holds the activity only weakly so a slow contact photo lookup on a pool thread does not keep
     * a closed screen in memory; the result is applied on the main thread in onPostExecute.
     */
    public static class ContactImageTask extends AsyncTask<String, Void, Bitmap> {
        public final WeakReference<CallPlayerActivityNew> activityRef;

        public ContactImageTask(WeakReference<CallPlayerActivityNew> activity) {
            this.activityRef = activity;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            // The number to look up is the first and only argument passed by onPrepared.
            return ContactPhotos.loadContactPhotoByNumber(this.activityRef.get(), strings[0]);
        }

        @Override
        public void onPostExecute(Bitmap image) {
            CallPlayerActivityNew activity = this.activityRef.get();
            // Nothing is shown once the player has been closed and collected.
            if (activity == null) return;
            if (image != null) {
                activity.showContactImage(image);
            } else {
                activity.showContactPlaceholder();
            }
        }
    }

    /**
     * A real photo goes into the default image view and the letter avatar is hidden.
     */
    public final void showContactImage(Bitmap contactImage) {
        appIconDefault.setImageBitmap(contactImage);
        appIcon.setVisibility(View.GONE);
    }

    /**
     * The generic image shows only when there is no contact name; the letter avatar from the
     * record is always shown, so named contacts see just their initial.
     */
    public final void showContactPlaceholder() {
        if (!TextUtils.isEmpty(recording.contactName)) {
            appIconDefault.setVisibility(View.GONE);
        } else {
            appIconDefault.setVisibility(View.VISIBLE);
        }
        appIconDefault.setImageResource(R.drawable.ic_image_timer_auto_large);
        appIcon.setImageDrawable(recording.avatar);
        appIcon.setVisibility(View.VISIBLE);
    }


    /**
     * The toolbar title falls back to the number when no contact name is known. Any existing
     * player is released first so only one wrapper holds the file. The wrapper reports back
     * through this activity's prepared, info, error and completion callbacks; an IOException while
     * opening shows the no-media message and closes.
     */
    public final void startPlayback() {

        String title = TextUtils.isEmpty(recording.contactName) ? recording.number : recording.contactName;
        toolbar.setTitle(title);
        if (player != null) {
            player.stopAndRelease();
            player = null;
        }
        try {
            player = new MediaPlayerWrapper(this, recording.file.toString(), this);
        } catch (IOException e) {
            Log.e("CallRecorder", "Test playNow66666....", e.fillInStackTrace());
            Toast.makeText(this, getResources().getString(R.string.no_media), Toast.LENGTH_LONG).show();
            closePlayer();
        }
    }


    /**
     * Audio starts before the UI is filled, so playback begins as soon as the file is ready. The
     * contact card is hidden when the number already has a name or the block feature is hidden.
     * Block label text depends on the current block list entry for the number.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();

        boolean hasContact = !TextUtils.isEmpty(recording.contactName);
            if (hasContact || FileUtils.isBlockFeatureHidden()) {
                cardContact.setVisibility(View.GONE);
            } else {
                cardContact.setVisibility(View.VISIBLE);
            }

        String dataToShow = TextUtils.isEmpty(recording.contactName) ? recording.number : recording.contactName;
        if (recording.favorite) {
            textFavorite.setText(getResources().getString(R.string.remove));
        } else {
            textFavorite.setText(getResources().getString(R.string.add));
        }
        if (BlockListManager.isBlocked(recording.number, blockManager)) {

            textBlock.setText(getResources().getString(R.string.unblock));
        } else {
            textBlock.setText(getResources().getString(R.string.block));

        }
        appNameView.setText(dataToShow);
        String timeValue = recording.dateText + " | " + recording.time;
        dateTimeView.setText(timeValue);
        // The note is reloaded from storage for this file path, replacing the empty note set on
        // the notification path.
        recording.note = FileUtils.readNote(recording.file.getAbsolutePath());
        appNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber();
            }
        });

        duration = player.getDuration();
        currentPosition = player.getCurrentPosition();
        // Same minute and second split as in progressUpdater, for example 61000 ms becomes
        // "01:01".
        String timeForTotalDuration = String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        totalDurationView.setText(timeForTotalDuration);
        String timeForCurrentDuration = String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
        );
        currentDurationView.setText(timeForCurrentDuration);
        // Using the duration in milliseconds as the maximum lets the seek bar progress and player
        // positions share one scale.
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);
        // Created here rather than at construction so the first update starts 200 ms after
        // preparation; progressUpdater reposts on this same handler.
        progressHandler = new Handler();
        progressHandler.postDelayed(progressUpdater, 200);
        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live playing state, so a tap while audio plays pauses it and a tap
                // while paused resumes it.
                setPlaying(player.isPlaying());
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means paused, so !selected is true while playing and the tap
                // pauses; while paused it is false and the tap starts playback.
                setPlaying(!v.isSelected());
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek; progress set by progressUpdater arrives with fromUser
                // false, so polling never feeds back into a seek.
                if (fromUser) {
                    player.seekTo(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // setupAds can pause playback that onPrepared just started, and the photo lookup runs last
        // so it does not delay the player controls.
        setupAds();
        final WeakReference<CallPlayerActivityNew> ref = new WeakReference<>(this);
        new ContactImageTask(ref).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recording.number);

    }



    /**
     * The full-screen ad depends on how the screen was opened, and playback is paused while it
     * shows. Banner and native ads go into the two containers when ads may be shown; otherwise
     * both containers are hidden.
     */
    public final void setupAds() {
        if (shouldShowAds()) {

            if (fromNotification) {
                AdManager.getInstance().showNotificationAd(this);
            } else {
                AdManager.getInstance().showFullAds(this, false);
            }
            if (player != null && player.isPlaying()) {
                playButton.setSelected(true);
                player.pause();
            }
            adsBannerTop = findViewById(R.id.adsbanner);
            adsBannerBottom = findViewById(R.id.adsbanner_1);
            if (AdsHelper.canShowAds(this)) {
                if (adsBannerTop != null) {
                    loadBanner(adsBannerTop);
                    // The native view is added to the bottom container only when the top container
                    // was found in the layout.
                    adsBannerBottom.addView(getNativeView());
                }
            } else {
                adsBannerTop.setVisibility(View.GONE);
                adsBannerBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from onPause only when shouldShowAds is true; empty here.
     */
    public void onPauseHook() {

    }

    /**
     * Called from onResume only when shouldShowAds is true; empty here.
     */
    public void onResumeHook() {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any playback error shows the no-media message and closes. Returning true tells
        // MediaPlayer the error is handled, so onCompletion is not called for it.
        Log.e("CallRecorder", "Test playNow77777... " + what + " extra " + extra);

        Toast.makeText(this, getResources().getString(R.string.no_media), Toast.LENGTH_LONG).show();
        closePlayer();
        return true;
    }
    @Override
    public void onDestroy() {
        // Releases the player and clears the field so later callbacks find null and skip their
        // player calls.
        if (player != null) {
            player.stopAndRelease();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing whenever the screen leaves the foreground keeps audio from running behind other
        // apps; the button is set to its paused state to match, and any failure is ignored.
        try {
            if (player != null) {
                playButton.setSelected(true);
                player.pause();
            }
        } catch (Exception e) {

        }
        if (shouldShowAds()) {
            onPauseHook();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldShowAds()) {
            onResumeHook();
        }

    }

    /**
     * The argument is whether audio is currently playing: true pauses and marks the button
     * selected, false starts and unselects it. With no player the call does nothing.
     */
    public final void setPlaying(boolean playing) {
        if (player == null) {
            return;
        }
        if (playing) {
            playButton.setSelected(true);
            player.pause();


        } else {
            playButton.setSelected(false);

            player.start();
        }
    }




    /**
     * The flag flips on every tap, even when the change fails. FileUtils.setFavorite reports
     * success; on failure the label keeps its old text and only a failure message is shown.
     */
    public final void toggleFavorite(View view) {
        if (!favoriteToggled) {
            favoriteToggled = true;
        } else {
            favoriteToggled = false;
        }
        if (recording.favorite) {
            AnalyticsKt.logEventFull(this, "Recording_Fragments_Fovrite", "FavoriteButtonNotSelected", "AN_Favorite_Button_not_Selected");
            boolean toggled = FileUtils.setFavorite(recording, false);
            if (toggled) {
                textFavorite.setText(getResources().getString(R.string.add));
                // The message is taken only when the view is valid, per showToastIfValid.
                showToastIfValid(view, view.getContext().getResources().getString(R.string.remove_fav_list));
            } else {
                showToastIfValid(view, getResources().getString(R.string.failed_fav_rename));
            }
            }
        else {
            AnalyticsKt.logEventFull(this, "Recording_Fragments_Fovrite", "FavoriteButtonSelected", "AN_Favorite_Button_Selected");
            boolean toggled = FileUtils.setFavorite(recording, true);
            if (toggled) {
                textFavorite.setText(getResources().getString(R.string.remove));
                showToastIfValid(view, view.getContext().getResources().getString(R.string.add_fav));

                } else {
                showToastIfValid(view, view.getContext().getResources().getString(R.string.failed_fav_rename));
            }
            }

    }

    /**
     * The contact app is asked to show or create a contact for the number, with creation forced;
     * the contactAdded flip lets onBackPressed mark the list for reload.
     */
    public final void openContactEditor()
    {
        if (!contactAdded) {
            contactAdded = true;
        } else {
            contactAdded = false;
        }
        Intent contactAdder = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + recording.number));
        contactAdder.putExtra("com.android.contacts.action.FORCE_CREATE", true);
        startActivity(contactAdder);
        showExitAdIfDue();
    }

    public final void shareRecording() {
        if (recording == null) {
            return;
        }
        // Does nothing when no recording is loaded.
        FileUtils.shareFile(this, recording.file);
    }

    /**
     * Sends the current path and note to the note screen under request 100, which onActivityResult
     * handles; activity results and permission results are separate channels, so callNumber's code
     * 100 does not collide.
     */
    public final void openAddNote() {
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("PARAM_FILE_PATH", recording.file.toString());
        intent.putExtra("value", recording.note);
        startActivityForResult(intent, 100);


    }

    /**
     * A note result may carry a different file path, which replaces recording.file so later
     * actions use the new file. It also marks the list for reload and updates the note label. A
     * replay result with RESULT_OK restarts playback from the rewound position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    RecordingListFragment.needsReload = true;
                    String path = data.getStringExtra("PARAM_FILE_PATH");
                    recording.file = new File(path);
                    recording.note = data.getStringExtra("value");
                    // Assumes the note screen always returns a "value" extra, even if it is empty.
                    if (recording.note.length() > 0) {
                        textNote.setText(getResources().getString(R.string.edit));
                    } else {
                        textNote.setText(getResources().getString(R.string.add));
                    }
                }
            }

        }
        if (requestCode == 200) {

            if (resultCode == RESULT_OK) {
                setPlaying(false);
            }

        }


    }

    /**
     * Yes button of the delete dialog: closes the dialog, then deletes.
     */
    private void confirmDelete(DialogInterface dialog, int i) {
        if (dialog != null) {
            dialog.dismiss();
        }
        deleteRecording();
    }
    /**
     * No button of the delete dialog: closes the dialog and resumes the playback that
     * showDeleteDialog paused.
     */
    private void resumeAfterCancel(DialogInterface dialog, int i) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (player != null) {
            setPlaying(false);
        }
    }
    /**
     * Work continues only if the file itself was deleted. The caller gets type "delete" and the
     * list position, the shared list drops the record, and a local broadcast asks listeners to
     * refresh. On failure the screen stays open with an error toast.
     */
    public final void deleteRecording() {
        if (recording == null) {
            return;
        }
        if (recording.file.delete()) {
            FileUtils.onRecordingDeleted(recording.file);
            Toast.makeText(this, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            // The result is set before closePlayer leaves, because the result is delivered when
            // the activity finishes.
            setResult(RESULT_OK, new Intent().putExtra("type", "delete").putExtra("pos", listPosition));
            closePlayer();
            AdSdkHelper.getInstance().remove(recording);
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("listRefresh", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else {
            Toast.makeText(this, getResources().getString(R.string.unable_deleted), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Opens the contact editor only when both contact permissions are held; otherwise it requests
     * them, and the result handler opens the editor after a grant.
     */
    public final void addContact() {
        if (hasContactPermissions()) {
            openContactEditor();
        } else {
            requestContactPermissions();
        }
    }
    public final boolean hasContactPermissions() {
        int writeContacts = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS);
        int readContacts = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
        // Both read and write access must be granted; one alone counts as not granted.
        return writeContacts == PackageManager.PERMISSION_GRANTED && readContacts == PackageManager.PERMISSION_GRANTED;
    }


    public final void requestContactPermissions() {
        final String[] wantedPermissions = new String[]{
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS
        };
        // Request code 8 is matched in onRequestPermissionsResult, which reads results in this
        // order: write first, then read.
        ActivityCompat.requestPermissions(this,
                wantedPermissions,
                8);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 retries the call. Code 8 opens the contact editor when both contact results are
        // granted; after a denial it explains and asks again only while the system still allows a
        // rationale, and otherwise does nothing.
        switch (requestCode) {
            case 100:
                // NOTE: assumes the first permission requested is CALL_PHONE
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callNumber();
                }
                break;
            case 8:
                if (grantResults.length > 0) {
                    boolean grantedWrite = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The second entry is read by position because the request lists exactly two
                    // permissions.
                    boolean grantedRead = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (grantedWrite && grantedRead) {
                        openContactEditor();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                                || shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            // show a permission rationale dialog
                            String message = getResources().getString(R.string.pindi_open_permission_msg);
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String[] wantedPermissions = new String[]{
                                            Manifest.permission.WRITE_CONTACTS,
                                            Manifest.permission.READ_CONTACTS
                                    };
                                    requestPermissions(wantedPermissions, 8);
                                }
                            };
                            showPermissionRationale(message, clickListener);
                        }
                    }
                }
                break;
        }
    }

    public final void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // Yes runs the caller's listener, here a new request, while NO finishes the whole player
        // screen.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Yes", listener)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create()
                .show();
    }
    /**
     * Playback is paused before asking, so audio does not run behind the dialog. Yes deletes and
     * No resumes. Back or an outside tap dismisses without either button, leaving playback paused.
     * The dialog is not shown when the activity is already finishing, and any show failure is only
     * logged.
     */
    public void showDeleteDialog() {
        if (player != null) {
            setPlaying(true);
        }
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage("" + getResources().getString(R.string.delete_item));
        builder.setCancelable(true);
        builder.setPositiveButton(
                getResources().getString(R.string.yes),
                (dialog, id) -> confirmDelete(dialog, id));

        builder.setNegativeButton(
                getResources().getString(R.string.no),
                (dialog, id) -> resumeAfterCancel(dialog, id));

        AlertDialog alert = builder.create();
        try {
            alert.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                alert.show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when the block feature is hidden; otherwise the current block list entry for
     * the number decides which dialog opens.
     */
    public final void toggleBlock() {
        if (!FileUtils.isBlockFeatureHidden()) {
            if (!BlockListManager.isBlocked(recording.number, blockManager)) {
                showBlockDialog();
            } else {
                showUnblockDialog();
            }
        }
    }
    /**
     * Yes looks up the entry by number and deletes it by id; if no entry is found the label stays
     * unchanged and the dialog just closes.
     */
    public void showUnblockDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.unblock_title));
        adb.setMessage(getResources().getString(R.string.unblock_msg));


        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialog != null) {
                    String number = recording.number;
                    BlockedContact blockedContact = blockManager.findByNumber(number);
                    if (blockedContact != null) {
                        blockManager.delete(blockedContact.getId());
                        showShortToast(getResources().getString(R.string.unblocked));

                        textBlock.setText(getResources().getString(R.string.block));
                    }
                    dialog.dismiss();
                }

            }
        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        adb.create().show();
    }

    /**
     * Yes adds an entry with the contact name, or "Unknown" when there is none, the number and the
     * current local time formatted as day/month/year hours:minutes:seconds. It then switches the
     * label to unblock.
     */
    public void showBlockDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.block_title));
        adb.setMessage(getResources().getString(R.string.block_msg));
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    // Add the number to the block list
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String dateTimeNow = sdf.format(cal.getTime());
                    String displayName = TextUtils.isEmpty(recording.contactName) ? "Unknown" : recording.contactName;
                    BlockedContact blockedContact = new BlockedContact(displayName, recording.number,
                            dateTimeNow);
                    blockManager.add(blockedContact);
                    textBlock.setText(getResources().getString(R.string.unblock));
                    showShortToast(getResources().getString(R.string.blocked));


                }
            }
        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
        adb.create().show();
    }

}
