/*
 * Two fields and a Done action in the toolbar menu. savePassword validates in order, length first
 * and then match, and stops at the first error with its message and focus on that field. On
 * success it stores the password under PREF_SAVE_PASSWORD and sets PREF_SHOW_PASSWORD to true.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;


import com.app.autocallrecorder.R;

import app.base.BaseActivity;
import app.callrecorder.Prefs;

/**
 * Sets the app password, or replaces it: the new one (at least 4 digits) is typed twice. Saving
 * turns the password lock on; without a security question yet, that is asked next, so a forgotten
 * password can be recovered.
 */
public class ChangePasswordActivity extends BaseActivity {
    public EditText passwordInput;
    public EditText confirmInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        passwordInput = findViewById(R.id.etv_new_password);
        confirmInput = findViewById(R.id.etv_confirm_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        // The menu's next item is reused as the save action under the Done title.
        menu.findItem(R.id.menu_next).setTitle(getString(R.string.done));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The keyboard is hidden before finishing so it does not stay over the previous
            // screen. Leaving by Up saves nothing.
            hideKeyBoard(passwordInput);
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_next) {
            savePassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void savePassword() {
        String password = passwordInput.getText().toString();
        // Counts characters of any kind: a 4-character entry passes, a 3-character one does not.
        if (password.length() < 4) {
            passwordInput.setError(getString(R.string.password_minimum_characters));
            passwordInput.requestFocus();
            return;
        }
        // Compared untrimmed and case-sensitively, so a trailing space in only one field fails the
        // match.
        if (!password.equals(confirmInput.getText().toString())) {
            confirmInput.setError(getString(R.string.passwords_not_match));
            confirmInput.requestFocus();
            return;
        }
        Prefs.putText(this, "PREF_SAVE_PASSWORD", password);
        Prefs.putBoolean(this, "PREF_SHOW_PASSWORD", true);
        hideKeyBoard(passwordInput);
        // A missing answer and an empty one both lead to recovery setup. It is started before
        // finish so it takes this screen's place.
        if (TextUtils.isEmpty(Prefs.getStringOr(this, "PREF_SECURITY_ANSWER", ""))) {
            startActivity(new Intent(this, SetPassRecoveryActivity.class));
        }
        finish();
    }
}
