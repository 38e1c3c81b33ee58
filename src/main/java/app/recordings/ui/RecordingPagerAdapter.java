/*
 * Backs a ViewPager with three fixed pages: the recordings list, the tools page and the settings
 * page. getItem returns them by position, and the titles array supplies both page titles and the
 * page count. With more than three titles, positions past 2 make getItem return null.
 */
package app.recordings.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.recording.settings.RecordingListFragment;
import app.recording.settings.RecordingSettingsFragment;
import app.recording.settings.ToolsFragment;

public class RecordingPagerAdapter extends FragmentPagerAdapter {

    public String[] titles;

    public RecordingListFragment recordsFragment;
    public ToolsFragment toolsFragment;
    public RecordingSettingsFragment settingsFragment;

    public RecordingPagerAdapter(FragmentManager supportFragmentManager, String[] titles) {

        super(supportFragmentManager);

        this.titles = titles;

        // All three fragments are created once here and kept in fields. FragmentPagerAdapter asks
        // getItem only for a position whose fragment the manager does not already hold.
        recordsFragment = new RecordingListFragment();
        toolsFragment = new ToolsFragment();
        settingsFragment = new RecordingSettingsFragment();

    }


    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {

            case 0:

                fragment = recordsFragment;

                break;

            case 1:
                fragment = toolsFragment;
                break;

            case 2:
                fragment = settingsFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {

        return titles.length;

    }


    @Override
    public CharSequence getPageTitle(int position) {

        // The position must be within titles, otherwise an ArrayIndexOutOfBoundsException is
        // thrown.
        CharSequence title = titles[position];

        return title;

    }

}
