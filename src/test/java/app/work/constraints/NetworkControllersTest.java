/*
 * Checks which network requirements each work constraint controller handles, and when it holds
 * work back. hasConstraint decides whether a WorkSpec's required network type belongs to a
 * controller. isConstrained returns true when the given NetworkState means the work must wait. All
 * the controllers share one task executor backed by a single thread.
 */
package app.work.constraints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class NetworkControllersTest {
    Context context = RuntimeEnvironment.getApplication();
    WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor());

    /**
     * Builds a minimal WorkSpec whose only constraint is the given network type.
     */
    static WorkSpec spec(NetworkType type) {
        WorkSpec spec = new WorkSpec("id", "Worker");
        spec.constraints = new Constraints.Builder().setRequiredNetworkType(type).build();
        return spec;
    }

    // NetworkState(connected, validated, metered, notRoaming)
    @Test
    public void connectedNeedsAValidatedConnection() {
        ConnectedController controller = new ConnectedController(context, executor);
        assertTrue(controller.hasConstraint(spec(NetworkType.CONNECTED)));
        assertFalse(controller.hasConstraint(spec(NetworkType.METERED)));
        assertFalse(controller.isConstrained(new NetworkState(true, true, false, true)));
        // Connected but not validated still counts as constrained: a plain connection is not
        // enough.
        assertTrue(controller.isConstrained(new NetworkState(true, false, false, true)));
    }

    @Test
    public void meteredNeedsAMeteredConnection() {
        MeteredController controller = new MeteredController(context, executor);
        assertTrue(controller.hasConstraint(spec(NetworkType.METERED)));
        assertFalse(controller.isConstrained(new NetworkState(true, true, true, true)));
        // An unmetered connection holds metered work back.
        assertTrue(controller.isConstrained(new NetworkState(true, true, false, true)));
    }

    @Test
    public void notRoamingNeedsAHomeConnection() {
        NotRoamingController controller = new NotRoamingController(context, executor);
        assertTrue(controller.hasConstraint(spec(NetworkType.NOT_ROAMING)));
        assertFalse(controller.isConstrained(new NetworkState(true, true, true, true)));
        // Roaming holds the work back, and so does having no connection at all.
        assertTrue(controller.isConstrained(new NetworkState(true, true, true, false)));
        assertTrue(controller.isConstrained(new NetworkState(false, false, false, true)));
    }

    @Test
    public void unmeteredTracksTemporarilyUnmeteredToo() {
        UnmeteredController controller = new UnmeteredController(context, executor);
        assertTrue(controller.hasConstraint(spec(NetworkType.UNMETERED)));
        // This one controller covers both the unmetered and the temporarily unmetered types.
        assertTrue(controller.hasConstraint(spec(NetworkType.TEMPORARILY_UNMETERED)));
        assertFalse(controller.hasConstraint(spec(NetworkType.CONNECTED)));
        assertFalse(controller.isConstrained(new NetworkState(true, true, false, true)));
        // A metered connection holds unmetered work back.
        assertTrue(controller.isConstrained(new NetworkState(true, true, true, true)));
    }
}
