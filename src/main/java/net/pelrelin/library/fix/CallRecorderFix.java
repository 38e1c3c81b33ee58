package net.pelrelin.library.fix;

import app.lanveto.NativeLoader;

/**
 * The class to fix some call recording issues.
 */

public class CallRecorderFix {

    static {
        // The native methods below only bind after this runs. Class initialization runs it on
        // first use, before any of them can be called.
        NativeLoader.loadNativeLibrary();
    }

    /**
     * Native entry point. Its return code is passed through unchanged.
     */
    public static native int load();

    /**
     * Starts fix applying.
     */
    public static native int startFix(int waitTime);

    /**
     * Stops fix applying.
     */
    public static native int stopFix();

}
