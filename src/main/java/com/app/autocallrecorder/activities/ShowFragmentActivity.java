/*
 * Hosts a single screen in one container, picked by the "type" extra, which names a MainMenuItem
 * constant. Each choice sets the title, and every choice except settings logs an analytics event.
 * The activity closes when the extra is missing or the type has no screen. Drive sign-in events
 * from the base activity reach the hosted screen only when it is a BackupFragment, and new intents
 * pass a search query only to a RecordingFragment.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.drive.DriveBackupActivity;

import app.analytics.AnalyticsKt;
import backup.BackupFragment;
import app.fragments.FaqFragment;
import app.fragments.LocatorFragment;
import app.fragments.RecordingFragment;
import app.fragments.SettingsFragment;
import app.model.MainMenuItem;

public class ShowFragmentActivity extends DriveBackupActivity {
 /**
  * The hosted screen; the Drive and search callbacks check its type before passing anything on.
  */
 public Fragment fragment;


 @Override
 public void onDriveReady() {
  // Account details are pushed before the backup list is refreshed.
  onAccountChanged();
  if (fragment instanceof BackupFragment) {
   ((BackupFragment) fragment).refresh();
  }
 }


 public void onBackPressed() {
  super.onBackPressed();
 }


 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_show_fragment);


  getSupportActionBar().setDisplayHomeAsUpEnabled(true);

  System.out.println("Check Logs ShowFAc 005 :: "+getIntent().hasExtra("type"));
  if (getIntent().hasExtra("type")) {
   // valueOf needs the extra to be the exact name of a constant; any other string throws
   // IllegalArgumentException.
   MainMenuItem type = MainMenuItem.valueOf(getIntent().getStringExtra("type"));
   // fragment is reset here, so a type with no case below leaves both the fragment and the title
   // null, and the host finishes.
   String title = null; fragment = null;


   switch (type) {
    case RECORDING:
     AnalyticsKt.logEventFull(this, "Click_On_Recording_Home", "RECORDINGFragment", "AN_Click_on_Recording_frag");
     this.fragment = RecordingFragment.newInstance(0);
     title = getString(R.string.recording);
     break;
    case SETTING:
     this.fragment = SettingsFragment.newInstance(0);
     title = getString(R.string.settings);
     break;
    case MOBILE_LOCATOR:
     AnalyticsKt.logEventFull(this, "Click_On_MobileLocator_Home", "MOBILE_LOCATOR", "AN_Click_on_Mobile_Locator_frag");
     this.fragment = LocatorFragment.newInstance(0);
     title = getString(R.string.location);
     break;
    case BACKUP:
     AnalyticsKt.logEventFull(this, "Drive_Click", "SettingPageDrive", "AN_Click_On_Drive_From_SettingPage");
     this.fragment = BackupFragment.newInstance(0);
     title = getString(R.string.backup_history);
     break;
    case FAQ:
     AnalyticsKt.logEventFull(this, "Click_On_Faq_Home", "FAQBUTTON", "AN_Click_on_Faq_frag");
     this.fragment = FaqFragment.newInstance(0);
     title = getString(R.string.faq);
     break;
    default:
     break;
   }
   if (fragment == null) {
    // A type without a screen of its own (MORE) closes the host.
    finish();
    return;
   }
   setTitle(title);

   replaceFragment(this.fragment, false, R.id.fl_container);
   return;
  }
  // Without a type extra there is nothing to show.
  finish();
 }


 public void onNewIntent(Intent intent) {
  super.onNewIntent(intent);
  // Only the query extra is used, and only when the hosted screen is a RecordingFragment.
  if (this.fragment instanceof RecordingFragment) {
   ((RecordingFragment) this.fragment).setQuery(intent.getStringExtra("query"));
  }
 }

 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
   case android.R.id.home:
    finish();
    return true;
  }
  return super.onOptionsItemSelected(item);
 }


 public void onResume() {
  super.onResume();
  System.out.println("Check Logs ShowFAc 006 :: " );
 }

 @Override
 public void setPhoto(Bitmap bm) {
  // The base class handles the photo first, and the backup screen then shows it as the avatar.
  super.setPhoto(bm);
  if (this.fragment instanceof BackupFragment) {
   ((BackupFragment) this.fragment).setAvatar(bm);
  }
 }


 public void onAccountChanged() {
  // Reads the signed-in email and display name from the base class and shows them on the backup
  // screen, if that screen is hosted.
  String email = getEmail();
  String username = getDisplayName();
  if (this.fragment instanceof BackupFragment) {
   ((BackupFragment) this.fragment).setAccount(email, username);
  }
 }


 @Override
 public void onSignedOut() {
  super.onSignedOut();
  // After the base class signs out, a null account and a null avatar put the backup screen into
  // its signed-out state.
  if (this.fragment instanceof BackupFragment) {
   ((BackupFragment) this.fragment).setAccount(null, null);
   ((BackupFragment) this.fragment).setAvatar(null);
  }
 }

 public void onDriveRefreshed() {
  // A refresh takes the same path as a fresh connection: account details first, then the backup
  // list.
  onDriveReady();
 }

 @Override
 public void onSignInFailed() {
  // A failed sign-in leaves the screen signed out.
  onSignedOut();
 }
}
