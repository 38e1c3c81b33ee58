/*
 * Builds and drives a call-recording settings screen. onViewCreated reads every option from Prefs
 * into switches, buttons, a spinner and a seek bar, then attaches this fragment as the one
 * listener that writes each change back to Prefs and logs analytics events. Listeners are detached
 * while stored values are applied, so restoring state is not treated as a user change. A local
 * broadcast with a new folder path updates the stored recording path and moves existing recordings
 * there in a background task with a progress dialog, while a foreground service is started or
 * stopped to match the running-notification and record-calls settings.
 */
package app.recording.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.services.ActiveCallServicePer;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.calldorado.Calldorado;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.analytics.AnalyticsKt;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.fragments.BaseSectionFragment;
import app.model.MainMenuItem;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements the check-change, item-select and seek-bar interfaces itself, so each callback tells
 * its source apart by comparing view ids with the fields bound in onViewCreated; those fields are
 * null until then.
 */
public class RecordingSettingsFragment extends BaseSectionFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    public CardView backHistoryLayout;
    public RelativeLayout recordingPathLayout;
    public SeekBar durationSeekBar;
    public TextView durationText;
    /**
     * Each switch maps to one boolean preference key, and onCheckedChanged writes that key on
     * every change it receives.
     */
    public CompoundButton notificationSwitch, passwordSwitch, callRecordSwitch, runningNotificationSwitch, noCallLimitSwitch, volumeSwitch, incomingToastSwitch, outgoingToastSwitch, showSoundFileSwitch;
    public Spinner audioSourceSpinner;

    public Button audioFormatButton;
    public Button callDeleteButton, callerIdButton, changePasswordButton, upgradeButton, backupButton;
    public RadioButton recordAllRadio, recordSelectedRadio, recordNonSelectedRadio;
    public TextView recordingPathText, hiddenFileText, selectedContactsText, ignoredContactsText, recordingDescText;
    public LinearLayout recordAllLayout, recordSelectedLayout, recordNonSelectedLayout, topBannerLayout;
    /**
     * Static, so it is shared by every instance; onResume reads it once, resets it to false and
     * then reloads the two contact summaries.
     */
    public static boolean contactsChanged = false;
    public View premiumLayout, hideIconLayout;
    public LinearLayout permanentNotificationLayout;
    public RelativeLayout runningNotificationLayout;
    /**
     * Set true while the running-notification warning is open and reset to false by its buttons or
     * by keepRunningNotification.
     */
    public boolean runningNotificationDialogShown =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered for the fragment's whole life, not just while its view
        // exists, so pathSelectReceiver has to check recordingPathText for null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SELECT_PATH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pathSelectReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver is removed exactly once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pathSelectReceiver);
    }

    /**
     * Kept for the caller-id button, whose click handler shows the caller-id card again through
     * this view.
     */
    public View rootView;


    /**
     * Opens a single-choice dialog over a string array. The button's tag must already hold the
     * Integer index of the current choice, as set in onViewCreated, and that index becomes the
     * pre-checked row.
     */
    public final void showSelectDialog(final Button button, final String title, final int resId) {
        int checked = (int) button.getTag();
        final Context context = getActivity();
        final String[] array = getResources().getStringArray(resId);
        final ArrayAdapter<String> adapterData = new ArrayAdapter<>(context, R.layout.recording_select_dialog_singlechoice, array);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The view from getBannerView is added to the dialog together with the list of choices.
        builder.setTitle(title).setSingleChoiceItems(adapterData, checked, (dialog, which) -> RecordingSettingsFragment.this.onSelectDialogItem(button, array, dialog, which)).setView(getBannerView());

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Runs on a tap in the select dialog. It closes the dialog, stores the index in the tag and
     * shows its label, so the next dialog opens with that row checked. For example, picking the
     * third audio format stores 2 under PREF_AUDIO_FORMAT. The key is chosen by comparing ids with
     * the two select buttons, and any other button stores nothing.
     */
    private void onSelectDialogItem(Button button, String[] array, DialogInterface dialog, int which) {
        dialog.cancel();
        button.setTag(which);
        button.setText(array[which]);
        System.out.println("SettingsFragmentNew.showSelectDialog "+array[which]);
        if (button.getId() == callDeleteButton.getId()) {
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", which);
        } else if (button.getId() == audioFormatButton.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_FORMAT", which);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_new, container, false);
    }

    /**
     * Binds the views, restores the stored settings and wires the listeners. The order matters:
     * most listeners are removed first, the stored values are applied, and only then is this
     * fragment attached, so restoring writes no preferences and logs no events.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        super.onViewCreated(view, savedInstanceState);
        {
            backHistoryLayout = view.findViewById(R.id.back_history_layout);
            changePasswordButton = (Button) view.findViewById(R.id.btn_change_password);
            upgradeButton = (Button) view.findViewById(R.id.btn_upgrade_now);
            hideIconLayout = view.findViewById(R.id.rl_hide_icon);
            premiumLayout = view.findViewById(R.id.cv_premium_layout);
            // The layout decides whether premiumLayout starts hidden; here it is only ever made
            // visible, and only when isConnected returns true.
            if (isConnected()) {
                premiumLayout.setVisibility(View.VISIBLE);
            }

            hideIconLayout.setVisibility(View.GONE);
            rootView = view;
            callerIdButton = (Button) view.findViewById(R.id.btn_caller_id);
            backupButton = (Button) view.findViewById(R.id.btn_backup_id);
            runningNotificationLayout = view.findViewById(R.id.cv_running_noti);
            runningNotificationSwitch = view.findViewById(R.id.sw_running_notification);

            // The running-notification row appears only from API 28, the same level at which
            // startRunningService starts the foreground service.
            if (Build.VERSION.SDK_INT >= 28) {
                runningNotificationLayout.setVisibility(View.VISIBLE);
            } else {
                runningNotificationLayout.setVisibility(View.GONE);

            }


            permanentNotificationLayout = view.findViewById(R.id.tv_permanent_notification_subtext);

            // Tapping the permanent-notification text opens the info variant of the dialog, which
            // has only its own OK view.
            permanentNotificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRunningNotificationInfo(false);
                }
            });


            notificationSwitch = (CompoundButton) view.findViewById(R.id.sw_shownotification);
            passwordSwitch = (CompoundButton) view.findViewById(R.id.sw_password);
            callRecordSwitch = (CompoundButton) view.findViewById(R.id.sw_callrecord);
            noCallLimitSwitch = (CompoundButton) view.findViewById(R.id.sw_no_call_limit);
            incomingToastSwitch = (CompoundButton) view.findViewById(R.id.sw_incoming);
            outgoingToastSwitch = (CompoundButton) view.findViewById(R.id.sw_outgoing);
            showSoundFileSwitch = (CompoundButton) view.findViewById(R.id.sw_show_sound_file);
            volumeSwitch = (CompoundButton) view.findViewById(R.id.sw_volume);
            audioSourceSpinner = (Spinner) view.findViewById(R.id.sp_audio_source);
            audioFormatButton = (Button) view.findViewById(R.id.sp_audio_format);
            callDeleteButton = (Button) view.findViewById(R.id.sp_call_delete);
            durationSeekBar = (SeekBar) view.findViewById(R.id.sb_max_value);
            durationText = (TextView) view.findViewById(R.id.tv_record_durcation);
            recordingPathText = (TextView) view.findViewById(R.id.tv_recording_path);
            hiddenFileText = (TextView) view.findViewById(R.id.tv_hidden_file);
            selectedContactsText = (TextView) view.findViewById(R.id.tv_selected);
            ignoredContactsText = (TextView) view.findViewById(R.id.tv_non_selected);
            recordingDescText = (TextView) view.findViewById(R.id.tv_recording_desc);
            {
                // Shows the saved folder path exactly as stored, before any check on whether it
                // exists or can be written.
                recordingPathText.setText(Prefs.getString2(getContext(), "PREF_RECORDING_PATH"));
            }

            recordingPathLayout = view.findViewById(R.id.ll_recording_path);
            recordAllLayout = view.findViewById(R.id.ll_record_all);
            recordSelectedLayout = view.findViewById(R.id.ll_record_selected);
            recordNonSelectedLayout = view.findViewById(R.id.ll_record_non_selected);
            recordAllRadio = (RadioButton) view.findViewById(R.id.rbtn_record_all);
            recordSelectedRadio = (RadioButton) view.findViewById(R.id.rbtn_record_selected);
            recordNonSelectedRadio = (RadioButton) view.findViewById(R.id.rbtn_record_non_selected);
            CardView callSetting = view.findViewById(R.id.iv_call_setting);
            // From API 28 the call-setting card is hidden, the opposite of the
            // running-notification row above.
            if (Build.VERSION.SDK_INT >= 28) {
                callSetting.setVisibility(View.GONE);
            }
            {
                // When no summary is stored yet, each text falls back to a zero count, a space and
                // the localized message.
                String selectedText = Prefs.getStringOr(getContext(), "PREF_SELECTED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.selected_contacts_msg));
                selectedContactsText.setText(selectedText);

                String notSelectedText = Prefs.getStringOr(getContext(), "PREF_IGNORED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.ignore_contacts_msg));
                ignoredContactsText.setText(notSelectedText);

                // The listener is removed while the range and saved value are applied, so
                // setProgress neither updates the label through onProgressChanged nor stores
                // anything; the label is set by hand instead. The bar's max is 60 and the stored
                // default is 30.
                durationSeekBar.setOnSeekBarChangeListener(null);
                durationSeekBar.setMax(60);
                int duration = Prefs.getInt2(getContext(), "PREF_RECORD_DURATION", 30);
                // R.string.min is used only when the value is exactly 1; any other value, such as
                // 30, uses R.string.mins.
                durationText.setText(duration + " " + (duration == 1 ? getResources().getString(R.string.min) : getResources().getString(R.string.mins)));
                durationSeekBar.setProgress(duration);
                durationSeekBar.setOnSeekBarChangeListener(this);
            }

            // Listeners are cleared before the stored values are applied, because any notification
            // fired during restore would rewrite prefs and log events.
            audioSourceSpinner.setOnItemSelectedListener(null);
            audioFormatButton.setOnClickListener(v -> onAudioFormatClick(v));
            callDeleteButton.setOnClickListener(v -> onCallDeleteClick(v));
            runningNotificationSwitch.setOnCheckedChangeListener(null);
            notificationSwitch.setOnCheckedChangeListener(null);
            passwordSwitch.setOnCheckedChangeListener(null);
            callRecordSwitch.setOnCheckedChangeListener(null);
            incomingToastSwitch.setOnCheckedChangeListener(null);
            outgoingToastSwitch.setOnCheckedChangeListener(null);
            showSoundFileSwitch.setOnCheckedChangeListener(null);

            // These two are attached before their stored values are applied below.
            // CompoundButton.setChecked notifies only on a real change, so onCheckedChanged runs
            // for them only when the stored value differs from the layout's initial state. It then
            // rewrites the same value, logs an event and, for the no-limit switch, sets the seek
            // bar's enabled state.
            noCallLimitSwitch.setOnCheckedChangeListener(this);
            volumeSwitch.setOnCheckedChangeListener(this);

            {
                audioSourceSpinner.setSelection(Prefs.getInt2(getContext(), "PREF_AUDIO_SOURCE", 0));
                int audioFormat = Prefs.getInt2(getContext(), "PREF_AUDIO_FORMAT", 0);
                // The default delete index is 4, so call_delete_options needs at least five
                // entries. Both stored indices are used directly as positions in their arrays.
                int callDelete = Prefs.getInt2(getContext(), "PREF_RECORD_DELETE", 4);
                // The tags hold the current index, which showSelectDialog reads as the pre-checked
                // row.
                audioFormatButton.setTag(audioFormat);
                callDeleteButton.setTag(callDelete);
                callDeleteButton.setText(getResources().getStringArray(R.array.call_delete_options)[callDelete]);
                audioFormatButton.setText(getResources().getStringArray(R.array.audio_format_options)[audioFormat]);


                // With nothing stored, every switch starts on except the outgoing toast and the
                // sound-file switch. The password switch is not restored here; onResume derives
                // it.
                runningNotificationSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_RUNNING_NOTIFICATION", true));
                notificationSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_NOTIFICATION", true));
                callRecordSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_RECORD_CALLS", true));
                noCallLimitSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_NO_CALL_LIMIT", true));
                volumeSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_INCREASE_CALL_VOLUME", true));
                incomingToastSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_SHOW_INCOMING_TOAST", true));
                outgoingToastSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_SHOW_OUTGOING_TOAST", false));
                showSoundFileSwitch.setChecked(Prefs.getBoolean2(getContext(), "PREF_SHOW_SOUND_FILE", false));

                // Attached only after restoring, so any change from here on is handled as the
                // user's.
                audioSourceSpinner.setOnItemSelectedListener(this);
                notificationSwitch.setOnCheckedChangeListener(this);
                passwordSwitch.setOnCheckedChangeListener(this);
                runningNotificationSwitch.setOnCheckedChangeListener(this);
                callRecordSwitch.setOnCheckedChangeListener(this);
                incomingToastSwitch.setOnCheckedChangeListener(this);
                outgoingToastSwitch.setOnCheckedChangeListener(this);
                showSoundFileSwitch.setOnCheckedChangeListener(this);


                // The radios get their listener before their state is restored, so the setChecked
                // calls below can run onCheckedChanged, which stores the option again and calls
                // showInterstitial.
                recordAllRadio.setOnCheckedChangeListener(this);
                recordSelectedRadio.setOnCheckedChangeListener(this);
                recordNonSelectedRadio.setOnCheckedChangeListener(this);

                // 0 checks the record-all radio, 1 the selected-contacts radio and 2 the
                // non-selected radio. Each branch logs an analytics event on every view creation
                // and checks exactly one radio. Any other value leaves the radios as the layout
                // set them.
                int recordingOption = Prefs.getInt2(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                if (recordingOption == 0) {
                    AnalyticsKt.logEventFull(getActivity(), "Setting_Page_Contact_To_Record", "RecordAllCall", "AN_Select_Record_All_Calls");
                    recordAllRadio.setChecked(true);
                    recordSelectedRadio.setChecked(false);
                    recordNonSelectedRadio.setChecked(false);
                    recordingDescText.setText(getString(R.string.call_recording_msg));
                }
                if (recordingOption == 1) {
                    AnalyticsKt.logEventFull(getActivity(), "Setting_Page_Contact_To_Record", "RecordOnlySelectedContact", "AN_Record_Only_Selected_Contact");
                    recordSelectedRadio.setChecked(true);
                    recordAllRadio.setChecked(false);
                    recordNonSelectedRadio.setChecked(false);
                    recordingDescText.setText(getString(R.string.selected_recording_new));
                }
                if (recordingOption == 2) {
                    AnalyticsKt.logEventFull(getActivity(), "Setting_Page_Contact_To_Record", "IngoreContacts", "AN_Select_Ignore_Contact");
                    recordNonSelectedRadio.setChecked(true);
                    recordSelectedRadio.setChecked(false);
                    recordAllRadio.setChecked(false);
                }
            }
            // Logs the event and makes the caller-id card visible through rootView before the
            // final call.
            callerIdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsKt.logEventFull(getContext(), "Setting_Page_Manage_Caller_Id", "ManageCallerIdSettingPage", "AN_SettingPage_Manage_Caller_Id");
                    showCallerIdLayout(rootView);

                    Calldorado.d(getActivity());
                }
            });
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                }
            });

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPremium();
                }
            });


            recordingPathLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), SelectFolderActivity.class));
                }
            });

            // Tests whether the saved recording folder itself is hidden. show is false, so no
            // message appears during setup, but the sound-file switch listener is already attached
            // at this point.
            updateHiddenFolderState(new File(Prefs.getString2(getContext(), "PREF_RECORDING_PATH")), false);


            recordSelectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), SelectedContactActivity.class));
                }
            });

            // Opens the same contact screen as the selected-contacts row, with isIgnored set to
            // true to tell the two entry points apart.
            recordNonSelectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), SelectedContactActivity.class).putExtra("isIgnored", true));
                }
            });

            // Both the history card and the backup button open the backup section with
            // fromNotification set to false.
            backHistoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBackup(false);
                }
            });
            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBackup(false);
                }
            });

            // Tablets hide the incoming and outgoing toast rows, but those switches stay bound and
            // keep their stored values.
            if (FileUtils.isTablet(getActivity())) {
                view.findViewById(R.id.rl_incoming).setVisibility(View.GONE);
                view.findViewById(R.id.rl_outgoing).setVisibility(View.GONE);
            }

            // Called here as well as from the caller-id button, so the card is visible from the
            // start.
            showCallerIdLayout(view);

            // Only a fragment created with arguments whose section_number is 0 loads the banner.
            if (getArguments() != null) {
                if (getArguments().getInt("section_number") == 0) {
                    loadBannerAds();
                }
            }
        }


    }

    /**
     * Does nothing when isConnected is false. It reads views through getView, so it can run only
     * while the view exists, which is the case when called from onViewCreated.
     */
    public void loadBannerAds() {
        if (isConnected()) {
            View view = getView();

            topBannerLayout = view.findViewById(R.id.bannertop);
            LinearLayout bannernativeads2 = view.findViewById(R.id.bannernativeads2);
            LinearLayout bannernativeads3 = view.findViewById(R.id.bannernativeads3);
            TextView removeAds = view.findViewById(R.id.new_action_removeads);
            topBannerLayout.setVisibility(View.VISIBLE);


            // Existing children are removed first so that a repeated call does not stack a second
            // banner; any exception from the removal is ignored.
            try {
                topBannerLayout.removeAllViews();
            } catch (Exception ignored) {

            }
            topBannerLayout.addView(getBannerView());

            removeAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPremium();
                }
            });


            // The other two ad containers are only emptied here and never filled.
            bannernativeads2.removeAllViews();
            bannernativeads3.removeAllViews();
        }
    }

    // A hidden recording folder cannot have its sound files shown
    public final void updateHiddenFolderState(File file, boolean show) {
        // Only the folder passed in is tested, not the Recordings folder inside it.
        if (file.isHidden()) {
            showSoundFileSwitch.setEnabled(false);
            // The sound-file listener is attached by now. If the switch was on, this runs the
            // sound-file branch of onCheckedChanged, which stores false and renames Recordings to
            // .Recordings under the stored path.
            showSoundFileSwitch.setChecked(false);
            hiddenFileText.setVisibility(View.VISIBLE);
            // show is true only for a path the user just picked, so the hint appears then and not
            // during screen setup.
            if (show) {
                FileUtils.showMessage(recordingPathText, getResources().getString(R.string.hidden_folder));
            }

        } else {
            // Re-enabled without changing its checked state, so the stored preference stays as it
            // was.
            showSoundFileSwitch.setEnabled(true);
            hiddenFileText.setVisibility(View.GONE);
        }
    }

    private void onCallDeleteClick(View v) {
        // The array resource supplies both the labels and the range of indices that
        // onSelectDialogItem stores.
        showSelectDialog((Button) v, "Select Auto Call Delete", R.array.call_delete_options);
    }

    private void onAudioFormatClick(View v) {
        showSelectDialog((Button) v, "Select Audio Format", R.array.audio_format_options);
    }

    /**
     * Asks the user to confirm turning the running notification off. The switch has already moved
     * to off, and nothing is stored until Disable is pressed. check is the new switch state,
     * passed on to saveRunningNotification. With ok false the layout's own OK view is hidden and
     * the Okay and Disable buttons are added instead.
     */
    public final void showRunningNotificationWarning(final CompoundButton button, final boolean check, boolean ok) {
        runningNotificationDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        final View view = getLayoutInflater().inflate(R.layout.running_notification_alert, null);
        TextView textView = view.findViewById(R.id.tv_ok);
        TextView subTitleText = view.findViewById(R.id.tv_info_detail);
        String s = "Warning! " + getResources().getString(R.string.show_running_notfication);
        subTitleText.setText(s);

        if (!ok) {
            textView.setVisibility(View.GONE);
        }
        builder.setTitle(null);
        builder.setView(view);


        if (!ok) {
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Turning the switch back on re-enters onCheckedChanged, which stores true and
                    // starts the service; the direct start call then follows as well.
                    button.setChecked(true);
                    startRunningService(true);
                    dialog.cancel();
                    runningNotificationDialogShown = false;

                }
            });


            builder.setNegativeButton("Disable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    stopRunningService();
                    runningNotificationDialogShown = false;
                    // This is the only path that stores the off state, and it runs after the
                    // service has been stopped.
                    saveRunningNotification(check, button);
                }
            });
        }

        final AlertDialog dialog = builder.create();

        // The dialog must be shown before getButton is called, because AlertDialog creates its
        // buttons when it is shown.
        dialog.show();

        // Outside taps cannot close it, so the only ways out are the buttons and Back.
        dialog.setCanceledOnTouchOutside(false);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dark_grey));

        // Back closes the dialog and keeps the running notification on instead of disabling it.
        // Returning true consumes every key, not only Back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    keepRunningNotification();
                }
                return true;
            }
        });
    }

    /**
     * Shows the same layout without the warning text or dialog buttons; it closes only through the
     * tv_ok view, and check does not affect it.
     */
    public final void showRunningNotificationInfo(boolean check) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        final View view = getLayoutInflater().inflate(R.layout.running_notification_alert, null);
        TextView textView = view.findViewById(R.id.tv_ok);

        builder.setTitle(null);
        builder.setView(view);


        final AlertDialog dialog = builder.create();

        dialog.show();

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


    }

    /**
     * Used when the warning is left with Back. setChecked(true) re-enters onCheckedChanged, which
     * saves true and starts the service, and the start is then requested once more directly.
     */
    public void keepRunningNotification() {
        runningNotificationDialogShown = false;
        runningNotificationSwitch.setChecked(true);
        startRunningService(true);
    }

    /**
     * Stores the running-notification flag and logs a separate on or off event value.
     */
    public final void saveRunningNotification(Boolean check, CompoundButton button) {
        Prefs.putBoolean(getContext(), "PREF_RUNNING_NOTIFICATION", check);
        if (check) {
            AnalyticsKt.logEventWithValue(getContext(), "SettingFragments_Show_NotificationSwitch", "AN_Runnning_Notification_on");
        } else {
            AnalyticsKt.logEventWithValue(getContext(), "SettingFragments_Show_NotificationSwitch", "AN_Running_Notification_off");
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Turning the switch off only opens the warning, so the stored value stays true until
        // Disable is pressed. Turning it on stores the value and starts the service at once.
        if (buttonView.getId() == runningNotificationSwitch.getId()) {
            if (!isChecked) {
                showRunningNotificationWarning(buttonView, isChecked, false);
            } else {
                saveRunningNotification(isChecked, buttonView);
                startRunningService(isChecked);
            }
        } else if (buttonView.getId() == notificationSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_NOTIFICATION", isChecked);

        } else if (buttonView.getId() == passwordSwitch.getId()) {
            if (isChecked) {
                AnalyticsKt.logEventFull(getContext(), "Setting_Page_Password_Protection_switch", "SettingPagePasswordProtectionSelected", "AN_Password_Protection_Switch_Enable");
                // When isConnected is true, the upgrade dialog is shown instead. The switch is
                // reset to off with its listener removed, so the reset does not run the off branch
                // and clear the saved password.
                if (isConnected()) {
                    showUpgradeDialog();
                    passwordSwitch.setOnCheckedChangeListener(null);
                    passwordSwitch.setChecked(false);
                    passwordSwitch.setOnCheckedChangeListener(this);
                } else {

                    String pass = Prefs.getStringOr(getContext(), "PREF_SAVE_PASSWORD", "");

                    // With no saved password, setChecked(false) re-enters this method through the
                    // off branch, which logs the disable event, hides the change-password button
                    // and empties PREF_SAVE_PASSWORD. The password screen then opens and the
                    // method returns early.
                    if (TextUtils.isEmpty(pass)) {
                        passwordSwitch.setChecked(false);
                        startActivity(new Intent(getContext(), ChangePasswordActivity.class));

                        showInterstitial();
                        Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                        return;

                    } else {
                        // A password already exists, so protection is marked on and the
                        // change-password button is shown.
                        changePasswordButton.setVisibility(View.VISIBLE);
                        Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", true);
                    }
                }
            } else {
                AnalyticsKt.logEventFull(getContext(), "Setting_Page_Password_Protection_switch", "SettingPagePasswordProtectionDisable", "AN_Password_Protection_Switch_Disable");
                Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                changePasswordButton.setVisibility(View.GONE);
                // Turning protection off wipes the stored password, so turning it on again always
                // goes through the password screen.
                Prefs.putText(getContext(), "PREF_SAVE_PASSWORD", "");
            }

        } else if (buttonView.getId() == callRecordSwitch.getId()) {
            if (isChecked) {
                AnalyticsKt.logEventFull(getContext(), "Setting_Page_Call_Recording", "CallRecordingOn", "AN_CallRecordingSwitch_On");
            } else {
                AnalyticsKt.logEventFull(getContext(), "Setting_Page_Call_Recording", "CallRecordingOff", "AN_CallRecordingSwitch_Off");
            }
            Prefs.putBoolean(getContext(), "PREF_RECORD_CALLS", isChecked);
        } else if (buttonView.getId() == noCallLimitSwitch.getId()) {
            if (isChecked) {
                AnalyticsKt.logEventFull(getContext(), "Setting_Page_NO_Limit", "NoLimitOn", "AN_NOLimitSwitch_ON");
            } else {
                AnalyticsKt.logEventFull(getContext(), "Setting_Page_NO_Limit", "NoLimitOff", "AN_NoLimitSwitch_Off");
            }
            Prefs.putBoolean(getContext(), "PREF_NO_CALL_LIMIT", isChecked);

            // With no call limit the duration bar is disabled, but its value is kept and stays
            // stored.
            durationSeekBar.setEnabled(!isChecked);


        } else if (buttonView.getId() == volumeSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", isChecked);

        } else if (buttonView.getId() == incomingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", isChecked);
        } else if (buttonView.getId() == outgoingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", isChecked);
        } else if (buttonView.getId() == showSoundFileSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_SOUND_FILE", isChecked);

            // Renames the recordings folder between its hidden (dot) and visible name
            boolean showFile = Prefs.getBoolean2(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String recordingPath = Prefs.getString2(getContext(), "PREF_RECORDING_PATH");
            // showFile was just written, so it equals isChecked. Turning sound files on renames
            // .Recordings to Recordings under the stored path, and turning them off renames
            // Recordings to .Recordings.
            String oldPrefix = showFile ? "." : "";
            String oldDirName = oldPrefix + "Recordings";
            String newPrefix = !showFile ? "." : "";
            String newDirName = newPrefix + "Recordings";
            File saveDir = new File(recordingPath + File.separator + oldDirName);
            File moveDir = new File(recordingPath + File.separator + newDirName);
            // renameTo returns false when the source folder does not exist; in that case nothing
            // is scanned, but the preference stays changed.
            boolean renameTo = saveDir.renameTo(moveDir);
            if (renameTo) {
                // Only a successful rename triggers the media scan of the renamed folder's
                // entries.
                FileUtils.scanMediaFiles(getContext(), moveDir.list());
            }

            // Local receivers for custom-event-name are told to reload their lists with
            // listRefresh true, whether or not the rename worked.
            Intent intent = new Intent("custom-event-name");
//Put extras into the intent as usual
            intent.putExtra("listRefresh", true);
//Send the broadcast with the intent
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else if (buttonView.getId() == recordAllRadio.getId()) {
            // showInterstitial runs on both checks and unchecks. Choosing one radio unchecks the
            // previous one in code, so a single user choice usually leads to two calls.
            showInterstitial();
            if (isChecked) {
                // Exclusivity among the three radios is kept by unchecking the other two. Each one
                // that was checked re-enters this method with isChecked false and only calls
                // showInterstitial.
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                recordSelectedRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);

                recordingDescText.setText(getString(R.string.call_recording_msg));
            }
        } else if (buttonView.getId() == recordSelectedRadio.getId()) {
            showInterstitial();
            if (isChecked) {
                recordingDescText.setText(getString(R.string.selected_recording_new));
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                recordAllRadio.setChecked(false);
                recordNonSelectedRadio.setChecked(false);
            }
        } else if (buttonView.getId() == recordNonSelectedRadio.getId()) {
            showInterstitial();
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                recordAllRadio.setChecked(false);
                recordSelectedRadio.setChecked(false);
            }
        }
    }

    /**
     * Starts the foreground service only from API 28, and only when both the running-notification
     * and record-calls preferences are true, each defaulting to true. The argument is only
     * printed, so callers must store the running-notification value first, as onCheckedChanged
     * does.
     */
    public final void startRunningService(Boolean isRunningNotiOn) {
        System.out.println("Callrecording service Hello in stopRecordingTask start setting page " + isRunningNotiOn);
        Intent semiRecIntent = new Intent(getActivity(), ActiveCallServicePer.class);
        if (Build.VERSION.SDK_INT >= 28 && Prefs.getBoolean2(getContext(), "PREF_RUNNING_NOTIFICATION", true) && Prefs.getBoolean2(getContext(), "PREF_RECORD_CALLS", true)) {
            getActivity().startForegroundService(semiRecIntent);
        }
    }

    /**
     * Any exception while stopping, such as a null activity after detach, is swallowed.
     */
    public final void stopRunningService() {
        try {
            Intent semiRecIntent = new Intent(getActivity(), ActiveCallServicePer.class);
            getActivity().stopService(semiRecIntent);
        } catch (Exception ex) {
        }

    }

    /**
     * Only a positive button is set, and it opens the premium flow; dismissing the dialog does
     * nothing else.
     */
    public final void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.upgrade_msg);
        builder.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPremium();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the backup section through ShowFragmentToolsActivity, naming it in the type extra by
     * the enum constant's name. NOTI carries fromNotification, which is always false from this
     * screen.
     */
    public final void openBackup(boolean fromNotification) {
        Intent intent = new Intent(getContext(), ShowFragmentToolsActivity.class);
        intent.putExtra("type", MainMenuItem.BACKUP.name());
        intent.putExtra("NOTI", fromNotification);
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the spinner position as the audio source index; onViewCreated restores it with
        // setSelection.
        if (parent.getId() == audioSourceSpinner.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_SOURCE", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Clamps the bar to a minimum of 1. Dragging to 0 sets it back to 1, which calls this
        // method again with 1, so the shown range is 1 to 60. Only the label changes here.
        if (progress == 0) {
            progress = 1;
            seekBar.setProgress(progress);
        }
        durationText.setText(progress + " " + (progress == 1 ? getResources().getString(R.string.min) : getResources().getString(R.string.mins)));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The duration is stored once, when the drag ends, so the clamped value is what gets
        // saved: a drag to 0 stores 1.
        Prefs.putInt(getContext(), "PREF_RECORD_DURATION", seekBar.getProgress());
    }

    /**
     * Handles ACTION_SELECT_PATH broadcasts that carry the chosen folder in the path extra.
     */
    public BroadcastReceiver pathSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String path = intent.getStringExtra("path");
            TextView tv = recordingPathText;
            // recordingPathText is null until the view is bound, and a broadcast arriving then is
            // dropped.
            if (tv != null) {
                File f = new File(path);
                boolean canWrite = f.canWrite();
                // An unwritable folder only shows a message; the stored path and the recordings
                // stay where they were.
                if (!canWrite) {

                    FileUtils.showMessage(tv, getResources().getString(R.string.cannot_write));


                } else {


                    tv.setText(path);
                    // Before the path changes, so that turning the sound files off hides the old
                    // folder that moveRecordings then lists.
                    updateHiddenFolderState(f, true);
                    // The old path is read before the new one is stored, so moveRecordings gets
                    // both the source and the target.
                    String oldPath = Prefs.getString2(getContext(), "PREF_RECORDING_PATH");
                    Prefs.putString(getContext(), "PREF_RECORDING_PATH", path);


                    moveRecordings(oldPath, path);
                }
            }


        }
    };

    // Moves the recordings of the old folder into the newly selected one
    public final void moveRecordings(final String oldPath, final String path) {
        // recordingFiles is cleared and refilled on every call, then iterated by the background
        // task. Files come from two folders under oldPath: the recordings folder, named with or
        // without the dot according to the current sound-file preference, and the " Audio
        // Recorder" folder.
        recordingFiles.clear();
        boolean showFile = Prefs.getBoolean2(getContext(), "PREF_SHOW_SOUND_FILE", false);
        String prepend = showFile ? "" : ".";
        String folderName = prepend + "Recordings";
        try {
            // listFiles returns null for a missing folder, so Arrays.asList throws; the exception
            // is caught and that folder adds nothing.
            recordingFiles.addAll(Arrays.asList(new File(oldPath + File.separator + folderName).listFiles()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            recordingFiles.addAll(Arrays.asList(new File(oldPath + File.separator + " Audio Recorder").listFiles()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With no files, nothing is shown or moved, although the stored path has already changed.
        if (recordingFiles.size() > 0) {
            showMoveProgress(path);
            new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();


                }

                @Override
                protected String doInBackground(String... params) {
                    if (recordingFiles.size() > 0) {

                        String targetPath = params[0];
                        File target = null;
                        // Both target folders are created up front; mkdirs on an existing folder
                        // just returns false.
                        File saveDir = new File(targetPath + File.separator + folderName);
                        File audioDir = new File(targetPath + File.separator + " Audio Recorder");
                        saveDir.mkdirs();
                        audioDir.mkdirs();

                        int progress = 0;
                        for (File source : recordingFiles) {
                            // Names containing CALL_PREFIX go to the recordings folder and names
                            // containing AUDIO_PREFIX to the audio folder, checked in that order.
                            // Any other file stays in place but still counts toward progress.
                            if (source.getName().contains(FileUtils.CALL_PREFIX)) {
                                target = new File(saveDir + File.separator + source.getName());
                            } else if (source.getName().contains(FileUtils.AUDIO_PREFIX)) {
                                target = new File(audioDir + File.separator + source.getName());

                            } else {
                                target = null;
                            }

                            if (target != null) {
                                // renameTo works only within one filesystem, so a failed rename
                                // falls back to FileUtils.moveFile.
                                boolean success = source.renameTo(target);
                                if (!success) {
                                    FileUtils.moveFile(source, target);
                                }
                            }
                            progress++;
                            // One update is published per file, matching the dialog's max: three
                            // files give three increments and a full bar.
                            publishProgress(progress);
                            try {
                                Thread.sleep(10);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(final String s) {
                    super.onPostExecute(s);
                    try {
                        // Dismisses the dialog and requests a list refresh; any exception, such as
                        // one caused by a fragment that has lost its activity, is ignored.
                        progressDialog.dismiss();

                        Intent intent = new Intent("custom-event-name");
//Put extras into the intent as usual
                        intent.putExtra("listRefresh", true);
//Send the broadcast with the intent
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } catch (Exception ex) {

                    }
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // Each update adds exactly one, whatever value was published.
                    if (progressDialog != null)
                        progressDialog.incrementProgressBy(1);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

        }

    }

    /**
     * Created by showMoveProgress and dismissed when the background move finishes.
     */
    public ProgressDialog progressDialog;
    /**
     * Shared by moveRecordings, showMoveProgress and the background task.
     */
    public List<File> recordingFiles = new ArrayList<>();

    /**
     * The dialog cannot be cancelled, so it stays open until onPostExecute dismisses it. Its max
     * is the number of files collected, and it is not shown when the list is empty.
     */
    public void showMoveProgress(String path) {
        int size = recordingFiles.size();
        if (size > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving) + " " + path);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(size);
            progressDialog.show();
        }

    }

    /**
     * If the given view has no caller-id card, the exception that follows is ignored.
     */
    public void showCallerIdLayout(View view) {
        try {
            CardView calleridlayout = view.findViewById(R.id.callerid_layout);
            calleridlayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            // passwordSwitch is null until onViewCreated runs, so a resume before that skips the
            // sync.
            if (passwordSwitch != null) {
                String savePass = Prefs.getStringOr(getContext(), "PREF_SAVE_PASSWORD", "");
                String saveAns = Prefs.getStringOr(getContext(), "PREF_SECURITY_ANSWER", "");
                // The switch is on only when both a password and a security answer are stored. Its
                // listener is attached, so a change here runs onCheckedChanged: turning on goes
                // through the password or upgrade branch, and turning off empties the stored
                // password.
                passwordSwitch.setChecked(!TextUtils.isEmpty(savePass) && !TextUtils.isEmpty(saveAns));
            }

            if (contactsChanged) {
                // The flag is reset before reloading, so the summaries are read again only after
                // the next change.
                contactsChanged = false;

                if (selectedContactsText != null) {
                    String selectedText = Prefs.getStringOr(getContext(), "PREF_SELECTED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.selected_contacts_msg));
                    selectedContactsText.setText(selectedText);
                }

                if (ignoredContactsText != null) {
                    String notSelectedText = Prefs.getStringOr(getContext(), "PREF_IGNORED_CONTACT_TXT", "0" + " " + getResources().getString(R.string.ignore_contacts_msg));
                    ignoredContactsText.setText(notSelectedText);
                }
            }
        }
    }


}
