/*
 * onCreate either goes straight to onUnlocked or shows the entry field. On the field, both the
 * keyboard's Done key and the unlock button run checkPassword. A match goes through onUnlocked,
 * which answers RESULT_OK, may open the configured home screen with the launch extras, and
 * finishes. The recovery link swaps PasswordRecoveryFragment into R.id.password_container on the
 * back stack, and onBackPressed relies on that entry to pop it instead of leaving.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.autocallrecorder.R;

import app.base.BaseActivity;
import app.callrecorder.Prefs;
import app.fragments.PasswordRecoveryFragment;

/**
 * The password lock. While PREF_SHOW_PASSWORD is on, it asks the saved password; the right one
 * answers RESULT_OK (and, when it stands in for the home screen at launch, opens that screen).
 * With a security question saved, "Forgot password?" asks it instead (PasswordRecoveryFragment).
 * Back leaves the app.
 */
public class PasswordPageActivity extends BaseActivity {
    public EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A lock switched on with an empty saved password also opens at once. This path returns
        // before setContentView, so passwordInput stays null on it.
        if (!Prefs.getBoolean2(this, "PREF_SHOW_PASSWORD", false) || TextUtils.isEmpty(savedPassword())) {
            onUnlocked();
            return;
        }
        setContentView(R.layout.activity_password_page);
        passwordInput = findViewById(R.id.etv_password);
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            // IME_NULL covers the hardware Enter key, which sends no editor action. Returning true
            // stops the keyboard from handling the action itself.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                checkPassword();
                return true;
            }
            return false;
        });
        findViewById(R.id.btn_unlock).setOnClickListener(v -> checkPassword());
        View forgot = findViewById(R.id.tv_forgot_password);
        forgot.setVisibility(Prefs.getBoolean2(this, "PREF_PASSWORD_RECOVERY_ENABLE", false) ? View.VISIBLE : View.GONE);
        forgot.setOnClickListener(v -> replaceFragment(new PasswordRecoveryFragment(), true, R.id.password_container));
    }

    private String savedPassword() {
        return Prefs.getStringOr(this, "PREF_SAVE_PASSWORD", "");
    }

    public final void checkPassword() {
        // An exact, case-sensitive match against the stored string. A wrong entry clears the
        // field, so the next try starts empty.
        if (passwordInput.getText().toString().equals(savedPassword())) {
            hideKeyBoard(passwordInput);
            onUnlocked();
        } else {
            passwordInput.setText("");
            passwordInput.setError(getString(R.string.wrong_password));
        }
    }

    /** At launch this page stands in for the home screen (PREF_HOME_PAGE_ACTIVITY), which opens now. */
    public final void onUnlocked() {
        setResult(RESULT_OK);
        // Only a launch forwards. A caller that used startActivityForResult has a calling activity
        // and gets just the result, and the full_ads_type extra marks the launch intent.
        if (getCallingActivity() == null && getIntent().hasExtra("full_ads_type")) {
            String home = Prefs.getStringOr(this, "PREF_HOME_PAGE_ACTIVITY", "");
            if (!TextUtils.isEmpty(home)) {
                // The launch extras are copied on, so the home screen receives the same
                // full_ads_type. An unset preference skips this step and the page only finishes.
                startActivity(new Intent().setClassName(this, home).putExtras(getIntent()));
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // A shown recovery fragment is popped first. Only with an empty back stack does back close
        // every activity in the task, rather than returning to the screen below.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }

    /** The lock itself is not locked again when the user comes back to it. */
    @Override
    public void onRestart() {
        passwordCheckPending = false;
        super.onRestart();
    }
}
