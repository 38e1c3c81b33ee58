/*
 * Keeps a MediaPlayer and a released flag that every control checks first, because a released
 * MediaPlayer throws on most calls. Once stopAndRelease has run, the getters give 0 or false and
 * the controls do nothing. The constructor wires one listener object into all four MediaPlayer
 * callbacks and starts asynchronous preparation, so playback is ready only after onPrepared.
 */
package player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recording. It prepares in the background and tells the listener when it is
 * prepared, done, or fails; the listener starts the playback in onPrepared. Once released it
 * plays no more: it answers not playing, at 0, and ignores the controls.
 */
public class MediaPlayerWrapper {
    public final MediaPlayer player = new MediaPlayer();
    public boolean released;

    /**
     * The type bounds force one listener object to handle the prepared, completion, error and info
     * events.
     */
    public <L extends MediaPlayer.OnPreparedListener & MediaPlayer.OnCompletionListener
            & MediaPlayer.OnErrorListener & MediaPlayer.OnInfoListener> MediaPlayerWrapper(
            Context context, String path, L listener) throws IOException {
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setDataSource(path);
        // Returns at once; a file that then fails to prepare is reported later through onError.
        player.prepareAsync();
    }

    public int getCurrentPosition() {
        return released ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return released ? 0 : player.getDuration();
    }

    public void start() {
        if (!released) {
            player.start();
        }
    }

    public void pause() {
        if (!released) {
            player.pause();
        }
    }

    public void seekTo(int position) {
        if (!released) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return !released && player.isPlaying();
    }

    public void stopAndRelease() {
        if (released) {
            return;
        }
        // Set before stopping, so a second call, or a call made from the listener, returns early.
        released = true;
        // Stopped only while playing, since MediaPlayer treats a stop in some states as an error.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
    }
}
