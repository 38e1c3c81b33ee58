/*
 * Backs a pager with four fixed tabs (recording, settings, locator and backup), creating each
 * tab's fragment when asked and titling pages from string resources. Every fragment getItem
 * creates is stored in fragmentsByTab under its tab. getCachedFragment and getFragmentFor then
 * return it, or null for a tab not yet created. indexOf maps a tab back to its page index.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.autocallrecorder.R;

import java.util.HashMap;
import java.util.Map;

import backup.BackupFragment;
import app.fragments.BaseSectionFragment;
import app.fragments.LocatorFragment;
import app.fragments.RecordingFragment;
import app.fragments.SettingsFragment;
import app.model.MainMenuItem;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Built once by getTabs. Its order fixes the page indices: 0 recording, 1 setting, 2 locator,
     * 3 backup.
     */
    public final MainMenuItem[] tabs;
    public final Resources resources;
    /**
     * Holds the most recent fragment getItem made for each tab.
     */
    public Map<MainMenuItem, Fragment> fragmentsByTab = new HashMap();

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        tabs = getTabs();
        resources = context.getResources();
    }

    public int indexOf(MainMenuItem tab) {
        for (int i = 0; i < this.tabs.length; i++) {
            // Identity comparison is enough because the tabs are enum constants.
            if (tab == this.tabs[i]) {
                return i;
            }
        }
        // A tab not in the array, including null, gives -1.
        return -1;
    }

    /**
     * Each call creates a new fragment, with the page index as its section number, and replaces
     * that tab's entry in fragmentsByTab.
     */
    public Fragment getItem(int sectionNumber) {
        Fragment fragment = null;
        BaseSectionFragment sectionFragment = null;
        MainMenuItem tab = this.tabs[sectionNumber];
        switch (tab) {
            case RECORDING:
                sectionFragment = RecordingFragment.newInstance(sectionNumber);
                break;
            case SETTING:
                sectionFragment = SettingsFragment.newInstance(sectionNumber);
                break;
            case MOBILE_LOCATOR:
                sectionFragment = LocatorFragment.newInstance(sectionNumber);
                break;
            case BACKUP:
                sectionFragment = BackupFragment.newInstance(sectionNumber);
                break;
        }
        if (sectionFragment != null) {
            fragment = sectionFragment;
            this.fragmentsByTab.put(tab, fragment);
        }
        return fragment;
    }

    public CharSequence getPageTitle(int position) {
        switch (this.tabs[position]) {
            case RECORDING:
                return this.resources.getString(R.string.recording);
            case SETTING:
                return this.resources.getString(R.string.settings);
            case MOBILE_LOCATOR:
                return this.resources.getString(R.string.location);
            case BACKUP:
                return this.resources.getString(R.string.backup);
            // Any other tab gives a null title.
            default:
                return null;
        }
    }

    public Fragment getCachedFragment(int position) {
        return (Fragment) this.fragmentsByTab.get(this.tabs[position]);
    }

    public int getCount() {
        return this.tabs.length;
    }

    public Fragment getFragmentFor(MainMenuItem tab) {
        return (Fragment) this.fragmentsByTab.get(tab);
    }

    /**
     * Returns a new array on each call; the constructor keeps the one it gets.
     */
    public final MainMenuItem[] getTabs() {
        return new MainMenuItem[]{MainMenuItem.RECORDING, MainMenuItem.SETTING, MainMenuItem.MOBILE_LOCATOR, MainMenuItem.BACKUP};
    }

}
