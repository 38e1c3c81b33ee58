/*
 * Builds the backup screen: it inflates the layout, wires the login button to the host, shows the
 * current account and embeds the Drive file list as a child fragment. The host must be a
 * DriveBackupActivity, because onViewCreated casts the activity to it. Afterwards the host pushes
 * account changes through setAccount and setAvatar, and a connected Drive through refresh. The
 * view fields are set only in onViewCreated, so the setters do nothing before then.
 */
package backup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.drive.DriveBackupActivity;
import com.app.drive.DriveFilesFragment;

import app.fragments.BaseSectionFragment;
import app.fragments.RecordingFragment;

/**
 * The backup screen of the old main screen: the Drive account, with sign in and out, above the
 * list of the recordings on Drive (DriveFilesFragment). The host is a DriveBackupActivity; it
 * tells this screen of the account, its photo and a connected Drive.
 */
public class BackupFragment extends BaseSectionFragment {
    /** Set while rows of a recordings list are being selected. */
    public static boolean selectionActive;
    /**
     * These views stay null until onViewCreated, which is why setAvatar and setAccount check them
     * first.
     */
    public ImageView photoView;
    public TextView nameView, emailView;
    public Button loginButton;

    public static BackupFragment newInstance(int sectionNumber) {
        BackupFragment fragment = new BackupFragment();
        fragment.setArguments(sectionArguments(sectionNumber));
        return fragment;
    }

    /**
     * The section number travels as a fragment argument, which the system restores when it
     * recreates the fragment, unlike constructor state.
     */
    public static Bundle sectionArguments(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        return args;
    }

    /** The list of the backed-up recordings that this screen shows below the account. */
    public Fragment createList() {
        return new DriveFilesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = view.findViewById(R.id.backup_photo);
        nameView = view.findViewById(R.id.backup_name);
        emailView = view.findViewById(R.id.backup_email);
        loginButton = view.findViewById(R.id.backup_login);
        // The cast throws ClassCastException under any other activity; the button's lambda keeps
        // this host reference.
        final DriveBackupActivity host = (DriveBackupActivity) getActivity();
        loginButton.setOnClickListener(v -> host.toggleSignIn());
        // The account is filled here only for a signed-in host; otherwise the views keep their
        // inflated content until setAccount is called.
        if (host.isSignedIn()) {
            setAccount(host.getEmail(), host.getDisplayName());
            setAvatar(host.getPhoto());
        }
        // The list is added only when the container is empty, so after recreation the restored
        // child is kept instead of being replaced by a new one.
        if (getChildFragmentManager().findFragmentById(R.id.backup_list) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.backup_list, createList()).commit();
        }
    }

    public Fragment getList() {
        return getChildFragmentManager().findFragmentById(R.id.backup_list);
    }

    /** Drive is connected: the list is read again. */
    public void refresh() {
        // getList is null before the child is attached; instanceof is false for null and for other
        // types, so refresh then does nothing.
        if (getList() instanceof RecordingFragment) {
            ((RecordingFragment) getList()).reloadRecords();
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (photoView == null) {
            return;
        }
        // A null bitmap shows the default user icon instead of leaving the previous photo in
        // place.
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        } else {
            photoView.setImageResource(R.drawable.ic_user_default);
        }
    }

    /** Shows the signed-in account; a null email shows the signed-out state. */
    public void setAccount(String email, String username) {
        if (nameView == null) {
            return;
        }
        boolean signedIn = email != null;
        // A signed-in account with an empty username shows the email as the name; a null email
        // shows the signed-out text and hides the email line.
        nameView.setText(!signedIn ? getString(R.string.backup_signed_out) : TextUtils.isEmpty(username) ? email : username);
        emailView.setText(email);
        emailView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // The button label follows the state, reading logout while signed in and login otherwise.
        loginButton.setText(signedIn ? R.string.logout : R.string.login);
    }
}
