/*
 * Each button sets a result and finishes, so the activity that started this screen for a result
 * reads resultCode to decide whether to play again. Back is not overridden and leaves the
 * platform's default RESULT_CANCELED.
 */
package com.app.dashboardnew.activity;

import android.os.Bundle;
import android.view.View;

import com.app.autocallrecorder.R;

import app.base.BaseActivity;

/**
 * Shown when a recording has played to its end: replay answers RESULT_OK, so the player starts
 * again; close or back answers RESULT_CANCELED.
 */
public class CallCompleteReplayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_complete_replay);
        findViewById(R.id.btn_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
