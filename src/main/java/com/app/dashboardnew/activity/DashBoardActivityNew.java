/*
 * Hosts the main dashboard: a three-page ViewPager with custom tab views, a navigation drawer, a
 * banner ad and two local broadcast receivers. onCreate builds the drawer, pager and tabs,
 * registers both receivers (removed again in onDestroy), starts the update check, asks for
 * notification permission, may start the call recording service and opens any tab named by the
 * launch intent. Page changes go through onPageSelected, which restyles the old and new tab and
 * keeps currentPage in step. refreshPending, set by a backup broadcast, holds back a refresh of
 * the first page's list until that page is shown again by swipe or back press.
 */
package com.app.dashboardnew.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.services.ActiveCallServicePer;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.ads.AdsHelper;

import app.recording.settings.RecordingListFragment;

import app.ui.BaseRecorderActivity;

import app.recordings.ui.RecordingPagerAdapter;

import callback.DashboardCallback;

import update.InAppUpdateManager;

import selection.SelectionState;

import androidx.core.app.ActivityCompat;

import ads.AdManager;

import app.monetize.RatingPrompt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import data.AdSdkHelper;

import app.callrecorder.FileUtils;

import app.callrecorder.Prefs;

import flags.AppFlags;

import tools.ToolType;

import info.AppInfo;

