/*
 * Plugs a DriveBackupFragment into the shared backup screen and drives that child's selection,
 * reload and sign-out state directly through its public fields. Every method first checks the
 * child's type, so a call made before the child exists does nothing. The host activity is cast to
 * DriveBackupActivity, which means this fragment must live in that activity.
 */
package backup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.drive.DriveBackupActivity;
import com.app.dashboardnew.drive.DriveBackupFragment;

/**
 * The backup screen of the new main screen (ShowFragmentToolsActivity): the Drive account above
 * the list of the recordings backed up on Drive (DriveBackupFragment). The list starts no selection
 * by long press: its rows are selected from here, then downloaded or deleted from the action bar.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View select = view.findViewById(R.id.backup_select);
        select.setVisibility(View.VISIBLE);
        select.setOnClickListener(v -> startSelection());
        // An account that signed in before is shown again without asking.
        ((DriveBackupActivity) getActivity()).trySilentSignIn();
    }

    public void startSelection() {
        // Selection starts only when no action mode is open, so tapping again while rows are
        // selected does nothing. notifyDataSetChanged redraws every row so each one shows
        // selection mode.
        if (getList() instanceof DriveBackupFragment && ((DriveBackupFragment) getList()).actionMode == null) {
            DriveBackupFragment list = (DriveBackupFragment) getList();
            list.selectionMode = true;
            list.enableSelection();
            list.adapter.notifyDataSetChanged();
        }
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

    /**
     * The account is known once Drive is ready: it shows, and the list is read for it unless the
     * list has already read it from the stored account.
     */
    @Override
    public void setAccount(String email, String username) {
        super.setAccount(email, username);
        // A null driveHelper means the list has not read Drive for any account yet. The first
        // account to arrive therefore triggers the load, and later calls leave the list alone.
        if (getList() instanceof DriveBackupFragment && ((DriveBackupFragment) getList()).driveHelper == null) {
            refresh();
        }
    }

    /** Signed out: the account, any selection and the Drive list are cleared. */
    public void clearSelection() {
        // The parent's setter is called directly, so this null account does not pass through the
        // override above and cannot start a refresh.
        super.setAccount(null, null);
        setAvatar(null);
        if (getList() instanceof DriveBackupFragment) {
            DriveBackupFragment list = (DriveBackupFragment) getList();
            if (list.actionMode != null) {
                // The action mode is finished first, so the selection ends before the rows behind
                // it are cleared.
                list.actionMode.finish();
            }
            // With driveHelper cleared, the next setAccount reloads the list for whichever account
            // signs in.
            list.driveHelper = null;
            list.recordings.clear();
            list.refreshItemAt(0);
        }
    }
}
