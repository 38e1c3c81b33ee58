/*
 * Main screen: a swipeable pager of tab pages supplied by TabPagerAdapter, a tab bar kept in step
 * with it, and a navigation drawer holding a MoreFragment that receives the drawer's clicks.
 * onCreate must run bindViews before setupUi, and setupUi before handleNotificationIntent, because
 * selecting a tab uses the pager and its adapter. Drawer clicks are recorded and acted on once the
 * drawer has closed. Drive and account events from the base class go to the backup tab's fragment,
 * and requests to open recording, settings or the locator switch the pager to that tab.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.views.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import app.base.RecordingBaseActivity;

import app.ui.adapter.TabPagerAdapter;

import backup.BackupFragment;
import app.fragments.MoreFragment;
import app.fragments.RecordingFragment;
import app.fragments.SettingsFragment;
import app.model.MainMenuItem;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

public class TabbedActivity extends RecordingBaseActivity implements View.OnTouchListener {

    public CustomViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public DrawerLayout drawerLayout;

    public Toolbar toolbar;
    /**
     * Drawer item waiting to be handled when the drawer closes; 0 means none is pending.
     */
    public int selectedMenuId = 0;

    @Override
    public void onDriveReady() {
        // Account details reach the backup tab before its list is refreshed.
        onAccountChanged();
        Fragment f = pagerAdapter.getFragmentFor(MainMenuItem.BACKUP);
        if (f != null) {
            ((BackupFragment) f).refresh();
        }
    }

    @Override
    public void onRecordingEnabled() {
        // Jumps to the settings tab and updates its recording switch, if that fragment exists.
        selectMenuItem(MainMenuItem.SETTING);
        SettingsFragment fSettings = (SettingsFragment) pagerAdapter.getFragmentFor(MainMenuItem.SETTING);
        if (fSettings != null) {
            fSettings.refreshRecordSwitch();
        }
    }

    public final void handleNotificationIntent() {
        String param_file_path = getIntent().getStringExtra("PARAM_FILE_PATH");
        String param_file_type = getIntent().getStringExtra("PARAM_FILE_TYPE");

        // All three extras must be present. The file path and type are only checked here, not
        // used, before the recording tab is shown.
        if (getIntent().hasExtra("PARAM_FROM_NOTI") && param_file_path != null && param_file_type != null) {
            selectRecordingTab();
        }
    }
    public void disableSwiping() {
        // Also locks the drawer closed, so neither the pages nor the drawer move while disabled;
        // enableSwiping undoes both.
        if (viewPager != null)
            viewPager.setPagingEnabled(false);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    public void enableSwiping() {
        if (viewPager != null)
            viewPager.setPagingEnabled(true);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    @Override
    public void onMenuItemClick(int id) {
        // The login item is handled at once and leaves nothing pending. Every other item closes
        // the drawer first and is handled in onDrawerClosed.
        selectedMenuId = id;
        if (id == R.id.rl_login) {
            selectedMenuId = 0;
            listener.handleClick(id);
        } else {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public final void bindViews() {
        viewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tab_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
    }

    public final void attachTabTouchListeners() {
        // The tab bar's first child holds one view per tab, and each gets this activity as its
        // touch listener. This runs after setupWithViewPager creates those tab views, so tabs
        // added later get no listener.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // this will disable the tab touch events when the view pager swiping is disabled
        return !viewPager.isEnabled();
    }

    public final void setupUi() {
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to that many pages on each side of the current one. With no more pages than
        // MainMenuItem constants, every tab fragment stays created and the adapter can reach it.
        viewPager.setOffscreenPageLimit(MainMenuItem.values().length);

        // The page listener moves the tab indicator and calls refreshPage on each page change.
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this, tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.setupWithViewPager(viewPager);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(TabbedActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Handles the item chosen in onMenuItemClick. A value of 0 means none was
                // chosen.
                listener.handleClick(selectedMenuId);
                selectedMenuId = 0;
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState draws the toggle icon to match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        attachTabTouchListeners();

        // listener is set here; onMenuItemClick and the drawer callback use it, so they
        // depend on setupUi having run.
        listener = MoreFragment.newInstance();
        // The drawer content is the MoreFragment, placed into nav_view.
        replaceFragment(listener, false, R.id.nav_view);
    }

    public void selectMenuItem(MainMenuItem which) {
        if (viewPager != null) {
            // indexOf returns -1 for an item without a tab, which leaves the page unchanged.
            int position = pagerAdapter.indexOf(which);
            if (position != -1) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    public static class TabPageChangeListener
      extends TabLayout.TabLayoutOnPageChangeListener {

        public final TabbedActivity tabbedActivity;

        public TabPageChangeListener(TabbedActivity activity, TabLayout tabLayout) {
            super(tabLayout);
            this.tabbedActivity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // super keeps the tab bar's selection in step with the swiped page.
            super.onPageSelected(position);
            this.tabbedActivity.refreshPage(position);
        }
    }

    public final void refreshPage(int currentPage) {

        // The saved language is reapplied on every page change. Page 0 needs nothing more. For
        // other pages with a cached fragment, a settings page shows its banner and the options
        // menu is rebuilt for the new page.
        FileUtils.setLocale(this, Prefs.getInt2(this, "PREF_LANGUAGE_POSTION", 0));
        if (currentPage == 0) {
            return;
        }
        Fragment f = pagerAdapter.getCachedFragment(currentPage);
        if (f != null) {
            if (f instanceof SettingsFragment)
                ((SettingsFragment)f).showBanner();
            invalidateOptionsMenu();
        }
    }
    @Override
    public void onBackPressed() {

        drawerLayout = findViewById(R.id.drawer_layout);
        // When the drawer is open, Back closes it instead of leaving the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate and before the layout is inflated.
        FileUtils.setLocale(this, Prefs.getInt2(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be set before setupUi, which passes it to the drawer toggle.
        setSupportActionBar(toolbar);
        bindViews();
        setupUi();
        trySilentSignIn();
        // Runs last, so the pager and adapter exist when it selects the recording tab.
        handleNotificationIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (pagerAdapter != null && viewPager != null) {
            // pass the search query to the recording fragment
            Fragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
            if (fragment instanceof RecordingFragment) {
                ((RecordingFragment) fragment).setQuery(intent.getStringExtra("query"));
            }
        }
    }

    @Override
    public void setPhoto(Bitmap bm) {
        super.setPhoto(bm);
        Fragment f = pagerAdapter.getFragmentFor(MainMenuItem.BACKUP);
        if (f != null) {
            ((BackupFragment) f).setAvatar(bm);
        }
    }

    public void onAccountChanged() {
        String email = getEmail();
        String username = getDisplayName();
        Fragment fragment = pagerAdapter.getFragmentFor(MainMenuItem.BACKUP);
        if (fragment != null) {
            ((BackupFragment)fragment).setAccount(email, username);
        }
        // After the backup tab is updated, the base class's listener is notified as well.
        super.notifyListener(email,username);
    }

    /** Signed out: the backup tab shows the signed-out state too. */
    @Override
    public void onSignedOut() {
        super.onSignedOut();
        Fragment f = pagerAdapter.getFragmentFor(MainMenuItem.BACKUP);
        if (f != null) {
            ((BackupFragment) f).setAccount(null, null);
            ((BackupFragment) f).setAvatar(null);
        }
    }

    public void selectRecordingTab() {
        selectMenuItem(MainMenuItem.RECORDING);
    }

    @Override
    public void openSettings() {
        selectMenuItem(MainMenuItem.SETTING);
    }
    @Override
    public void openMobileLocator() {
        selectMenuItem(MainMenuItem.MOBILE_LOCATOR);
    }

}
