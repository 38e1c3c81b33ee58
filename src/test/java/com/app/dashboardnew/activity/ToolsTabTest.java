/*
 * Drives the dashboard's second pager page with Robolectric. Each of the four tool cards is
 * clicked, and the intent it queues must target ShowFragmentToolsActivity. That same intent then
 * builds the host, whose container fragment and title are checked. The Go Pro row and the drawer's
 * FAQ item are checked the same way. Intents are read from the dashboard's shadow queue in order,
 * so each click must be followed by exactly one read.
 */
package com.app.dashboardnew.activity;

import static com.app.dashboardnew.activity.MainScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.dashboardnew.drive.DriveBackupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragments.FaqFragment;
import app.recording.settings.LocatorFragment;
import backup.SelectionState;
import engine.app.inapp.BillingListActivityNew;
import fragments.VoiceFragment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest extends MainScreens {

    @Test
    public void eachCardOpensItsToolAndGoProOpensThePlans() {
        reset();
        DashBoardActivityNew screen = dashboard().get();
        // Index 1 selects the page whose fragment holds the tool cards looked up below.
        screen.viewPager.setCurrentItem(1);
        idle();
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the overlay permission asked at start
        android.view.View tools = screen.pagerAdapter.toolsFragment.getView();
        int[] cards = {R.id.iv_card_1, R.id.iv_card_2_record, R.id.iv_card_3, R.id.iv_card_4};
        // shown and titles have three entries for four cards; index 3 reaches continue before
        // either array is read.
        Class<?>[] shown = {VoiceFragment.class, SelectionState.class, LocatorFragment.class};
        String[] titles = {"Voice recorder", "File on Google Drive", "Caller ID"};
        for (int i = 0; i < cards.length; i++) {
            tools.findViewById(cards[i]).performClick();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(ShowFragmentToolsActivity.class.getName(), intent.getComponent().getClassName());
            // Building the host from the very intent the dashboard queued tests the extras it
            // carries, not only its target class.
            ShowFragmentToolsActivity tool = Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup().get();
            idle();
            if (i == 3) { // the call blocker is its own screen
                assertEquals(BlockListView.class.getName(), shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
                // The host hands off to BlockListView and finishes, so there is no container
                // fragment to check for this card.
                assertTrue(tool.isFinishing());
                continue;
            }
            Fragment fragment = tool.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            assertEquals(shown[i], fragment.getClass());
            assertEquals(titles[i], tool.getTitle().toString());
            if (i == 1) { // the backup screen: the account above the Drive list
                assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.backup_list) instanceof DriveBackupFragment);
            }
        }
        tools.findViewById(R.id.ll_go_pro).performClick();
        assertEquals(BillingListActivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The drawer's FAQ opens in the same host.
        screen.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_faq));
        Intent faq = shadowOf(screen).getNextStartedActivity();
        ShowFragmentToolsActivity tool = Robolectric.buildActivity(ShowFragmentToolsActivity.class, faq).setup().get();
        assertTrue(tool.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FaqFragment);
    }
}