public class DashBoardActivityNew
		extends BaseRecorderActivity implements NavigationView.OnNavigationItemSelectedListener, DashboardCallback {

	/**
	 * Set by a "backupRefresh" broadcast; cleared once the first page's list is refreshed from
	 * onPageSelected or onBackPressed.
	 */
	public boolean refreshPending = false;
	/**
	 * Read by onUpdateCheckFinished to skip the launch prompt; set from the "PARAM_FROM_NOTI"
	 * extra in onCreate and forced true before the call blocker tool is opened.
	 */
	public boolean fromNotification;
	/**
	 * Index of the tab last styled as selected; onPageSelected compares it with the new position
	 * to decide which two tabs to restyle.
	 */
	public int currentPage = 0;
	public RelativeLayout mainLayout;
	public Toolbar toolbar;
	public ViewPager viewPager;
	public TabLayout tabLayout;
	public String tabTitles[];
	public RecordingPagerAdapter pagerAdapter;
	/**
	 * Receives updated drive ids in onDriveReady, but only when it is non-null.
	 */
	public SelectionState selectionState;
	/**
	 * Passed to ActivityCompat.requestPermissions; it holds just the notification permission.
	 */
	public final String[] notificationPermissions = {
			Manifest.permission.POST_NOTIFICATIONS
	};

	public NavigationView navigationView;
	public DrawerLayout drawerLayout;
	public InAppUpdateManager inAppUpdateManager;
	/**
	 * A true "Saved_AUdio_Recording" extra jumps to the first page and refreshes its list at once,
	 * while a true "backupRefresh" extra only marks refreshPending so the refresh waits. Both
	 * extras default to false, so an intent carrying neither does nothing.
	 */
	public BroadcastReceiver savedRecordingReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				boolean listRefresh = intent.getBooleanExtra("Saved_AUdio_Recording",
						false);
				boolean backupRefresh = intent.getBooleanExtra("backupRefresh", false);
				System.out.println("12345 got the message for listRefresh"+listRefresh+"   "+backupRefresh);
				if (listRefresh) {
					viewPager.setCurrentItem(0);
					// The fragment comes from pagerAdapter.getItem at the current index; the
					// instanceof check skips the refresh when that page is not a
					// RecordingListFragment.
					Fragment page = pagerAdapter.getItem(viewPager.getCurrentItem());
					if (page instanceof RecordingListFragment) {
						RecordingListFragment listFragment = (RecordingListFragment) page;
						listFragment.onRefresh();
					}

				}
				if (backupRefresh) {
					refreshPending = true;

				}
			} catch (Exception e) {}

		}
	};

	/**
	 * Forwards to handleExitMapper only when both the click type and click value extras are
	 * present.
	 */
	public final BroadcastReceiver exitMapperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {


			String click_type = intent.getStringExtra("click_type");
			String click_value = intent.getStringExtra("click_value");
			if (click_type != null && click_value != null) {
				handleExitMapper(click_type, click_value);
			}
		}
	};

	@Override
	public void onUpdateCheckFinished() {
		// Reached from the update flow and after a cancelled update in onActivityResult; the
		// launch prompt shows only when prompts are not disabled and the screen was not opened
		// from a notification.
		if (!isPromptDisabled() && !isFromNotification()) {
			getPromptHelper().showLaunchPrompt(this);
		}
	}

	/**
	 * Both preferences default to true, so unset settings count as enabled. The service starts
	 * only on API 28 (P) and above and only when both are true; on API 27, for example, nothing
	 * starts whatever the preferences say.
	 */
	public final void startRecordingServiceIfEnabled() {
		boolean runNotification = Prefs.getBoolean2(
				this,
				"PREF_RUNNING_NOTIFICATION",
				true
		);

		boolean recordCall = Prefs.getBoolean2(
				this,
				"PREF_RECORD_CALLS",
				true
		);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (runNotification && recordCall) {
				startCallRecordingService();
			}
		}
	}


	/**
	 * Styles the current item's tab as selected: scaled to 1.016, selected background, primary
	 * text colour. It runs once after the custom tabs are set, because onPageSelected only fires
	 * on later page changes.
	 */
	public final void highlightCurrentTab() {

		// Needs a custom view on the tab; setupCustomTabs sets them before calling this.
		View tab = tabLayout.getTabAt(viewPager.getCurrentItem()).getCustomView();
		RelativeLayout rl = (RelativeLayout) tab.findViewById(R.id.rl);
		TextView tv = (TextView) tab.findViewById(R.id.tab_textView);
		tab.setScaleX(1.016f);
		tab.setScaleY(1.016f);
		rl.setBackground(getResources().getDrawable(R.drawable.tab_btn_s));
		tv.setTextColor(getResources().getColor(R.color.colorPrimary));
	}

	/**
	 * Moves the selected look from oldTabIndex to newTabIndex: the new tab goes to scale 1.016
	 * with the selected drawable and primary text, the old one to 0.984 with the plain drawable
	 * and deep_white text. Both tabs must already have custom views.
	 */
	public final void updateTabStyles(int newTabIndex, int oldTabIndex) {
		View newTab = tabLayout.getTabAt(newTabIndex).getCustomView();
		View oldTab = tabLayout.getTabAt(oldTabIndex).getCustomView();
		TextView newTextView = (TextView) newTab.findViewById(R.id.tab_textView);
		TextView oldTextView = (TextView) oldTab.findViewById(R.id.tab_textView);
		RelativeLayout rlnew = (RelativeLayout) newTab.findViewById(R.id.rl);
		RelativeLayout rlold = (RelativeLayout) oldTab.findViewById(R.id.rl);
		newTab.setScaleX(1.016f);
		newTab.setScaleY(1.016f);
		oldTab.setScaleX(0.984f);
		oldTab.setScaleY(0.984f);
		newTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
		oldTextView.setTextColor(getResources().getColor(R.color.deep_white));
		rlnew.setBackground(getResources().getDrawable(R.drawable.tab_btn_s));
		rlold.setBackground(getResources().getDrawable(R.drawable.tab_btn));
	}

	public final boolean isDrawerOpen() {
		// Returns false while drawerLayout has not been looked up yet.
		return drawerLayout != null
				&& drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	public final void closeDrawer() {
		if (drawerLayout != null
				&& drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	/**
	 * Back first closes an open drawer; otherwise on a later page it returns to page 0 and runs
	 * any pending list refresh; only on page 0 with the drawer closed does it show the exit
	 * prompt.
	 */
	@Override
	public void onBackPressed() {
		System.out.println("sdjbcjdfhbvjdfh.." + viewPager.getCurrentItem());

		if (isDrawerOpen()) {
			closeDrawer();
		} else if(viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(0);
			// If onPageSelected has already run for page 0 it has cleared refreshPending, so this
			// branch then does not refresh a second time.
			if (refreshPending) {
				refreshPending = false;
				Fragment page = pagerAdapter.getItem(viewPager.getCurrentItem());
				if (page instanceof RecordingListFragment) {
					RecordingListFragment listFragment = (RecordingListFragment) page;
					listFragment.onRefresh();
				}
			}
		}else{
			AdManager.getInstance().showExitPrompt(DashBoardActivityNew.this,mainLayout);
		}


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate and setContentView so the inflated layout
		// and strings use the saved language index, which defaults to 0.
		FileUtils.setLocale(this, Prefs.getInt2(this, "PREF_LANGUAGE_POSTION", 0));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new_dash);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("Home");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Needs toolbar assigned first, since the drawer toggle binds to it.
		setupNavigationDrawer();
		// Kept as a local so the page listener below uses the launch value; later calls to
		// setFromNotification do not change what the listener sees.
		boolean fromNotificationLocal = this.getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);

		setFromNotification(fromNotificationLocal);

		tabTitles = getResources().getStringArray(R.array.tabTitles_new);
		pagerAdapter = new RecordingPagerAdapter(getSupportFragmentManager(), tabTitles);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

		// Keeps every page but the visible one alive: with 3 pages the limit is 2; with 0 or 1
		// page it falls back to 1.
		int limit = (pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1);
		viewPager.setOffscreenPageLimit(limit);

		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each page change broadcasts "custom-event-name" with RemoveContextualMenu set,
				// so listeners can drop an open contextual menu.
				Intent intentg = new Intent("custom-event-name");
				intentg.putExtra("RemoveContextualMenu", true);
				LocalBroadcastManager.getInstance(DashBoardActivityNew.this).sendBroadcast(intentg);
				if (!fromNotificationLocal) {
					onTabChanged();
				}
				if (refreshPending && position == 0) {
					refreshPending = false;
					Fragment page = pagerAdapter.getItem(viewPager.getCurrentItem());
					if (page instanceof RecordingListFragment) {
						RecordingListFragment listFragment = (RecordingListFragment) page;
						listFragment.onRefresh();
					}
				}

				// Restyles only when the position differs from currentPage; moving from 0 to 2,
				// for example, styles tab 2 as selected and tab 0 as plain, then currentPage
				// becomes 2.
				if (position > currentPage) {

					updateTabStyles(position, currentPage);
				} else if (currentPage > position) {
					updateTabStyles(position, currentPage);
				}
				currentPage = position;
			}
		});

		// Has to follow setupWithViewPager, which creates the tabs that getTabAt returns here.
		setupCustomTabs();
		LocalBroadcastManager.getInstance(this).registerReceiver(savedRecordingReceiver,
				new IntentFilter("Saved_AUdio_Recording"));
		LocalBroadcastManager.getInstance(this).registerReceiver(exitMapperReceiver,
				new IntentFilter("Exit_Mapper_For_App"));
		inAppUpdateManager = new InAppUpdateManager(this);
		// The update result comes back through onActivityResult with
		// InAppUpdateManager.REQUEST_CODE.
		inAppUpdateManager.checkForUpdate(this);
		requestNotificationPermission();
		startRecordingServiceIfEnabled();
		// Passing null makes openTargetTab read "click_value" from the launch intent.
		openTargetTab(null);

		LinearLayout adsLayout = findViewById(R.id.adsbanner);
		adsLayout.addView(AdManager.getInstance().getBannerView(DashBoardActivityNew.this));

	}

	/**
	 * Gives tabs 0, 1 and 2 the custom_tab layout with the recording, tools and settings labels.
	 * getTabAt is dereferenced for indexes 0 to 2, so the adapter must supply at least three
	 * pages.
	 */
	public final void setupCustomTabs() {
		View homeTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView homeText = (TextView) homeTab.findViewById(R.id.tab_textView);
		homeText.setText(getResources().getString(R.string.recording));
		tabLayout.getTabAt(0).setCustomView(homeTab);

		View recorderTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView recorderText = (TextView) recorderTab.findViewById(R.id.tab_textView);
		recorderText.setText(getResources().getString(R.string.tools));
		tabLayout.getTabAt(1).setCustomView(recorderTab);

		View toolsTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView toolsText = (TextView) toolsTab.findViewById(R.id.tab_textView);
		toolsText.setText(getResources().getString(R.string.settings));
		tabLayout.getTabAt(2).setCustomView(toolsTab);

		highlightCurrentTab();
	}

	public final void requestNotificationPermission() {

		// The runtime request is only made on API 33 (TIRAMISU) and above, and only while the
		// permission is not yet granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return;
		}

		if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// 15 is the request code that onRequestPermissionsResult checks for.
		ActivityCompat.requestPermissions(this, notificationPermissions, 15);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 15) {
			// A denial, or an empty result array, shows a dialog that cannot be cancelled: Enable
			// opens this app's system details screen, Not Now finishes the activity.
			if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle("Required Permissions")
						.setMessage("Please allow required permissions to use call recorder.\nGo to App->Permissions and then enable all permissions.")
						.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppFlags.shouldHandleResume = false;
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								// The "package" scheme with this app's package name points the
								// settings screen at this app.
								Uri uri = Uri.fromParts("package", DashBoardActivityNew.this.getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						})
						.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes the two receivers registered in onCreate from the same LocalBroadcastManager.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(savedRecordingReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(exitMapperReceiver);
	}

	public final void setupNavigationDrawer() {
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(toggle);
		// Clearing before inflating keeps items from being duplicated if this setup runs again.
		navigationView.getMenu().clear();
		navigationView.inflateMenu(R.menu.activity_main_drawer_new);
		navigationView.setItemIconTintList(null);
		navigationView.setNavigationItemSelectedListener(this);

		View header = navigationView.getHeaderView(0);
		TextView txtVersion = header.findViewById(R.id.appVersion);
		// Shows "Version - 1." followed by the version code; a code of 42 gives "Version - 1.42".
		txtVersion.setText("Version - " + 1 + "." + AppInfo.getVersionCode(this));
		// Matches the toggle's icon to the drawer's current open or closed state.
		toggle.syncState();
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Each handled item closes the drawer before acting; ids not listed fall through and do
		// nothing.
		switch (item.getItemId()) {

			case R.id.nav_upgrade_to_pro:
				closeDrawer();
				showUpgradeToPro();
				break;
			case R.id.nav_change_lang:
				closeDrawer();
				showLanguageDialog(this);
				break;
			case R.id.nav_more_apps:
				closeDrawer();

				new AdsHelper().openMoreApps(DashBoardActivityNew.this);
				break;
			case R.id.nav_rate_us:
				closeDrawer();
				RatingPrompt ratingPrompt = new RatingPrompt();
				ratingPrompt.show(true, DashBoardActivityNew.this);

				break;
			case R.id.nav_feedback:
				closeDrawer();

				AdsHelper adsHelper = new AdsHelper();
				adsHelper.openFeedback(DashBoardActivityNew.this);
				break;
			case R.id.nav_share:
				closeDrawer();

				new AdsHelper().shareApp(DashBoardActivityNew.this);
				break;
			case R.id.nav_about_us:
				closeDrawer();
				AdManager.getInstance().showAboutUs(DashBoardActivityNew.this);
				break;
			case R.id.nav_faq:
				closeDrawer();
				Intent i = new Intent(this, ShowFragmentToolsActivity.class);
				i.putExtra("type", ToolType.FAQ.name());
				startActivity(i);
				break;
		}
		// Returning false means NavigationView does not mark the tapped item as selected.
		return false;
	}

	public final void startCallRecordingService() {

		Intent intent = new Intent(this, ActiveCallServicePer.class);

		// From API 26 (O) the service is started with startForegroundService, which expects the
		// service to call startForeground shortly after; older versions use startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	@Override
	public void onRecordingStopped() {

	}

	@Override
	public void onRecordingStarted() {

	}

	@Override
	public void openSettingsTab() {
		// Page 2 carries the settings label set in setupCustomTabs.
		viewPager.setCurrentItem(2);
	}

	@Override
	public void onDriveReady() {
		// The ids are saved first and then handed on to selectionState when it exists.
		String driveID = getDriveId();
		String driveFolderID = getDriveFolderId();
		saveDriveIds(driveID, driveFolderID);
		System.out.println("Hey DashBoardActivityNew.onDriveClientReady");
		if (selectionState != null) {
			selectionState.updateDriveIds(driveID, driveFolderID);
		}
	}

	@Override
	public void onTabSelected(int position) {
	}

	@Override
	public void enableRecording() {
		// Also moves to page 2, the settings tab.
		viewPager.setCurrentItem(2);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		AdSdkHelper.getInstance().onActivityRestart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the update manager can continue an update started earlier.
		inAppUpdateManager.resumeUpdate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the update request is handled here; any result other than RESULT_OK counts as a
		// cancel, and onUpdateCheckFinished then lets the launch prompt show.
		if (requestCode == InAppUpdateManager.REQUEST_CODE) {
			if (resultCode != RESULT_OK) {
				inAppUpdateManager.onUpdateCancelled();
				onUpdateCheckFinished();
				System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED " + resultCode);
			} else {
				System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK " + resultCode);
			}
		}
	}

	/**
	 * A null argument falls back to the intent extra. "appsetting" selects page 2; "call_blocker",
	 * "backup", "mobiletracker" and "audio_recorder" select page 1; other values leave the page as
	 * it is. Any non-null value then goes on to openMapperTool.
	 */
	public final void openTargetTab(String click_value) {
		if (click_value == null) {
			click_value = getIntent().getStringExtra("click_value");
		}
		System.out.println("Hey DashBoardActivityNew.onCreate 1123 " + click_value);

		if (click_value != null) {
			System.out.println("Hey DashBoardActivityNew.onCreate 1123 " + click_value);

			// This switch matches case-sensitively while openMapperTool ignores case, so "Backup"
			// opens the backup tool without changing the page.
			switch (click_value) {
				case "call_blocker":
					viewPager.setCurrentItem(1);
					break;
				case "backup":
					viewPager.setCurrentItem(1);
					break;
				case "appsetting":
					viewPager.setCurrentItem(2);
					break;
				case "mobiletracker":
					viewPager.setCurrentItem(1);
					break;
				case "audio_recorder":
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
			}
		}
		if (click_value != null) {
			openMapperTool(click_value);
		}


	}

	/**
	 * Launches ShowFragmentToolsActivity with the matching ToolType name and "fromMapper" set to
	 * true; values other than the four listed launch nothing.
	 */
	public final void openMapperTool(String value) {
		if (value.equalsIgnoreCase("backup")) {
			Intent BackupIntent = new Intent(this, ShowFragmentToolsActivity.class);
			BackupIntent.putExtra("type", ToolType.BACKUP.name());
			BackupIntent.putExtra("fromMapper", true);
			startActivity(BackupIntent);
		} else if (value.equalsIgnoreCase("mobiletracker")) {
			Intent mobTrackIntent = new Intent(this, ShowFragmentToolsActivity.class);
			mobTrackIntent.putExtra("type", ToolType.MOBILE_LOCATOR.name());
			mobTrackIntent.putExtra("fromMapper", true);
			startActivity(mobTrackIntent);
		} else if (value.equalsIgnoreCase("audio_recorder")) {
			Intent phoneRecInten = new Intent(this, ShowFragmentToolsActivity.class);
			phoneRecInten.putExtra("type", ToolType.VOICERECORDING.name());
			phoneRecInten.putExtra("fromMapper", true);
			startActivity(phoneRecInten);
		} else if (value.equalsIgnoreCase("call_blocker")) {
			// The call blocker screen opens only when FileUtils.isBlockFeatureHidden() returns
			// false, and fromNotification is set before it is started.
			if (!FileUtils.isBlockFeatureHidden()) {
				setFromNotification(true);
				Intent callBlocker = new Intent(this, ShowFragmentToolsActivity.class);
				callBlocker.putExtra("type", ToolType.CALLBLOCKER.name());
				callBlocker.putExtra("fromMapper", true);
				startActivity(callBlocker);
			}
		}
	}

	/**
	 * Acts only on the "deeplink" click type, ignoring case. Six gcm_ values go to
	 * AdManager.handleDeepLink; any other value picks a tab, may open a tool screen and then
	 * finishes this activity. Exceptions are caught and printed.
	 */
	public final void handleExitMapper(String click_type, String click_value) {
		if (click_type == null || click_value == null) {
			return;
		}
		try {
			if (click_type.equalsIgnoreCase("deeplink")) {
				switch (click_value) {
					case "gcm_force_appUpdate":
					case "gcm_shareapp":
					case "gcm_feedback":
					case "gcm_rateapp":
					case "gcm_removeads":
					case "gcm_moreapp":
						AdManager.getInstance().handleDeepLink(DashBoardActivityNew.this, click_value);
						break;
					default:
						openTargetTab(click_value);
						finish();
						break;
				}
			}
		} catch (Exception e) {
			System.out.println("AHandler.callingForMapper excep " + e.getMessage());
		}
	}

	public boolean isFromNotification() {
		return fromNotification;
	}

	public void setFromNotification(boolean fromNotification) {
		this.fromNotification = fromNotification;
	}
}
