/*
 * Turns key taps into a dialable string held in one text field, numberInput, which the grid
 * listener, deleteLast and callNumber all read or change. Nothing is checked as the user types;
 * any text is accepted until callNumber trims it and picks the intent to start.
 */
package com.app.autocallrecorder.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.R;

import app.base.BaseActivity;

/**
 * A keypad to dial a number: the keys type it, delete takes the last character back, and call
 * calls it (or hands it to the phone's dialer without the call permission).
 */
public class DialpadActivity extends BaseActivity {
    /**
     * The grid shows this array, and the click handler indexes the same array by position, so a
     * cell always types exactly the label it displays.
     */
    public static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    public EditText numberInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialpad);
        numberInput = findViewById(R.id.et_number);
        GridView keys = findViewById(R.id.grid_keys);
        keys.setAdapter(new ArrayAdapter<String>(this, R.layout.view_dialpad_key, KEYS));
        keys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the adapter index, so the eleventh cell (position 10) appends "0".
                numberInput.append(KEYS[position]);
            }
        });
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLast();
            }
        });
        findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber();
            }
        });
    }

    public final void deleteLast() {
        // An empty field is left alone, because delete(-1, 0) would be out of range.
        int length = numberInput.length();
        if (length > 0) {
            numberInput.getText().delete(length - 1, length);
        }
    }

    public final void callNumber() {
        // Trimmed, so a field of only spaces counts as empty: the error appears on the field and
        // no intent starts.
        String number = numberInput.getText().toString().trim();
        if (number.isEmpty()) {
            numberInput.setError(getString(R.string.enter_number));
            return;
        }
        boolean canCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        // Without CALL_PHONE, ACTION_DIAL opens the dialer with the number filled in, so the
        // screen works without the permission. Uri.fromParts treats the number as an opaque part
        // and encodes it, so "#" and "*" stay in the number rather than being read as URI syntax.
        startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }
}
