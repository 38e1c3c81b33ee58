/*
 * Reads one file named by an intent extra and fills five labels from it. Name and absolute path
 * come directly from the File, size goes through Formatter, duration comes from briefly opening
 * the file in a MediaPlayer, and the time uses the default locale's date-time format. A missing
 * file still renders, because length and lastModified then return 0. The up button finishes the
 * screen.
 */
package com.app.dashboardnew.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import util.TimeFormatter;

/**
 * The details of the recording in the "key_file_path" extra: name, path, size, duration and date.
 */
public class AudioDetailPage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra is required: without it, new File(null) throws NullPointerException.
        File file = new File(getIntent().getStringExtra("key_file_path"));
        int duration = 0;
        // MediaPlayer.create returns null when the file can't be opened, and duration then stays
        // 0. The player is released at once, since only its length is read.
        MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(file));
        if (mp != null) {
            duration = mp.getDuration();
            mp.release();
        }
        ((TextView) findViewById(R.id.detail_name)).setText(getString(R.string.detail_name, file.getName()));
        ((TextView) findViewById(R.id.detail_path)).setText(getString(R.string.detail_path, file.getAbsolutePath()));
        ((TextView) findViewById(R.id.detail_size)).setText(getString(R.string.detail_size, Formatter.formatFileSize(this, file.length())));
        ((TextView) findViewById(R.id.detail_duration)).setText(getString(R.string.detail_duration, new TimeFormatter().formatTime(duration)));
        ((TextView) findViewById(R.id.detail_date)).setText(getString(R.string.detail_date,
                DateFormat.getDateTimeInstance().format(new Date(file.lastModified()))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
