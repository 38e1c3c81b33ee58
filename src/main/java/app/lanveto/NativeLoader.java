/*
 * Loads the callrecfix native library at most once per process, guarding the loaded flag with the
 * class lock.
 */
package app.lanveto;

public class NativeLoader {
    public static boolean loaded;

    public static synchronized void loadNativeLibrary() {
        synchronized(NativeLoader.class) {
            if(!loaded) {
                System.loadLibrary("callrecfix");
                loaded = true;
            }
        }
    }
}
