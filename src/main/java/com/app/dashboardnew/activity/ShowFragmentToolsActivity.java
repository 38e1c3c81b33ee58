/*
 * Shows one tool screen, picked by the "type" extra, which must name a ToolType constant. onCreate
 * logs an analytics event, builds the matching fragment and title, and puts the fragment in
 * fl_container. It may then show an ad. CALLBLOCKER instead opens BlockListView and finishes, and
 * with no "type" extra the activity finishes at once. contentFragment is kept so the Drive
 * callbacks inherited from DriveBackupActivity, and onNewIntent, can pass state to it when it has
 * the matching type.
 */
package com.app.dashboardnew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.dashboardnew.drive.DriveBackupActivity;

import ads.AdManager;
import app.analytics.AnalyticsKt;
import backup.SelectionState;
import app.ads.AdUtils;
import app.recording.settings.LocatorFragment;
import fragments.VoiceFragment;
import app.fragments.FaqFragment;
import app.fragments.RecordingFragment;
import tools.ToolType;

public class ShowFragmentToolsActivity extends DriveBackupActivity {
    /**
     * Null for CALLBLOCKER; the instanceof checks below are false for null, so no forwarding
     * happens then.
     */
    public Fragment contentFragment;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSignedOut() {
        super.onSignedOut();
        // Clears any selection in the backup fragment after sign-out.
        if (this.contentFragment instanceof SelectionState) {
            ((SelectionState) this.contentFragment).clearSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("type")) {
            boolean fromMapper = false;
            String title = null;
            this.contentFragment = null;
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other string.
            ToolType toolType = ToolType.valueOf(getIntent().getStringExtra("type"));
            if (getIntent().getBooleanExtra("fromMapper", false)) {
                fromMapper = true;
            }
            switch (toolType) {
                case VOICERECORDING:

                    AnalyticsKt.logEventFull(this, "Click_On_Recording_Home", "RECORDINGFragment_Voice", "AN_Click_on_Voice_Fragment");
                    this.contentFragment = VoiceFragment.newInstance(0);
                    title = getString(R.string.voice_recording);
                    break;
                case FAQ:

                    AnalyticsKt.logEventFull(this, "Click_On_Faq_Home", "FAQBUTTON", "AN_Click_on_Faq_frag");
                    this.contentFragment = FaqFragment.newInstance(0);
                    title = getString(R.string.faq);
                    break;
                case MOBILE_LOCATOR:
                    AnalyticsKt.logEventFull(this, "Click_On_MobileLocator_Home", "MOBILE_LOCATOR", "AN_Click_on_Mobile_Locator_frag");
                    this.contentFragment = LocatorFragment.newInstance(0);
                    title = getString(R.string.caller_id);
                    break;
                case BACKUP:

                    AnalyticsKt.logEventFull(this, "Drive_Click", "SettingPageDrive", "AN_Click_On_Drive_From_SettingPage");
                    this.contentFragment = SelectionState.newInstance(0);
                    title = getString(R.string.backup_recording);
                    break;
                case CALLBLOCKER:
                    AnalyticsKt.logEventFull(this, "Click_On_CallBlocker_Button", "FROMMOREPAGECallBlockerClick", "AN_Call_Blocker_Button_Click_From_Tool_Frag");
                    Intent i = new Intent(ShowFragmentToolsActivity.this, BlockListView.class);
                    // fromMapper is passed on so BlockListView knows where it was opened from.
                    if (fromMapper) {
                        i.putExtra("fromMapper", true);
                    }
                    startActivity(i);
                    finish();
                    break;
            }
            // The early return below means the finish call at the end runs only when the "type"
            // extra is absent.
            if (!toolType.equals(ToolType.CALLBLOCKER)) {
                setTitle(title);
                replaceFragment(contentFragment, false, R.id.fl_container);

                // No ad is shown when the screen was opened with fromMapper.
                if (!fromMapper){

                    // The choice is made by comparing title text. Voice recording and backup get
                    // showExitAdIfDue, caller ID gets a full-screen ad whose flag depends on
                    // AdUtils.callerIdFlag being "1", and FAQ gets no ad.
                    if (!title.equalsIgnoreCase(getString(R.string.voice_recording)) && !title.equalsIgnoreCase(getString(R.string.backup_recording))){
                        if (title.equalsIgnoreCase(getString(R.string.caller_id))) {
                            AdManager.getInstance().showFullAds(this, AdUtils.callerIdFlag.equalsIgnoreCase("1"));
                        }
                    }else {
                        showExitAdIfDue();
                    }
                }

                return;
            }
            return;
        }
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a RecordingFragment takes the new intent's "query" extra; any other fragment
        // ignores it.
        if (!(this.contentFragment instanceof RecordingFragment)) {
            return;
        }
        ((RecordingFragment) this.contentFragment).setQuery(intent.getStringExtra("query"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; other items go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void setPhoto(Bitmap photo) {
        super.setPhoto(photo);
        if (this.contentFragment instanceof SelectionState) {
            ((SelectionState) this.contentFragment).setPhoto(photo);
        }
    }

    @Override
    public void onDriveReady() {
        // Passes the signed-in account email and display name on to the backup fragment.
        String account = getEmail();
        String name = getDisplayName();
        if (this.contentFragment instanceof SelectionState) {
            ((SelectionState) this.contentFragment).setAccount(account, name);
        }
    }

    @Override
    public void onSignInFailed() {
        // A failed sign-in gets the same handling as a sign-out.
        onSignedOut();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
