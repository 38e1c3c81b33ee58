/*
 * Wraps the CallRecorderFix native calls in a lazily created singleton and adds fixed pauses
 * around starting and stopping the fix.
 */
package app.lanveto;

import android.os.Looper;
import android.util.Log;

import net.pelrelin.library.fix.CallRecorderFix;

public class CallRecorderFixHelper {

    public void loadFixLibrary(){
        CallRecorderFix.load();
    }

    public static CallRecorderFixHelper getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * ensures there is a single instance.
     */
    public static final class Holder {
        public static final CallRecorderFixHelper INSTANCE = new CallRecorderFixHelper();
    }

    public void startRecordingFix(int callSource){
        CallRecorderFix.startFix(callSource);

        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void stopRecordingFix(){
        // Logs at error level whether this runs on the main thread, whether or not anything
        // failed. The 120 ms sleep that follows then blocks that thread before stopFix.
        Log.e("CallRecorderFixHelper","Error in stopFix "+(Thread.currentThread() == Looper.getMainLooper().getThread()));
        try {
            Thread.sleep(120L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CallRecorderFix.stopFix();
    }
}
