/*
 * Shows a prompt screen with a native ad, a message taken from the launching intent, and three
 * controls. Save sends a local broadcast that carries the intent's event name. The close icon and
 * Cancel only finish the screen. Extras are read once in init, so the button label and the event
 * string stay fixed while the screen is open.
 */
package com.app.dashboardnew.custom_prompt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.R;

import ads.AdManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.base.BaseActivity;

public class CustomPromptActivity extends BaseActivity {

    public TextView textView;
    public ImageView crossIcon;
    public TextView saveButton;
    public TextView cancelButton;
    public String promptText;
    public String promptSubText;
    public String customEvent;
    public String buttonText;
    public String renameFile;

    public final void init() {
        ((LinearLayout) findViewById(R.id.adsNative)).addView(AdManager.getInstance().getNativeAdView(this));

        textView = findViewById(R.id.tv1);
        // If the intent has no extras, getExtras() returns null and the exception is swallowed.
        // Every field stays null, so the message is never set and Save later broadcasts a null
        // event.
        try {
            promptText = getIntent().getExtras().getString("custom_prompt_text");
            promptSubText = getIntent().getExtras().getString("custom_prompt_subtext");
            customEvent = getIntent().getExtras().getString("custom_event");
            buttonText = getIntent().getExtras().getString("custom_prompt_button");
            if (textView!=null){
                textView.setText(promptText);
            }
        } catch (Exception e) {
        }
        crossIcon = findViewById(R.id.cross_icon);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton = findViewById(R.id.save);
        saveButton.setText(buttonText);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename_file extra carries whatever renameFile holds when Save is tapped;
                // init never assigns it.
                broadcastEvent(CustomPromptActivity.this, customEvent,renameFile);
                finish();
            }
        });
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findViewById call there looks up views
        // in it.
        setContentView(R.layout.activity_custome_prompt);
        init();
    }

    public final void broadcastEvent(Context c, String listenerEvent, String renameFile) {
        // Only receivers registered with LocalBroadcastManager for the action custom-event-name,
        // inside this app process, get this intent.
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("listenerEvent", listenerEvent);
        intent.putExtra("rename_file", renameFile);
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }
}
