/*
 * Sets up the app's main screen on top of the drive-backup activity and acts as the host for the
 * More screen. It forwards sign-in, sign-out and avatar updates to the MoreFragment held in
 * listener. onCreate registers an overlay callback and then starts a chain of prompts. A dialog
 * about disabled call recording runs once per instance, and its dismissal runs the rate-us check.
 * That check in turn ends in the password-suggestion check, either after its own dialog closes or
 * right away. Subclasses must implement onRecordingEnabled, which is called when recording is
 * switched back on from the prompt.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.dashboardnew.drive.DriveBackupActivity;
import com.calldorado.Calldorado;

import app.ui.adapter.ChoiceAdapter;

import app.monetize.RatingPrompt;

import app.fragments.MoreFragment;

import app.listeners.MoreScreenHost;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.callrecorder.RecordingManager;

public abstract class RecordingBaseActivity extends DriveBackupActivity implements MoreScreenHost {

    /**
     * Guards checkRecordCallsPrompt so it runs at most once per activity instance.
     */
    public boolean callRecordDialogShown = false;
    /**
     * Makes the settings shortcut in onResume act only on the first resume of this instance.
     */
    public boolean firstResume = true;
    /**
     * Public and set from outside; each forwarding method checks it for null, so events that
     * arrive with no fragment attached are dropped.
     */
    public MoreFragment listener;

    @Override
    public  void openLogin() {
        toggleSignIn();
    }

    public  void onSignOutClick() {
        signOutGoogle();
    }

    @Override
    public void onSignInFailed() {
        // A failed sign-in is treated like a sign-out, so the fragment shows the logged-out state.
        onSignedOut();
    }

    @Override
    public void onSignedOut() {
        super.onSignedOut();
        if (listener != null) {
            listener.showLoggedOut();
        }
    }

    public void notifyListener(String name, String email) {
        if (listener != null) {
            listener.showLogin(name, email);
        }
        // Runs even when no listener is set, so the progress dialog from BaseActivity is always
        // closed here.
        dismissProgress();
    }

    @Override
    public  void changeLanguage() {
        showLanguageDialog(this);
    }

    private void showLanguageDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The adapter receives the stored position (0 if none is stored) as the current choice.
        ChoiceAdapter languageAdapter = new ChoiceAdapter(context, Prefs.getInt2(context, "PREF_LANGUAGE_POSTION", 0));
        builder.setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The list index is stored as the language position, the locale is set from that
                // same index, and the language is then reloaded.
                Prefs.putInt(context, "PREF_LANGUAGE_POSTION", item);
                FileUtils.setLocale(context, item);
                FileUtils.reloadLanguage(context);

            }
        });
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.view_list_title, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.select_language));
        builder.setCustomTitle(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void checkRecordCallsPrompt() {
        if (callRecordDialogShown) {
            return;
        }
        // Set before the preferences are read, so the prompt is not offered again in this instance
        // even when it was not shown.
        callRecordDialogShown = true;
        final Boolean areCallsRecorded = Prefs.getBoolean2(this, "PREF_RECORD_CALLS", true);
        final Boolean dontShowAgain = Prefs.getBoolean2(this, "PREF_RECORD_CALLS_DONT", false);
        // Shown only when recording is off and "don't show again" is unchecked. In every other
        // case the method returns without a dialog, and the rate-us and password checks do not
        // run.
        if (!areCallsRecorded && !dontShowAgain) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.doalog_msg_call_record_disable);
            builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Prefs.putBoolean(RecordingBaseActivity.this, "PREF_RECORD_CALLS", true);
                    onRecordingEnabled();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.view_dont_show_check_box, null);
            CheckBox cvDontSHow = view.findViewById(R.id.cv_dont_shoe_again);
            cvDontSHow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checkbox writes its state immediately, whichever button then closes the
                    // dialog.
                    Prefs.putBoolean(RecordingBaseActivity.this, "PREF_RECORD_CALLS_DONT", isChecked);
                }
            });
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on any dismissal, whether by Enable, Cancel or back, and continues the
                    // prompt chain.
                    checkRateUsPrompt();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback handler passes this activity back to the overlay library.
        initOverlay();
        checkRecordCallsPrompt();
    }

    private void initOverlay() {
        Calldorado.i(this, new Calldorado.OverlayCallback() {
            @Override
            public void a(boolean b) {
                Calldorado.p(RecordingBaseActivity.this);
            }
        });
    }

    private void checkRateUsPrompt() {
        // The counter goes up by one on each call. Example: stored 6 becomes 7, which reaches the
        // threshold, so the dialog is shown and the counter resets to 0; stored 3 becomes 4 and
        // goes straight to the password check.
        int rateCount = Prefs.getInt2(this, "PREF_RATE_US_COUNT", 0) + 1;
        Prefs.putInt(this, "PREF_RATE_US_COUNT", rateCount);
        if (rateCount >= 7) {
            String appName = getString(R.string.app_name);
            Prefs.putInt(this, "PREF_RATE_US_COUNT", 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.rate) + " " + appName);
            builder.setPositiveButton(getString(R.string.rate) + " " + getString(R.string.now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RatingPrompt rateUsDialog = new RatingPrompt();
                    rateUsDialog.show(true, RecordingBaseActivity.this);
                }
            });
            builder.setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setIcon(R.drawable.icon_100);
            builder.setMessage(getString(R.string.rate_msg_1) + " " + appName + ", " + getString(R.string.rate_msg_2));
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Both branches lead to checkPasswordPrompt, here only after the rate dialog
                    // closes so the two dialogs never overlap.
                    checkPasswordPrompt();
                }
            });
            alertDialog.show();
        } else {
            checkPasswordPrompt();
        }
    }

    private void checkPasswordPrompt() {
        // Only users for whom shouldShowAds is false reach the counter, and only while the
        // password is not yet enabled. Otherwise the counter does not advance.
        if (shouldShowAds()) {
            return;
        }
        if (Prefs.getBoolean2(this, "PREF_SHOW_PASSWORD", false)) {
            return;
        }
        int passwordCount = Prefs.getInt2(this, "PREF_PASSWORD_COUNT", 0) + 1;
        Prefs.putInt(this, "PREF_PASSWORD_COUNT", passwordCount);
        // Same counting as the rate prompt, with a threshold of 10: the tenth qualifying call
        // shows the dialog and resets the count to 0.
        if (passwordCount >= 10) {
            String dialogTitle = getString(R.string.enable_password);
            Prefs.putInt(this, "PREF_PASSWORD_COUNT", 0);
            new  AlertDialog.Builder(this)
                    .setTitle(dialogTitle)
                    .setIcon(R.drawable.icon_100)
                    .setMessage(getString(R.string.password_enable_msg))
                    .setPositiveButton(getString(R.string.enable) + " " + getString(R.string.now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    startActivity(new Intent(RecordingBaseActivity.this, ChangePasswordActivity.class));
                                }
                            })
                    .setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    @Override
    public  void setPhoto(Bitmap bitmap) {
        // The parent handles the bitmap first, then the same bitmap is passed to the More fragment
        // as its avatar.
        super.setPhoto(bitmap);
        if (listener != null) {
            listener.setAvatar(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls clear on the shared RecordingManager instance whenever this activity is destroyed.
        RecordingManager.getInstance().clear();
    }

    public abstract void onRecordingEnabled();

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            if (isFromCallDorado()) {
                // Only the presence of PARAM_OPEN_SETTING is checked, not its value, and only for
                // launches where fromCallDorado is true.
                if (getIntent().hasExtra("PARAM_OPEN_SETTING")) {
                    openSettings();
                }
            }
        }
    }
}
