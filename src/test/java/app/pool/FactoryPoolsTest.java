/*
 * Checks the two pool kinds that FactoryPools builds. In the sized pool, releasing an object marks
 * its ReleaseGuard as released, a second release is refused, and acquiring the object again hands
 * back the same instance unmarked. The list pool returns the same list empty after release.
 */
package app.pool;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools.Pool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    /**
     * Poolable item whose only state is the guard the pool marks and clears; each instance owns
     * its own guard.
     */
    static class Item implements FactoryPools.Poolable {
        final ReleaseGuard guard = ReleaseGuard.create();
        @Override public ReleaseGuard getStateTracker() { return guard; }
    }

    @Test
    public void releasedObjectIsMarkedAndRefusedTwice() {
        Pool<Item> pool = FactoryPools.createSizedPool(2, new FactoryPools.Factory<Item>() {
            @Override public Item create() { return new Item(); }
        });
        Item item = pool.acquire();
        item.guard.throwIfReleased();
        // From here the guard throws IllegalStateException, so any use of a released object is
        // caught.
        pool.release(item);
        try {
            item.guard.throwIfReleased();
            fail("a released object must say so");
        } catch (IllegalStateException expected) {
        }
        try {
            // The item is still in the pool, so a second release must throw rather than let it be
            // handed out twice.
            pool.release(item);
            fail("an object already in the pool must be refused");
        } catch (IllegalStateException expected) {
        }
        // With capacity 2 and one item stored, acquire returns that same item and its guard passes
        // again.
        assertSame(item, pool.acquire());
        item.guard.throwIfReleased();
    }

    @Test
    public void listPoolHandsBackAnEmptiedList() {
        Pool<List<String>> pool = FactoryPools.createListPool();
        List<String> list = pool.acquire();
        list.add("x");
        pool.release(list);
        List<String> again = pool.acquire();
        assertSame(list, again);
        // The earlier "x" is gone, so a pooled list never carries entries over to its next user.
        assertTrue(again.isEmpty());
    }
}
