/*
 * Holds a static selection-mode flag shared by every instance, plus per-instance Drive ids that
 * updateDriveIds sets together.
 */
package selection;

/**
 * Whether rows of the recordings list are being selected, and the Drive ids the dashboard hands
 * on once Drive is ready.
 */
public class SelectionState {
    public static boolean enabled;
    public String driveId;
    public String driveFolderId;

    public void updateDriveIds(String driveId, String driveFolderId) {
        this.driveId = driveId;
        this.driveFolderId = driveFolderId;
    }
}
