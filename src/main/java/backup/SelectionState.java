package backup;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.app.dashboardnew.drive.DriveBackupFragment;

/**
 * The backup screen of the new main screen (ShowFragmentToolsActivity): the Drive account above
 * the list of the recordings backed up on Drive (DriveBackupFragment).
 */
public class SelectionState extends BackupFragment {

    public static SelectionState newInstance(int sectionNumber) {
        SelectionState fragment = new SelectionState();
        fragment.setArguments(sectionArguments(sectionNumber));
        return fragment;
    }

    @Override
    public Fragment createList() {
        return new DriveBackupFragment();
    }

    @Override
    public void refresh() {
        if (getList() instanceof DriveBackupFragment) {
            ((DriveBackupFragment) getList()).loadRecordings();
        }
    }

    public void setPhoto(Bitmap photo) {
        setAvatar(photo);
    }

    /** The account is known once Drive is ready: it shows, and the list is read for it. */
    @Override
    public void setAccount(String email, String username) {
        super.setAccount(email, username);
        refresh();
    }

    /** Signed out: the account and any selection of the list are cleared. */
    public void clearSelection() {
        super.setAccount(null, null);
        setAvatar(null);
        if (getList() instanceof DriveBackupFragment && ((DriveBackupFragment) getList()).actionMode != null) {
            ((DriveBackupFragment) getList()).actionMode.finish();
        }
    }
}
