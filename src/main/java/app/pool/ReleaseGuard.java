package app.pool;

/**
 * Tracks whether a pooled object has been released.
 */
public abstract class ReleaseGuard {
    public ReleaseGuard() {}

    /**
     * Creates the default {@link ReleaseGuard} instance.
     */
    public static ReleaseGuard create() {
        return new DefaultReleaseGuard();
    }

    /**
     * True marks the object released, whatever the parameter name says. release() passes true and acquire()
     * passes false.
     */
    public abstract void setReleased(boolean released);

    /**
     * Throws an exception if the object has been released.
     */
    public abstract void throwIfReleased();

    public static class DefaultReleaseGuard extends ReleaseGuard {
        /**
         * Volatile, so a release on one thread is seen by throwIfReleased on another.
         */
        public volatile boolean released;

        public DefaultReleaseGuard() {}

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
