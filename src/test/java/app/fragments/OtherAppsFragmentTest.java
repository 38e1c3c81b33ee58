/*
 * Checks OtherAppsFragment, which lists other installed call recorders that hold both recording
 * permissions. The rows offer to uninstall or open each app. Fake packages are installed through
 * Robolectric's package manager, and show() waits until the fragment has loaded its list or has
 * dismissed itself. The tests cover the list contents, the intents started by the row buttons, the
 * rows becoming inert while the adapter changes, and the toast shown with a close when nothing is
 * found.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsFragmentTest {

    /**
     * Installs a package that requests RECORD_AUDIO and READ_PHONE_STATE, with both granted or
     * neither, plus the given application flags.
     */
    private void install(ShadowPackageManager pm, String pkg, String label, int flags, boolean granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.requestedPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        int state = granted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0;
        info.requestedPermissionsFlags = new int[]{state, state};
        pm.installPackage(info);
    }

    /**
     * Shows the dialog fragment, then polls every 20 ms for up to about 2 seconds. It stops once
     * apps is filled or the fragment is removed, as happens when nothing is found.
     */
    private OtherAppsFragment show(AppCompatActivity activity) throws Exception {
        OtherAppsFragment fragment = OtherAppsFragment.newInstance();
        fragment.show(activity.getSupportFragmentManager(), "other");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && fragment.apps == null && fragment.isAdded(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return fragment;
    }

    @Test
    public void listsOtherCallRecordersThatCanRecordAndOpensOrUninstallsThem() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Both permissions are registered with the package manager before any package requests
        // them.
        for (String perm : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}) {
            PermissionInfo p = new PermissionInfo();
            p.name = perm;
            pm.addPermissionInfo(p);
        }
        // Only the first package is expected in the list. The second lacks the grants, and the
        // third is a system app. The fourth has the same grants and flags as the first, so only
        // its package name and label set it apart.
        install(pm, "com.other.recorder", "Call Recorder Pro", 0, true);
        install(pm, "com.other.denied", "Any Call Saver", 0, false);
        install(pm, "com.vendor.system", "System Call Record", ApplicationInfo.FLAG_SYSTEM, true);
        install(pm, "com.other.game", "Puzzle", 0, true);
        // A launcher activity for the recorder lets the open button find a launch intent for it.
        ComponentName main = new ComponentName("com.other.recorder", "com.other.recorder.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);

        OtherAppsFragment fragment = show(activity);
        // Once loaded, the list holds the one recorder, and the list container replaces the
        // progress bar.
        assertEquals(1, fragment.apps.size());
        assertEquals("com.other.recorder", fragment.apps.get(0).packageName);
        assertEquals(View.VISIBLE, fragment.container.getVisibility());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());

        RecyclerView list = fragment.appList;
        // Measuring and laying out the RecyclerView creates the first row's view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall button starts ACTION_DELETE for the "package:" URI of the row's app.
        assertEquals("package:com.other.recorder", uninstall.getDataString());
        row.findViewById(R.id.btn_disable).performClick();
        // The disable button starts an intent aimed at that app's package.
        assertEquals("com.other.recorder", shadowOf(activity).getNextStartedActivity().getPackage());

        // While the list changes, a row has no adapter position: its buttons do nothing.
        list.getAdapter().notifyDataSetChanged();
        row.findViewById(R.id.btn_uninstall).performClick();
        row.findViewById(R.id.btn_disable).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saysSoAndClosesWhenNoneIsFound() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OtherAppsFragment fragment = show(activity);
        // The looper is idled again, so the toast and the dismissal have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.scan_complete_toast), ShadowToast.getTextOfLatestToast());
        // When nothing is found, the fragment shows the scan-complete toast, closes itself, and
        // never sets apps.
        assertFalse(fragment.isAdded());
        assertTrue(fragment.apps == null);
    }
}
