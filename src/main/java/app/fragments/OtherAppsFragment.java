/*
 * Full-screen dialog that lists installed apps returned by OtherRecordingApps, with an icon, a
 * label and two buttons per row. The list is fetched in onResume, so it is reloaded every time the
 * dialog returns to the foreground. Each result replaces apps and gets a new AppListAdapter built
 * on that same list instance. An empty result shows a toast and dismisses the dialog, while a
 * non-empty one shows the container and hides the progress bar. A button click goes from the view
 * holder to the adapter to this fragment, which looks up the package by adapter position and
 * starts either the system uninstall screen or the app's launch intent.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;

import app.callrecorder.OtherRecordingApps;

import java.util.List;

public class OtherAppsFragment extends DialogFragment {
    public List<ApplicationInfo> apps;
    public RecyclerView appList;
    public ProgressBar progressBar;
    public LinearLayout container;

    public static OtherAppsFragment newInstance() {
        return new OtherAppsFragment();
    }

    /**
     * Keeps a reference to the owning fragment so row button clicks can call back into it with a
     * position.
     */
    public static class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<ApplicationInfo> apps;
        public final OtherAppsFragment owner;
        /**
         * Created on the first onCreateViewHolder from the parent's context and reused for every
         * later row.
         */
        public LayoutInflater inflater;


        public static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView icon;
            public TextView name;
            public Button uninstallButton;
            public Button disableButton;
            /**
             * Lets the holder report clicks together with its adapter position.
             */
            public final AppListAdapter adapter;


            public AppViewHolder(AppListAdapter adapter, @NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                name = itemView.findViewById(R.id.app_name);
                uninstallButton = itemView.findViewById(R.id.btn_uninstall);
                disableButton = itemView.findViewById(R.id.btn_disable);
                // Both buttons share this holder as listener; onClick tells them apart by view id.
                uninstallButton.setOnClickListener(this);
                disableButton.setOnClickListener(this);
                this.adapter = adapter;
            }

            public void bind(ApplicationInfo appInfo) {

                // Label and icon are loaded from PackageManager on every bind, not cached per row.
                PackageManager pm = icon.getContext().getPackageManager();
                String appName = appInfo.loadLabel(pm).toString();
                Drawable appIcon = appInfo.loadIcon(pm);

                icon.setImageDrawable(appIcon);
                name.setText(appName);

            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_uninstall:
                        if (adapter != null) {
                            // getAdapterPosition can be -1 while the list is changing;
                            // uninstallApp ignores negative positions.
                            adapter.onUninstallClick(getAdapterPosition());
                        }
                        break;

                    // This button routes to onItemClick, which opens the app's launch intent.
                    case R.id.btn_disable:
                        if (adapter != null) {
                            adapter.onItemClick(getAdapterPosition());
                        }
                        break;
                }
            }

        }

        public AppListAdapter(OtherAppsFragment fragment, List<ApplicationInfo> apps) {
            this.apps = apps;
            this.owner = fragment;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_other_app_list_item, parent, false);
            return new AppViewHolder(this, view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // AppViewHolder is the only holder type onCreateViewHolder creates, so every row is
            // bound here.
            if (holder instanceof AppViewHolder) {
                ((AppViewHolder) holder).bind(apps.get(position));
            }
        }


        public final void onUninstallClick(int position) {
            if (owner != null) {
                owner.uninstallApp(position);
            }
        }

        public final void onItemClick(int position) {
            OtherAppsFragment fragment = owner;
            if (fragment != null) {
                fragment.launchApp(position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the adapter can be set before anything has
            // loaded.
            return apps == null ? 0 : apps.size();
        }
    }

    public final void uninstallApp(int position) {
        // Ignores a null list or a position outside it, e.g. when the list shrank after the row
        // was bound or the row has no position while the list changes.
        if (apps == null || position < 0 || position >= apps.size()) return;
        Context context = getContext();
        if (context == null) return;

        // Builds a package URI, e.g. packageName "com.x.y" becomes "package:com.x.y", and starts
        // it with ACTION_DELETE so the system asks to uninstall that app.
        Uri packageUri = Uri.parse("package:" + apps.get(position).packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }

    public final void launchApp(int position) {
        // Same bounds and context guards as uninstallApp, for positions that have gone stale.
        if (apps == null || position < 0 || position >= apps.size()) return;

        Context context = getContext();
        if (context == null) return;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return;

        // getLaunchIntentForPackage returns null for a package with no launcher entry; the click
        // then does nothing.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(apps.get(position).packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the dialog window to full screen and makes its background transparent,
                // so only the layout's own background shows.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews must run first because setupRecycler uses appList.
        setupRecycler();
    }

    public final void bindViews(View view) {
        appList = view.findViewById(R.id.other_app_recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        container = view.findViewById(R.id.ll_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_app, container, false);
    }

    public final void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        appList.setLayoutManager(layoutManager);
        // Row spacing is read from a dimension resource and passed to SpaceItemDecoration.
        int spacing = getResources().getDimensionPixelOffset(R.dimen.dashboard_item_spacing);
        RecyclerView.ItemDecoration spaceItemDecoration = new SpaceItemDecoration(spacing);
        appList.addItemDecoration(spaceItemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the list after the user returns from the uninstall
        // screen or a launched app.
        loadApps();
    }

    public final void loadApps() {
        OtherRecordingApps.fetchOtherRecordingApps(getContext(), foundApps -> {
            apps = foundApps;

            // A new adapter is set on every load, so rows always reflect the latest result.
            appList.setAdapter(new AppListAdapter(this, apps));
            if (apps == null || apps.size() == 0) {
                // Nothing found: tell the user and close the dialog
                try {
                    // Kept in try/catch so a failure here, such as getContext() being null after
                    // detach or dismiss in a bad state, is printed instead of crashing.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.scan_complete_toast), Toast.LENGTH_LONG).show();
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Views are null-checked because the callback may arrive after the view has been
                // torn down.
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
