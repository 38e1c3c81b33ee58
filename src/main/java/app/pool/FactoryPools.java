package app.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

/**
 * Provides factory methods for creating limited size {@link Pool} instances.
 */
public final class FactoryPools {
    /**
     * Tags the verbose log line written when a new instance is created.
     */
    private static final String TAG = "FactoryPools";

    /**
     * An interface for tracking pooled object's release state.
     *
     */
    public interface Poolable {
        /**
         * Returns a {@link ReleaseGuard} instance for verifying an object's release state.
         */
        ReleaseGuard getStateTracker();
    }

    /**
     * An interface for resetting Objects.
     *
     * @param <T> The type of Object to be Reset.
     */
    public interface Resetter<T> {
        /**
         * Prepares the object to be reused.
         *
         * @param object The object to be reset.
         */
        void reset(T object);
    }

    /**
     * Uses the shared no-op resetter, so objects come back with whatever state they had. Only
     * their release flag changes.
     */
    public static <T extends Poolable> Pool<T> createPool(Pool<T> pool,
                                                          Factory<T> factory) {
        return createResettingPool(pool, factory, FactoryPools.<T>getNoopResetter());
    }

    /**
     * Creates a new pool using the provided {@link Pool} and the given factory and resetter.
     *
     * @param <T> The type of object to pool
     */
    public static <T> Pool<T> createResettingPool(Pool<T> pool,
                                                  Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    /**
     * One instance serves every T because reset ignores its argument. The cast is unchecked
     * because of erasure.
     */
    public static <T> Resetter<T> getNoopResetter() {
        //noinspection unchecked
        return (Resetter<T>) noopResetter;
    }

    /**
     * Creates a new pool with the given sizeLimit using the given factory that will
     * {@link FactoryPools.Poolable#getStateTracker() track} and create objects.
     *
     * @param sizeLimit The limit to the number of objects to hold
     * @param factory The factory to use to create new objects
     * @param <T> The type of object to pool
     */
    public static <T extends Poolable> Pool<T> createSizedPool(int sizeLimit,
                                                               Factory<T> factory) {
        // When the backing pool has nothing to give, the factory creates a new object on demand.
        return createPool(new SimplePool<T>(sizeLimit), factory);
    }

    /**
     * Creates a new pool with the given sizeLimit of reusable List implementations.
     *
     * @param sizeLimit The limit to the number of Lists to hold
     * @param <T> The type of object held in the List.
     */
    public static <T> Pool<List<T>> createSizedListPool(int sizeLimit) {
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override public List<T> create() { return new ArrayList<T>(); }
        };
        // Clearing on release means the next taker always gets an empty list. ArrayList keeps its
        // capacity after clear().
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                object.clear();
            }
        };
        return createResettingPool(new SimplePool<List<T>>(sizeLimit), factory, resetter);
    }

    /**
     * Creates a new pool of reusable List implementations.
     *
     * @param <T> The type of object held in the List.
     */
    public static <T> Pool<List<T>> createListPool() {
        // Default size limit of 20.
        return createSizedListPool(20);
    }

    /**
     * A simple {@link Factory} for building new Object instances.
     *
     * @param <T> The type of object that will be created
     */
    public interface Factory<T> {
        /**
         * Returns a new instance of an object.
         */
        T create();
    }

    public static final class ResettingPool<T> implements Pool<T> {
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(Pool<T> pool, Factory<T> factory,
                      Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Takes an instance from the pool, creating a new one when the pool is empty.
        @Override
        public T acquire() {
            // A null from the backing pool means it had nothing to give, so a fresh instance is
            // created.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, new StringBuilder("Created new ").append(result.getClass()).toString());
                }
            }
            // Every handed-out object is marked not released, fresh ones included. This clears any
            // flag left set from an earlier release.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateTracker().setReleased(false /*isRelease*/);
            }
            return result;
        }

        // Resets the instance and hands it back to the pool.
        @Override
        public boolean release(T instance) {
            // The flag is set and the reset is applied before handing back, so a later acquire() never
            // sees stale contents. Both happen even when pool.release returns false.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateTracker().setReleased(true /*isRelease*/);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public static final Resetter<Object> noopResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };
}
