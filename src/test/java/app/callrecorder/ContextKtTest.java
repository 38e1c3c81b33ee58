/*
 * Checks that getDatabase gives one shared, open database whether it is called with an activity or
 * with the application context.
 */
package app.callrecorder;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextKtTest {

    @Test
    public void everyContextSharesOneOpenDatabase() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppDatabase database = ContextKt.getDatabase(activity);
        // assertSame needs the very same instance, not an equal one, so both kinds of context must
        // reach one shared database.
        assertSame(database, ContextKt.getDatabase(RuntimeEnvironment.getApplication()));
        assertTrue(database.getWritableDatabase().isOpen());
    }
}
