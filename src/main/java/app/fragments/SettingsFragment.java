/*
 * Shows the call-recorder settings screen and saves each change to Prefs under string keys.
 * onCreate registers pathSelectReceiver for local "ACTION_SELECT_PATH" broadcasts, and onDestroy
 * unregisters it. onViewCreated binds the widgets and restores stored values, mostly while
 * listeners are detached, then attaches this fragment as the shared listener. onCheckedChanged,
 * onItemSelected and the SeekBar callbacks tell widgets apart by comparing view ids. A new folder
 * arriving by broadcast starts moveRecordings, which fills the shared recordingFiles list and
 * moves the files on an AsyncTask while progressDialog counts them.
 */
package app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdUtils;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.activities.ShowFragmentActivity;
import com.calldorado.Calldorado;

import app.analytics.AnalyticsKt;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.model.MainMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends BaseSectionFragment
        implements CompoundButton.OnCheckedChangeListener,
                   AdapterView.OnItemSelectedListener,
                   SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so it is shared by every instance. When it is true, onResume resets it and reloads
     * the selected and ignored contact summaries from Prefs; otherwise those texts keep what
     * onViewCreated set.
     */
    public static boolean contactsChanged = false;
    /**
     * Set in onViewCreated and read back through getRootView by the caller-id button handler.
     */
    public View rootView;
    /**
     * Null until showMoveProgress first runs; the move task then increments it once per file and
     * dismisses it when done.
     */
    public ProgressDialog progressDialog;
    public CompoundButton notificationSwitch;
    public CompoundButton passwordSwitch;
    public CompoundButton callRecordSwitch;
    public CompoundButton incomingToastSwitch;
    public CompoundButton noCallLimitSwitch;
    public CompoundButton outgoingToastSwitch;
    public CompoundButton showSoundFileSwitch;
    public CompoundButton volumeSwitch;
    public Spinner audioSourceSpinner;
    public Button audioFormatButton;
    public Button callDeleteButton;
    public SeekBar durationSeekBar;
    public TextView durationText;
    public TextView recordingPathText;
    public TextView hiddenFileText;
    public TextView recordingDescText;
    public TextView selectedContactsText;
    public TextView ignoredContactsText;
    public Button changePasswordButton;
    public Button upgradeButton, callerIdButton, backupButton;
    public View hideIconLayout, premiumLayout;
    public RelativeLayout recordingPathLayout;
    public LinearLayout recordAllLayout;
    public LinearLayout recordSelectedLayout;
    public LinearLayout recordNonSelectedLayout;
    public RadioButton recordAllRadio;
    public RadioButton recordSelectedRadio;
    public RadioButton recordNonSelectedRadio;
    public CardView backHistoryLayout;
    public LinearLayout bannerTopLayout;
    /**
     * Reads the folder from the "path" extra and does nothing until the view exists, since
     * recordingPathText is bound in onViewCreated. An unwritable folder only shows a message and
     * leaves PREF_RECORDING_PATH unchanged.
     */
    public BroadcastReceiver pathSelectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String recordPath = intent.getStringExtra("path");
            if (recordingPathText != null) {
                File folder = new File(recordPath);
                boolean success = folder.canWrite();
                if (success) {
                    recordingPathText.setText(recordPath);
                    // Before the path changes: a hidden folder turns the sound-file switch off,
                    // which hides the old folder that moveRecordings then lists.
                    updateHiddenState(folder, true);
                    // Read before the put below, so moveRecordings receives the folder the files
                    // are still in rather than the new one.
                    String oldPath = Prefs.getString2(getContext(), "PREF_RECORDING_PATH");
                    Prefs.putString(getContext(), "PREF_RECORDING_PATH", recordPath);

                    // The hidden or visible folder name it uses comes from PREF_SHOW_SOUND_FILE as
                    // left by updateHiddenState above.
                    moveRecordings(oldPath, recordPath);
                } else {
                    FileUtils.showMessage(recordingPathText, getResources().getString(R.string.cannot_write));
                }
            }
        }
    };
    /**
     * Filled on the main thread by moveRecordings and then read by the background task, so it must
     * not change while a move runs.
     */
    public List<File> recordingFiles = new ArrayList();
    /**
     * The chosen index is stored as the button's tag, so the next dialog preselects it, and is
     * saved under the pref matching the button's id. For example, picking index 2 in the delete
     * dialog shows choices[2] and stores PREF_RECORD_DELETE = 2; a button matching neither id only
     * updates its tag and text.
     */
    private void saveChoice(Button button, String[] choices, DialogInterface dialog, int which) {
        dialog.cancel();
        button.setTag(which);
        button.setText(choices[which]);
        if (button.getId() == callDeleteButton.getId()) {
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", which);
        } else if (button.getId() == audioFormatButton.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_FORMAT", which);
        }

    }

    /**
     * The section number goes into the arguments; onViewCreated shows the banner only when it is
     * 0.
     */
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compares the mode string: "5" hides the caller-id card, "6" shows it, and any other value
     * leaves its visibility alone. Every exception is swallowed, so a null mode or a missing card
     * changes nothing.
     */
    public void updateCallerIdVisibility(View rootView) {
        try {

            if (AdUtils.callerIdMode.equals("5")) {
                ((CardView) rootView.findViewById(R.id.callerid_layout)).setVisibility(View.GONE);

            }
            if (AdUtils.callerIdMode.equals("6")) {
                ((CardView) rootView.findViewById(R.id.callerid_layout)).setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
        }
    }

    /**
     * The source folder is "Recordings" when PREF_SHOW_SOUND_FILE is true and ".Recordings" when
     * it is false or unset. The same name is appended to newPath for the target, so the files keep
     * their hidden or visible placement.
     */
    public final void moveRecordings(String oldPath, String newPath) {
        recordingFiles.clear();
        boolean hideFolder = !Prefs.getBoolean2(getContext(),
                "PREF_SHOW_SOUND_FILE", false);
        String folderName =
                (hideFolder ? "." : "") + "Recordings";

        try {
            // listFiles returns null when the folder is missing, which makes this line throw; the
            // catch logs the error and the list stays empty.
            recordingFiles.addAll(Arrays.asList(new File(oldPath + File.separator + folderName).listFiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With nothing to move, the method returns before any dialog or task is created.
        if (recordingFiles.size() <= 0)
            return;
        showMoveProgress(newPath);
        AsyncTask<String, Integer, String> moveTask = new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                if (recordingFiles.size() > 0) {
                    String path = params[0];

                    // Move all files into the new directory, copying where a rename fails
                    File targetDir = new File(path);
                    // Creates the target folder and any missing parents before the first file is
                    // placed in it.
                    targetDir.mkdirs();
                    File target;
                    int i = 0;
                    for (File file : recordingFiles) {
                        target = new File(path + File.separator + file.getName());
                        // renameTo returns false when it cannot move the file in place, for
                        // example across storage volumes; the file is then copied with
                        // FileUtils.copyFile.
                        if (!file.renameTo(target)) {
                            FileUtils.copyFile(file, target);
                        }
                        i++;
                        // The count passed here is not read; onProgressUpdate adds 1 per call.
                        // With 3 files the dialog's max is 3 and three calls fill it.
                        publishProgress(i);
                        try {
                            // Adds a 10 ms pause after every file, so 100 files take at least one
                            // second.
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            public void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    // Runs on the main thread after the loop. Any exception from dismiss,
                    // including a null dialog, is ignored.
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            public void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        // The single parameter is the full target folder, read as params[0]. The thread-pool
        // executor lets this task run alongside other AsyncTasks instead of queuing behind them.
        moveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPath + File.separator + folderName);
    }

    /**
     * Opens ShowFragmentActivity on the backup section and passes the flag as "NOTI".
     * onViewCreated passes true when the host intent asks for backup; the two backup buttons pass
     * false.
     */
    public final void openBackupActivity(boolean noti) {
        Intent intent = new Intent(getContext(), ShowFragmentActivity.class);
        intent.putExtra("type", MainMenuItem.BACKUP.name());
        intent.putExtra("NOTI", noti);
        startActivity(intent);
    }

    /**
     * The bar's max equals the number of listed files, matching one increment per moved file. The
     * dialog cannot be cancelled by back or by touching outside, so it stays up until
     * onPostExecute dismisses it.
     */
    public void showMoveProgress(String path) {
        int count;
        count = recordingFiles.size();
        if (count > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving) + " " + path);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setMax(count);
            progressDialog.show();

        }
    }

    /**
     * For a hidden folder the sound-file switch is disabled and unchecked. Unchecking fires
     * onCheckedChanged only when the switch was checked and its listener is attached; that branch
     * then writes PREF_SHOW_SOUND_FILE = false and renames the folders under the path stored at
     * that moment. A visible folder only re-enables the switch and keeps its checked state.
     */
    public final void updateHiddenState(File path, boolean showToast) {
        if (path.isHidden()) {
            showSoundFileSwitch.setEnabled(false);
            showSoundFileSwitch.setChecked(false);
            hiddenFileText.setVisibility(View.VISIBLE);
            if (showToast)
                FileUtils.showMessage(recordingPathText, getResources().getString(R.string.hidden_folder));

        } else {
            showSoundFileSwitch.setEnabled(true);
            hiddenFileText.setVisibility(View.GONE);
        }
    }

    public final void showOptionsDialog(Button view, String title, int items) {
        // The tag must be an Integer set in onViewCreated, because it is unboxed here and used as
        // the preselected item.
        int selectedValue = (Integer) view.getTag();
        final FragmentActivity activity = getActivity();
        String[] choices = getResources().getStringArray(items);
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.recording_select_dialog_singlechoice, choices);
        (new AlertDialog.Builder(activity)).setTitle(title).setSingleChoiceItems(adapter, selectedValue, (dialog, which) -> {
            saveChoice(view, choices, dialog, which);
        }).setView(getNativeView()).create().show();
    }

    /**
     * Has only a positive button, which calls openPremium; dismissing the dialog in any other way
     * does nothing.
     */
    public final void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.upgrade_msg);
        builder.setPositiveButton(R.string.download_now, (dialog, which) -> {
            openPremium();
        });
        builder.create().show();
    }

    public void showBanner() {

        // Offline, the banner area keeps its layout state and the remove-ads link gets no click
        // handler.
        if (!isConnected()) return;
        View rootView = getView();
        bannerTopLayout = (LinearLayout) rootView.findViewById(R.id.bannertop);
        LinearLayout nativeads2 = (LinearLayout) rootView.findViewById(R.id.bannernativeads2);
        LinearLayout nativeads3 = (LinearLayout) rootView.findViewById(R.id.bannernativeads3);
        TextView mActionRemoveAds = (TextView) rootView.findViewById(R.id.new_action_removeads);
        bannerTopLayout.setVisibility(View.VISIBLE);
        try {
            // Existing children are cleared before the native ad view is added, so repeated calls do
            // not stack ads.
            bannerTopLayout.removeAllViews();
        } catch (Exception e) {
        }

        // getNativeView is inherited; the same kind of view also fills the options dialog in
        // showOptionsDialog.
        bannerTopLayout.addView(getNativeView());
        mActionRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPremium();
            }
        });
        // The other two native ad containers are emptied, so only the top banner carries an ad.
        nativeads2.removeAllViews();
        nativeads3.removeAllViews();

    }

    /**
     * Reloads the switch from PREF_RECORD_CALLS, defaulting to true. If the state changes, the
     * attached listener logs the matching analytics event and writes the same value back.
     */
    public void refreshRecordSwitch() {
        if (callRecordSwitch != null) {
            callRecordSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_RECORD_CALLS", true));
        }
    }

    /**
     * Ids are compared in a fixed order and the first match wins. Every widget field is read here,
     * so this must only run after onViewCreated has bound them.
     */
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (view.getId() == notificationSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_NOTIFICATION", isChecked);
        } else if (view.getId() == passwordSwitch.getId()) {

            if (isChecked) {
                AnalyticsKt.logEventFull(getContext(),
                        "Setting_Page_Password_Protection_switch",
                        "SettingPagePasswordProtectionSelected",
                        "AN_Password_Protection_Switch_Enable");
                // While connected, enabling shows the upgrade dialog instead. The switch is reset
                // with the listener detached, because going through the unchecked branch would log
                // a disable event and clear the saved password.
                if (isConnected()) {
                    showUpgradeDialog();
                    passwordSwitch.setOnCheckedChangeListener(null);
                    passwordSwitch.setChecked(false);
                    passwordSwitch.setOnCheckedChangeListener(this);
                    return;
                }
                String password = Prefs.getStringOr(getContext(), "PREF_SAVE_PASSWORD", "");
                // Without a saved password the switch is reset with the listener attached, so the
                // unchecked branch runs first and hides the change-password button. The user is
                // then sent to set a password, and onResume checks the switch once one is stored.
                if (TextUtils.isEmpty(password)) {
                    passwordSwitch.setChecked(false);
                    startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                    showExitAdIfDue();
                    Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                    return;
                } else {
                    changePasswordButton.setVisibility(View.VISIBLE);
                }
                // Reached only when a password is already saved and the device is not connected.
                Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", true);

            } else {
                AnalyticsKt.logEventFull(getContext(),
                        "Setting_Page_Password_Protection_switch",
                        "SettingPagePasswordProtectionDisable",
                        "AN_Password_Protection_Switch_Disable");

                Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                changePasswordButton.setVisibility(View.GONE);

                // Disabling clears the stored password, so onResume will show the switch unchecked
                // and the user must set a new password to enable it again.
                Prefs.putText(getContext(), "PREF_SAVE_PASSWORD", "");
            }
        } else if (view.getId() == callRecordSwitch.getId()) {
            if (isChecked) {
                AnalyticsKt.logEventFull(getContext(),
                        "Setting_Page_Call_Recording",
                        "CallRecordingOn",
                        "AN_CallRecordingSwitch_On");
            } else {
                AnalyticsKt.logEventFull(getContext(),
                        "Setting_Page_Call_Recording",
                        "CallRecordingOff",
                        "AN_CallRecordingSwitch_Off");
            }
            Prefs.putBoolean(getContext(), "PREF_RECORD_CALLS", isChecked);
        } else if (view.getId() == noCallLimitSwitch.getId()) {
            if (isChecked) {
                AnalyticsKt.logEventFull(getActivity(), "Setting_Page_NO_Limit", "NoLimitOn", "AN_NOLimitSwitch_ON");
            } else {
                AnalyticsKt.logEventFull(getActivity(), "Setting_Page_NO_Limit", "NoLimitOff", "AN_NoLimitSwitch_Off");
            }

            Prefs.putBoolean(getContext(), "PREF_NO_CALL_LIMIT", isChecked);
            // A call limit applies only while no-limit is off, so the duration bar is editable
            // only in that state.
            durationSeekBar.setEnabled(!isChecked);
        } else if (view.getId() == volumeSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", isChecked);
        } else if (view.getId() == incomingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", isChecked);
        } else if (view.getId() == outgoingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", isChecked);
        } else if (view.getId() == showSoundFileSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_SOUND_FILE", isChecked);

            // The value is read back right after being written, so showSoundFile equals isChecked.
            // Checked renames ".Recordings" to "Recordings", and unchecked does the reverse. Files
            // are only scanned when the rename succeeds.
            boolean showSoundFile = Prefs.getBoolean2(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String path = Prefs.getString2(getContext(), "PREF_RECORDING_PATH");
            // With showSoundFile true, the old folder is ".Recordings" and the new one is
            // "Recordings"; with false, the names swap.
            String oldFolder =
                    (showSoundFile ? "." : "") + "Recordings";

            String newFolder =
                    (!showSoundFile ? "." : "") + "Recordings";


            File mOldFolder = new File(path + File.separator + oldFolder);
            File mNewFolder = new File(path + File.separator + newFolder);
            if (mOldFolder.renameTo(mNewFolder))
                FileUtils.scanMediaFiles(getContext(), mNewFolder.list());
        } else if (view.getId() == recordAllRadio.getId()) {
            // The three radios form a group by hand: checking one stores 0, 1 or 2 in
            // PREF_CONTACT_RECORD_ID and unchecks the other two. The unchecks arrive here with
            // isChecked false and are ignored, so each choice writes the pref once.
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                recordSelectedRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);
                recordingDescText.setText(getString(R.string.call_recording_msg));
            }
        } else if (view.getId() == recordSelectedRadio.getId()) {
            if (isChecked) {
                recordingDescText.setText(getString(R.string.selected_recording));
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                recordAllRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);
            }
        } else if (view.getId() == recordNonSelectedRadio.getId()) {
            if (isChecked) {
                // This branch leaves recordingDescText unchanged, so it keeps the text of the
                // previously chosen mode.
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                recordAllRadio.setChecked(false);
                recordSelectedRadio.setChecked(false);
            }
        }

    }

    /**
     * Registered on the activity's LocalBroadcastManager, so the fragment must be attached here;
     * onDestroy removes the same receiver object.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SELECT_PATH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.pathSelectReceiver, filter);
    }

    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.pathSelectReceiver);
    }

    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // The spinner position is stored as is, and onViewCreated restores it with setSelection at
        // the same index.
        if (adapter.getId() == audioSourceSpinner.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_SOURCE", position);
        }

    }

    public void onNothingSelected(AdapterView<?> adapter) {
    }

    /**
     * Progress 0 is raised to 1, and setProgress(1) calls this method again with 1, so the text
     * never reads 0. Dragging to 0 shows "1" followed by the singular min string, and 45 shows
     * "45" with the plural.
     */
    public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
        if (progress == 0) {
            progress = 1;
            view.setProgress(progress);
        }

        this.durationText.setText(progress + " " + (progress == 1 ? getResources().getString(R.string.min) : getResources().getString(R.string.mins)));
    }

    public void onStartTrackingTouch(SeekBar view) {
    }

    public void onStopTrackingTouch(SeekBar view) {
        // Saved only when a touch ends, so dragging writes the pref once and a 0 already raised to
        // 1 is stored as 1.
        Prefs.putInt(getContext(), "PREF_RECORD_DURATION", view.getProgress());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch follows whether a password is stored. Its listener is attached by now, so a
        // state change here also runs onCheckedChanged.
        if (passwordSwitch != null) {
            String password = Prefs.getStringOr(getContext(), "PREF_SAVE_PASSWORD", "");
            passwordSwitch.setChecked(!TextUtils.isEmpty(password));
        }
        if (contactsChanged) {
            contactsChanged = false;
            // Both texts fall back to "0 " plus the message string when no summary has been saved
            // yet.
            if (selectedContactsText != null) {
                String text = Prefs.getStringOr(getContext(), "PREF_SELECTED_CONTACT_TXT",
                        ("0 " + getResources().getString(R.string.selected_contacts_msg))
                );
                selectedContactsText.setText(text);
            }
            if (ignoredContactsText != null) {
                String text = Prefs.getStringOr(getContext(), "PREF_IGNORED_CONTACT_TXT",
                        ("0 " + getResources().getString(R.string.ignore_contacts_msg)));
                ignoredContactsText.setText(text);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backHistoryLayout = view.findViewById(R.id.back_history_layout);
        changePasswordButton = (Button) view.findViewById(R.id.btn_change_password);
        upgradeButton = (Button) view.findViewById(R.id.btn_upgrade_now);
        hideIconLayout = view.findViewById(R.id.rl_hide_icon);
        premiumLayout = view.findViewById(R.id.cv_premium_layout);
        // The premium card is only ever made visible here; offline, it keeps the visibility set in
        // the layout.
        if (isConnected()) premiumLayout.setVisibility(View.VISIBLE);
        hideIconLayout.setVisibility(View.GONE);
        rootView = view;
        callerIdButton = (Button) view.findViewById(R.id.btn_caller_id);
        backupButton = (Button) view.findViewById(R.id.btn_backup_id);
        notificationSwitch = view.findViewById(R.id.sw_shownotification);
        passwordSwitch = view.findViewById(R.id.sw_password);
        callRecordSwitch = view.findViewById(R.id.sw_callrecord);
        noCallLimitSwitch = view.findViewById(R.id.sw_no_call_limit);
        incomingToastSwitch = view.findViewById(R.id.sw_incoming);
        outgoingToastSwitch = view.findViewById(R.id.sw_outgoing);
        showSoundFileSwitch = view.findViewById(R.id.sw_show_sound_file);
        volumeSwitch = view.findViewById(R.id.sw_volume);
        audioSourceSpinner = view.findViewById(R.id.sp_audio_source);
        audioFormatButton = view.findViewById(R.id.sp_audio_format);
        callDeleteButton = view.findViewById(R.id.sp_call_delete);
        durationSeekBar = (SeekBar) view.findViewById(R.id.sb_max_value);
        durationText = (TextView) view.findViewById(R.id.tv_record_durcation);
        recordingPathText = (TextView) view.findViewById(R.id.tv_recording_path);
        hiddenFileText = (TextView) view.findViewById(R.id.tv_hidden_file);
        selectedContactsText = (TextView) view.findViewById(R.id.tv_selected);
        ignoredContactsText = (TextView) view.findViewById(R.id.tv_non_selected);
        recordingDescText = view.findViewById(R.id.tv_recording_desc);
        recordingPathText.setText(Prefs.getString2(getContext(), "PREF_RECORDING_PATH"));
        recordingPathLayout = view.findViewById(R.id.ll_recording_path);
        recordAllLayout = view.findViewById(R.id.ll_record_all);
        recordSelectedLayout = view.findViewById(R.id.ll_record_selected);
        recordNonSelectedLayout = view.findViewById(R.id.ll_record_non_selected);
        recordAllRadio = view.findViewById(R.id.rbtn_record_all);
        recordSelectedRadio = view.findViewById(R.id.rbtn_record_selected);
        recordNonSelectedRadio = view.findViewById(R.id.rbtn_record_non_selected);

        String selected = Prefs.getStringOr(getContext(), "PREF_SELECTED_CONTACT_TXT",
                "0 " + getResources().getString(R.string.selected_contacts_msg));
        selectedContactsText.setText(selected);
        String ignored = Prefs.getStringOr(getContext(), "PREF_IGNORED_CONTACT_TXT",
                "0 " + getResources().getString(R.string.ignore_contacts_msg));
        ignoredContactsText.setText(ignored);
        // Detached while max and progress are set, so restoring a value does not run
        // onProgressChanged; the label is written directly just above.
        durationSeekBar.setOnSeekBarChangeListener(null);
        // The bar ranges 0–60, and onProgressChanged keeps user values at 1 or more; the stored
        // default is 30.
        durationSeekBar.setMax(60);
        int progress = Prefs.getInt2(getContext(), "PREF_RECORD_DURATION", 30);

        durationText.setText(progress + " " +
                getResources().getString(progress == 1 ?
                        R.string.min : R.string.mins)
        );
        durationSeekBar.setProgress(progress);
        durationSeekBar.setOnSeekBarChangeListener(this);
        audioSourceSpinner.setOnItemSelectedListener(null);
        audioFormatButton.setOnClickListener((clicked) -> {
            onAudioFormatClick(clicked);
        });
        callDeleteButton.setOnClickListener((clicked) -> {
            onCallDeleteClick(clicked);
        });
        // These listeners are detached so restoring stored states neither writes Prefs back nor
        // logs analytics events.
        notificationSwitch.setOnCheckedChangeListener(null);
        passwordSwitch.setOnCheckedChangeListener(null);
        callRecordSwitch.setOnCheckedChangeListener(null);
        incomingToastSwitch.setOnCheckedChangeListener(null);
        outgoingToastSwitch.setOnCheckedChangeListener(null);
        showSoundFileSwitch.setOnCheckedChangeListener(null);
        recordAllRadio.setOnCheckedChangeListener(null);
        recordSelectedRadio.setOnCheckedChangeListener(null);
        recordNonSelectedRadio.setOnCheckedChangeListener(null);
        // These two keep this fragment as listener during the restore. A state change from
        // setChecked below runs onCheckedChanged, which is where durationSeekBar's enabled state
        // is set.
        noCallLimitSwitch.setOnCheckedChangeListener(this);
        volumeSwitch.setOnCheckedChangeListener(this);
        audioSourceSpinner.setSelection(Prefs.getInt2(getContext(), "PREF_AUDIO_SOURCE", 0));
        int audioFormatSelection = Prefs.getInt2(getContext(), "PREF_AUDIO_FORMAT", 0);
        // Both stored values index the option arrays below, so they must be smaller than those
        // arrays' lengths; delete defaults to index 4 and format to index 0.
        int callDeleteSelection = Prefs.getInt2(getContext(), "PREF_RECORD_DELETE", 4);
        audioFormatButton.setTag(audioFormatSelection);
        callDeleteButton.setTag(callDeleteSelection);
        callDeleteButton.setText(getResources().getStringArray(R.array.call_delete_options)[callDeleteSelection]);
        audioFormatButton.setText(getResources().getStringArray(R.array.audio_format_options)[audioFormatSelection]);
        notificationSwitch.setChecked(Prefs.getBoolean2(getContext(),
                "PREF_NOTIFICATION", true));
        callRecordSwitch.setChecked(Prefs.getBoolean2(getContext(),
                "PREF_RECORD_CALLS", true));
        noCallLimitSwitch.setChecked(Prefs.getBoolean2(getContext(),
                "PREF_NO_CALL_LIMIT", true));
        volumeSwitch.setChecked(Prefs.getBoolean2(getContext(),
                "PREF_INCREASE_CALL_VOLUME", true));
        incomingToastSwitch.setChecked(Prefs.getBoolean2(getContext(),
                "PREF_SHOW_INCOMING_TOAST", true));
        outgoingToastSwitch.setChecked(Prefs.getBoolean2(getContext(),
                "PREF_SHOW_OUTGOING_TOAST", false));
        showSoundFileSwitch.setChecked(Prefs.getBoolean2(getContext(),
                "PREF_SHOW_SOUND_FILE", false));
        // Logs one analytics event per view creation for the stored mode. A value other than 0, 1
        // or 2 leaves all three radios unchecked and the description unchanged.
        int recordContact = Prefs.getInt2(getContext(), "PREF_CONTACT_RECORD_ID", 0);
        if (recordContact == 0) {
            AnalyticsKt.logEventFull(getContext(),
                    "Setting_Page_Contact_To_Record",
                    "RecordAllCall",
                    "AN_Select_Record_All_Calls");
            recordAllRadio.setChecked(true);
            recordingDescText.setText(getString(R.string.call_recording_msg));
        }
        if (recordContact == 1) {
            AnalyticsKt.logEventFull(getContext(),
                    "Setting_Page_Contact_To_Record",
                    "RecordOnlySelectedContact",
                    "AN_Record_Only_Selected_Contact");
            recordSelectedRadio.setChecked(true);
            recordingDescText.setText(getString(R.string.selected_recording));
        }
        if (recordContact == 2) {
            AnalyticsKt.logEventFull(getContext(),
                    "Setting_Page_Contact_To_Record",
                    "IngoreContacts",
                    "AN_Select_Ignore_Contact");
            recordNonSelectedRadio.setChecked(true);
        }
        // Attached only after all stored values are applied, so from here on every change is a
        // user edit that gets saved.
        audioSourceSpinner.setOnItemSelectedListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        passwordSwitch.setOnCheckedChangeListener(this);
        callRecordSwitch.setOnCheckedChangeListener(this);
        incomingToastSwitch.setOnCheckedChangeListener(this);
        outgoingToastSwitch.setOnCheckedChangeListener(this);
        showSoundFileSwitch.setOnCheckedChangeListener(this);
        recordAllRadio.setOnCheckedChangeListener(this);
        recordSelectedRadio.setOnCheckedChangeListener(this);
        recordNonSelectedRadio.setOnCheckedChangeListener(this);
        callerIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsKt.logEventFull(getContext(),
                        "Setting_Page_Manage_Caller_Id",
                        "ManageCallerIdSettingPage",
                        "AN_SettingPage_Manage_Caller_Id");
                // Uses rootView saved in onViewCreated, since the view passed to onClick is the
                // button rather than the root layout.
                updateCallerIdVisibility(getRootView(SettingsFragment.this));
                Calldorado.c(SettingsFragment.this.getActivity());
                // showExitAdIfDue is inherited and also runs after opening ChangePasswordActivity.
                SettingsFragment.this.showExitAdIfDue();
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                showExitAdIfDue();
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPremium();
            }
        });
        recordingPathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SelectFolderActivity.class));
            }
        });

        // Checks the stored folder at startup without a toast. The switch listener is already
        // attached, so a hidden folder with the switch checked also runs the sound-file branch of
        // onCheckedChanged.
        File folder = new File(Prefs.getString2(getContext(), "PREF_RECORDING_PATH"));
        updateHiddenState(folder, false);

        recordSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SelectedContactActivity.class));
            }
        });
        recordNonSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same contact screen opens in both rows; only the ignored list sets
                // "isIgnored" to true.
                startActivity(new Intent(getContext(), SelectedContactActivity.class)
                        .putExtra("isIgnored", true));
            }
        });
        backHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackupActivity(false);
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackupActivity(false);
            }
        });

        // On tablets the incoming and outgoing toast rows are hidden, but their stored prefs are
        // left as they are.
        if (FileUtils.isTablet(getActivity())) {
            view.findViewById(R.id.rl_incoming).setVisibility(View.GONE);
            view.findViewById(R.id.rl_outgoing).setVisibility(View.GONE);
        }

        updateCallerIdVisibility(view);

        // When the host intent's "type" is "backup" in any letter case, the backup screen opens
        // with NOTI true each time this view is created.
        String type = getActivity().getIntent().getStringExtra("type");
        if (type != null) {
            if (type.equalsIgnoreCase("backup")) openBackupActivity(true);
        }
        if (getArguments() != null) {
            // Only section 0 gets the banner; a fragment without arguments never shows it.
            if (getArguments().getInt("section_number") == 0) {
                showBanner();

            }
        }
    }

    private void onAudioFormatClick(View v) {
        Button button = (Button) v;
        // The title is a fixed English string, while the options come from the resource array.
        showOptionsDialog(button, "Select Audio Format", R.array.audio_format_options);
    }

    private void onCallDeleteClick(View v) {
        Button button = (Button) v;
        showOptionsDialog(button, "Select Auto Call Delete", R.array.call_delete_options);
    }

    /**
     * These static helpers just read fields or forward calls, so they give the same results as
     * using the fragment's own members.
     */
    public static ProgressDialog getProgressDialog(SettingsFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Returns the fragment's own list, not a copy, so changes by the caller affect an ongoing
     * move.
     */
    public static List getRecordingFiles(SettingsFragment fragment) {
        return fragment.recordingFiles;
    }

    public static View getRootView(SettingsFragment fragment) {
        return fragment.rootView;
    }

    public static void openBackupScreen(SettingsFragment fragment, boolean fromNotification) {
        fragment.openBackupActivity(fromNotification);
    }

    public static TextView getRecordingPathText(SettingsFragment fragment) {
        return fragment.recordingPathText;
    }

    public static void applyHiddenState(SettingsFragment fragment, File folder, boolean showToast) {
        fragment.updateHiddenState(folder, showToast);
    }

    /**
     * Same as calling moveRecordings directly: the caller must pass the folder the files are in
     * now and the new folder.
     */
    public static void moveRecordingsFrom(SettingsFragment fragment, String oldPath, String recordPath) {
        fragment.moveRecordings(oldPath, recordPath);
    }
}
