package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.pelrelin.app.RecorderBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Test
    public void pausedTimeIsLeftOutOfTheDuration() throws Exception {
        AudioRecorder recorder = new AudioRecorder(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.m4a"));
        assertEquals(0, recorder.getDuration());
        recorder.start();
        assertTrue(recorder.isRecording());
        recorder.setStartTime(System.currentTimeMillis() - 5000);
        recorder.pause();
        assertFalse(recorder.isRecording());
        assertEquals(RecorderBase.RecorderState.PAUSE, recorder.getState());
        long paused = recorder.getDuration();
        assertTrue(paused >= 5000 && paused < 6000);
        recorder.pausedAt -= 3000;
        recorder.resume();
        assertTrue(recorder.isRecording());
        long resumed = recorder.getDuration();
        assertTrue(resumed >= 2000 && resumed < 3000);
        recorder.stop();
        assertEquals(RecorderBase.RecorderState.STOP, recorder.getState());
        assertEquals(0, recorder.getDuration());
    }
}
