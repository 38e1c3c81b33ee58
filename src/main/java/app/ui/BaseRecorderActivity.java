/*
 * Base screen for the call recorder that chains the launch-time prompts and passes account events
 * on to a MoreFragment presenter. onCreate runs initCalldorado and then showRecordCallsDialog.
 * Closing the record dialog calls showRateUsDialog, and closing the rate dialog (or skipping it)
 * calls showPasswordPrompt, so each prompt is reached only through the one before it. The rate and
 * password counters live in Prefs and survive restarts. Sign-out and photo callbacks call the
 * superclass first and then update presenter when one is set, and subclasses supply
 * enableRecording and openSettingsTab.
 */
package app.ui;

import android.app.Activity;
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

import ads.AdManager;
import app.ui.adapter.ChoiceAdapter;
import app.monetize.RatingPrompt;
import app.fragments.MoreFragment;
import listeners.RecorderCallbacks;
import data.AdSdkHelper;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

public abstract class BaseRecorderActivity extends DriveBackupActivity implements
        RecorderCallbacks {

    /**
     * dialogShown guards the launch chain so it runs at most once per instance; firstResume limits
     * the settings hand-off in onResume to the first resume.
     */
    public boolean dialogShown = false, firstResume = true;

    @Override
    public void onRefresh2() {
        // A refresh request leads to toggleSignIn from the superclass.
        toggleSignIn();

    }

    @Override
    public void onSignInFailed() {
        // A failed sign-in is handled the same as a sign-out, so the presenter shows its
        // logged-out state.
        onSignedOut();
    }

    /**
     * Set from outside and may be null, so every use below checks it first.
     */
    public MoreFragment presenter;
    @Override
    public void onSignedOut() {
        super.onSignedOut();
        if(presenter != null)
            presenter.showLoggedOut();
    }



    public abstract void enableRecording();

    public abstract void openSettingsTab();

    @Override
    public void openSettings() {
        // Settings requests from the callbacks interface are handed to the subclass's tab switch.
        openSettingsTab();
    }

    /**
     * The launch prompt is the start-up chain of showRecordCallsDialog, which runs once per screen:
     * once it ran, a later request (the end of the update check) shows nothing.
     */
    public boolean isPromptDisabled() {
        return dialogShown;
    }

    public BaseRecorderActivity getPromptHelper() {
        // Returns this activity itself, so callers reach the prompt methods directly.
        return this;
    }

    public void showLaunchPrompt(Activity activity) {
        // The activity argument is ignored: the prompt always runs on this instance and still
        // obeys the dialogShown guard.
        showRecordCallsDialog();
    }

    /** Opens the plans screen. */
    public void showUpgradeToPro() {
        AdManager.getInstance().openProScreen(this);
    }

    /** A change of tab may show a full-screen ad, at most one a second. */
    public void onTabChanged() {
        showExitAdIfDue();
    }

    @Override
    public void changeLanguage() {
        showLanguageDialog(this);
    }

    public final void showLanguageDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        // The adapter gets the stored language index, default 0. A pick writes that index back,
        // applies it with setLocale and then reloads, and the write comes first so the reloaded
        // screen reads the new value. The read and the write use the same key spelling.
        builder.setAdapter(new ChoiceAdapter(context, Prefs.getInt2(context, "PREF_LANGUAGE_POSTION", 0)), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int i) {
                Prefs.putInt(context, "PREF_LANGUAGE_POSTION", i);
                FileUtils.setLocale(context, i);

                FileUtils.reloadLanguage(context);
            }
        });
        // Customizable title
        View ll = LayoutInflater.from(context).inflate(R.layout.view_list_title, null);
        // The title is a custom view inflated without a parent, so its text is set here rather
        // than through setTitle.
        TextView tv = (TextView) ll.findViewById(R.id.tv_title);
        tv.setText(getResources().getString(R.string.select_language));
        builder.setCustomTitle(ll);
        builder.create().show();
    }

    public static void onRecordDialogDismissed(BaseRecorderActivity baseRecorderActivity) {

        // Static hop from the record dialog's dismiss listener into the rate prompt, the next link
        // of the chain.
        baseRecorderActivity.showRateUsDialog();

    }
    public final void showRecordCallsDialog() {
        if (!dialogShown) {
            // Setting the flag before reading prefs means a call that shows nothing still uses up
            // the once-per-instance chance. When recording is on or the box was ticked, no dialog
            // appears and the rate and password prompts are skipped too.
            dialogShown = true;
            Boolean record = Prefs.getBoolean2(this, "PREF_RECORD_CALLS", true);
            Boolean dontShowAgain = Prefs.getBoolean2(this, "PREF_RECORD_CALLS_DONT", false
            );
            if (!record && !dontShowAgain) {
                // Reached only when PREF_RECORD_CALLS and PREF_RECORD_CALLS_DONT are both false;
                // with the defaults (recording on) nothing is shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseRecorderActivity.this);
                builder.setMessage(R.string.doalog_msg_call_record_disable);
                builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pref is written before enableRecording so the subclass already sees
                        // recording as on.
                        Prefs.putBoolean(BaseRecorderActivity.this, "PREF_RECORD_CALLS", true);
                        enableRecording();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                View checkBoxView = getLayoutInflater().inflate(R.layout.view_dont_show_check_box,null);

                CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.cv_dont_shoe_again);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
                        // Each tick or untick is saved at once, before the dialog closes, so the
                        // choice is kept even after Cancel.
                        Prefs.putBoolean(BaseRecorderActivity.this, "PREF_RECORD_CALLS_DONT", isChecked);


                    }
                });
                builder.setView(checkBoxView);
                AlertDialog dialog = builder.create();
                // The dismiss listener fires for Enable, Cancel and back alike, so the rate prompt
                // follows any way out.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onRecordDialogDismissed(BaseRecorderActivity.this);
                    }
                });
                dialog.show();
            }
        }
    }

    public static void onRateDialogDismissed(BaseRecorderActivity baseRecorderActivity) {

        // Static hop from the rate dialog's dismissal to the password prompt.
        baseRecorderActivity.showPasswordPrompt();
    }

    // Asks for a rating on every seventh call, otherwise falls through to the password prompt.
    public final void showRateUsDialog() {

        int count = Prefs.getInt2(this, "PREF_RATE_US_COUNT", 0);
        // Stored 6 becomes 7 and is saved, the dialog shows and the count is reset to 0; stored 2
        // becomes 3 and falls to the else branch.
        count += 1;
        Prefs.putInt(this, "PREF_RATE_US_COUNT", count);
        if (count >= 7) {
            int title_name_id = R.string.app_name;
            Prefs.putInt(this, "PREF_RATE_US_COUNT", 0);
            String title = getString(title_name_id);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.rate) + " " + title);
            builder.setPositiveButton(getString(R.string.rate) + " " + getString(R.string.now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The dialog still closes after this click, so its dismiss listener goes on to
                    // showPasswordPrompt.
                    new RatingPrompt().show(true, BaseRecorderActivity.this);
                }

            });
            builder.setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Cancelling also fires the dismiss listener, so the password prompt follows
                    // here as well.
                    arg0.cancel();
                }
            });
            builder.setIcon(R.drawable.icon_100);
            builder.setMessage(getString(R.string.rate_msg_1) + " " + title + ", " + getString(R.string.rate_msg_2));
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onRateDialogDismissed(BaseRecorderActivity.this);
                }
            });
            dialog.show();
        } else {
            showPasswordPrompt();
        }
    }

    // Suggests enabling a password on every tenth call while none is set.
    public final void showPasswordPrompt()
    {
        // While shouldShowAds reports true there is no password prompt and the counter is left
        // untouched.
        if (shouldShowAds()) {
            return;
        }

        boolean showPassword = Prefs.getBoolean2(this, "PREF_SHOW_PASSWORD", false);
        // A true PREF_SHOW_PASSWORD ends the chain here, also without counting.
        if (showPassword) {
            return;
        }

        int passwordCount = Prefs.getInt2(this, "PREF_PASSWORD_COUNT", 0);
        passwordCount += 1;
        // The count is saved on each call that gets this far, so it advances across launches:
        // stored 9 becomes 10, the dialog shows and the count goes back to 0.
        Prefs.putInt(this, "PREF_PASSWORD_COUNT", passwordCount);

        if (passwordCount >= 10) {
            String title = getString(R.string.enable_password);
            Prefs.putInt(this, "PREF_PASSWORD_COUNT", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setIcon(R.drawable.icon_100)
                    .setMessage(getString(R.string.password_enable_msg))
                    .setPositiveButton(getString(R.string.enable) + " " + getString(R.string.now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            // The dialog is cancelled before ChangePasswordActivity starts, so it
                            // is closed when that screen opens.
                            startActivity(new Intent(BaseRecorderActivity.this, ChangePasswordActivity.class));
                        }
                    })
                    .setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
            builder.show();
        }
    }

    public void updateStatus(String name, String email) {
        if(presenter != null)
            presenter.showLogin(name,  email);
        // The progress indicator is dismissed even when there is no presenter to update.
        dismissProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calldorado setup runs before the launch chain begins.
        initCalldorado();
        showRecordCallsDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ad SDK resources are released after the superclass teardown.
        AdSdkHelper.getInstance().release();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(firstResume) {
            // Cleared before the check, so later resumes never reopen settings.
            firstResume = false;

            // Settings open only when isFromCallDorado reports true and the launching intent
            // carries PARAM_OPEN_SETTING.
            if(isFromCallDorado() && getIntent().hasExtra("PARAM_OPEN_SETTING"))
                openSettings();
        }

    }

    public final void initCalldorado() {

        Calldorado.i(this, new Calldorado.OverlayCallback() {

            @Override
            public void a(boolean b) {
                // Whenever the callback is invoked it passes this activity to Calldorado.p.
                Calldorado.p(BaseRecorderActivity.this);
            }
        });

    }

    @Override
    public void setPhoto(Bitmap photo) {
        // The superclass handles the photo first; the avatar is updated only when a presenter is
        // set.
        super.setPhoto(photo);

        if(presenter != null)
            presenter.setAvatar(photo);
    }
}
