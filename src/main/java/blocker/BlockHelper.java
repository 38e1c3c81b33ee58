/*
 * Keeps the active flag and the add button's visibility in step, with setActive as the one place
 * where both change.
 */
package blocker;

import android.app.Activity;
import android.view.View;

import com.app.autocallrecorder.R;

/**
 * Tracks whether the block list screen is busy picking a contact in its ContactsFragment; while
 * it is, the screen's add button is hidden.
 */
public class BlockHelper {

    public Activity activity;
    public boolean active;

    public BlockHelper(Activity activity) {
        this.activity = activity;
    }

    public void setActive(boolean active) {
        this.active = active;
        View addButton = activity.findViewById(R.id.openfab);
        // The lookup returns null when the activity's layout has no such view; in that case only
        // the flag changes.
        if (addButton != null) {
            addButton.setVisibility(active ? View.GONE : View.VISIBLE);
        }
    }
}
