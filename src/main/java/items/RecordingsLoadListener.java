package items;

import java.util.List;

import app.model.FileItem;

/**
 * Told by AdSdkHelper when a load of the recordings has finished.
 */
public interface RecordingsLoadListener {
    /**
     * @param result  the call and voice recordings, newest first
     * @param expired true when a call recording is older than the keep period of the settings
     */
    void onLoaded(List<FileItem> result, boolean expired);
}
