/*
 * Single entry point for recording: starting loads and starts the fix through
 * CallRecorderFixHelper, and stopping stops it.
 */
package app.lanveto;

public class RecordingController {

    public static RecordingController instance = new RecordingController();

    public static RecordingController getInstance(){
        return instance;
    }

    /**
     * isSupported always returns true, so this always loads the fix library, starts it and returns
     * true.
     */
    public boolean startRecording(int callSource){
        if(isSupported()){
                CallRecorderFixHelper.getInstance().loadFixLibrary();
                CallRecorderFixHelper.getInstance().startRecordingFix(callSource);
                return true;
        }
        return false;
    }

    public void stopRecording(){
        CallRecorderFixHelper.getInstance().stopRecordingFix();
    }

    public final boolean isSupported(){
        return true;
    }


}
