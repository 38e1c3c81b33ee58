/*
 * Tests three pieces with Robolectric: the recording store behind AdSdkHelper's singleton, the
 * in-app update check, and CustomViewPager's paging switch. The store test writes real recording
 * files and polls the main looper until the store's listener fires. It then checks the list order,
 * removal, the refresh broadcast and release. The update test uses a small activity implementing
 * DashboardCallback to count how often the check reports it has finished.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import com.app.autocallrecorder.views.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.callrecorder.RecordingManager;
import app.model.AudioFile;
import app.model.CallRecord;
import app.model.FileItem;
import callback.DashboardCallback;
import helpers.StorageHelper;
import update.InAppUpdateManager;

@RunWith(RobolectricTestRunner.class)
public class AdSdkHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper and sleeps 10 ms until done[0] is set or 500 rounds, about five
     * seconds, have passed. It then idles once more for tasks posted after the last check.
     */
    static void idleUntil(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeListsCallsAndVoiceRecordingsNewestFirstAndReloadsAfterACall() throws Exception {
        // Both singletons are cleared so getInstance builds a new store that holds nothing from
        // another test.
        RecordingManager.instance = null;
        AdSdkHelper.instance = null;
        Prefs.putInt(context, "PREF_RECORD_DELETE", 2); // kept 7 days
        File call = FileUtils.createRecordingFile(context, "555", "outgoing", MediaRecorder.OutputFormat.AMR_NB);
        // The file is written now, so only the past date in its name can place it last and past
        // the keep period, as asserted below.
        File oldCall = new File(call.getParentFile(), "Call_20200101_101010_in_777.amr");
        new FileWriter(oldCall).close();
        File voice = new File(new StorageHelper(context).getDirectory(), FileUtils.AUDIO_PREFIX + "1.m4a");
        new FileWriter(voice).close();
        // Pinning the voice file's time between the two calls gives the expected order: fresh
        // call, voice, old call.
        assertTrue(voice.setLastModified(1622541600000L)); // June 2021, between the two calls

        AdSdkHelper store = AdSdkHelper.getInstance();
        final List<List<FileItem>> results = new ArrayList<>();
        // Arrays let the lambda, which may only capture effectively final locals, report back:
        // done[0] marks delivery and done[1] holds the expired flag.
        final boolean[] done = {false, false};
        store.load(context);
        // The listener is added after load() is called, so its results must arrive on a later
        // main-looper pass, which idleUntil runs.
        store.addListener((items, expired) -> {
            results.add(items);
            done[0] = true;
            done[1] = expired;
        });
        idleUntil(done);
        List<FileItem> items = results.get(0);
        assertEquals(3, items.size());
        assertEquals(call, ((CallRecord) items.get(0)).file);
        assertEquals(voice.getPath(), ((AudioFile) items.get(1)).getPath());
        assertEquals(oldCall, ((CallRecord) items.get(2)).file);
        assertTrue("the old call is past the keep period", done[1]);

        // The player reads the rows that the list shows, and a deleted one leaves them.
        store.setItems(items);
        // Removing the voice row at index 1 moves the old call to index 1, and assertSame shows
        // the store kept the same object.
        store.remove(items.get(1));
        assertEquals(2, store.getRecordings().size());
        assertSame(items.get(2), store.getRecordings().get(1));

        // A call recorded while the main screen was away: coming back reloads the lists, once.
        final int[] refreshes = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getBooleanExtra("listRefresh", false)) refreshes[0]++;
            }
        }, new IntentFilter("custom-event-name"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three restarts with one service stop among them must produce exactly one listRefresh
        // broadcast.
        store.onActivityRestart(activity);
        store.onServiceStopped(context);
        store.onActivityRestart(activity);
        store.onActivityRestart(activity);
        // LocalBroadcastManager delivers sendBroadcast on the main looper, so the receiver counts
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes[0]);

        store.release();
        assertNull(store.getRecordings());
    }

    /**
     * Counts onUpdateCheckFinished calls; the other callbacks do nothing.
     */
    public static class Dashboard extends Activity implements DashboardCallback {
        int finished;
        public void onUpdateCheckFinished() { finished++; }
        public void onRecordingStopped() { }
        public void onRecordingStarted() { }
        public void onTabSelected(int position) { }
    }

    @Test
    public void updateCheckWithoutTheStoreLetsTheDashboardGoOn() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        new InAppUpdateManager(dashboard).checkForUpdate(dashboard);
        // Up to 100 rounds of idling plus 10 ms sleeps wait for the callback; exactly one call is
        // expected, not a repeat.
        for (int i = 0; i < 100 && dashboard.finished == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, dashboard.finished);
    }

    @Test
    public void pagerDoesNotSwipeWhilePagingIsOff() {
        CustomViewPager pager = new CustomViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // A 400 by 400 layout gives the pager a size, and the down event at x 300, y 100 lands
        // inside it.
        pager.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0);
        assertTrue(pager.onTouchEvent(down));
        // Turning paging off also disables the view, and both touch paths then refuse the same
        // down event.
        pager.setPagingEnabled(false);
        assertFalse(pager.isEnabled());
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
    }
}
