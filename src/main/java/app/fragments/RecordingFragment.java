/*
 * Shows call recordings in a swipe-to-refresh list that can be sorted, filtered, searched and
 * multi-selected for delete or share. Loading starts in reloadRecords. On the first run it scans
 * external storage for files whose path contains a marker, moves them into the recording folder
 * under a progress dialog, and then asks RecordingManager for the list; later runs go straight to
 * RecordingManager. The loaded list is kept in records. updateViews then re-applies the current
 * sort, whose index lives in the sort button's tag, and RecordLoadTask filters a copy off the UI
 * thread and hands the result to the adapter. Selection state is split between the adapter's
 * selectedItems array and selectedCount here, and is kept in step with a contextual action mode
 * and its select-all checkbox. Background tasks hold the fragment through weak references and
 * reach its state through the static helpers at the end of the class.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.dashboardnew.activity.CallPlayerActivityNew;
import com.app.autocallrecorder.activities.ShowFragmentActivity;
import com.app.autocallrecorder.activities.TabbedActivity;
import com.app.drive.DriveFilesFragment;
import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;

import app.ui.adapter.CallRecordAdapter;
import app.ui.adapter.CallRecordAdapter.RecordViewHolder;
import app.analytics.AnalyticsKt;
import backup.BackupFragment;
import app.base.BaseActivity;
import app.base.RecordingBaseActivity;
import callbacks.RecordingCallback;
import listeners.RecordsCallback;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.callrecorder.RecordingManager;
import androidx.core.content.ContextCompat;
import app.model.MainMenuItem;
import app.model.SortOrder;
import app.model.CallRecord;
import settings.AppSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingFragment extends BaseSectionFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, RecordingCallback {
    /**
     * Full list from the last RecordingManager load. The adapter shows a filtered or grouped list
     * set through setAdapterRecords, so adapter items and this list can differ. RecordLoadTask
     * copies it when constructed, and RemoveMarkedTask rebuilds it in place.
     */
    public List<CallRecord> records = new ArrayList<>();

    public ListView fileList;

    public ActionMode actionMode;

    public TextView callTextView;

    public SearchView searchView;

    public MenuItem searchItem;

    public TextView dialText;

    public Button sortButton;

    public View noDataView;

    public ImageView noDataImage;

    public TextView countText;

    /**
     * Set from the second argument of onRecordsLoaded. When true, updateViews offers to delete old
     * recordings; only the dialog's OK button clears it before the next load overwrites it.
     */
    public boolean showDeleteOldPrompt = false;

    /**
     * Number of rows marked in selection mode. toggleSelection moves it by one, selectAll recounts
     * it, and exitSelectionMode resets it to zero. It is what the action mode title shows.
     */
    public int selectedCount;

    public ProgressDialog progressDialog;

    public CallRecordAdapter adapter;

    public SwipeRefreshLayout swipeContainer;

    /**
     * The single color handed to setColorSchemeColors, so the refresh spinner does not cycle
     * through colors.
     */
    public final int[] refreshColors = new int[]{Color.parseColor("#0068C1")};

    /**
     * Static, so it is shared by every instance. When true, the next onResume, or the fragment
     * becoming visible through setUserVisibleHint, clears it and runs onRefresh once.
     */
    public static boolean refreshPending = false;

    /**
     * True from the long press that starts selection mode until exitSelectionMode. While it and
     * actionMode are set, a tap toggles a row instead of opening it, and the sort button does
     * nothing.
     */
    public boolean busy = false;

    /**
     * Set by reloadRecords and showLoading, cleared by hideLoading. While true, taps show a wait
     * message and long presses and the sort button are ignored.
     */
    public boolean loading = false;

    public SelectionCallback selectionCallback;

    /**
     * Size of the list from the last RecordingManager load. onActivityResult lowers it when the
     * player deletes a row, and RecordLoadTask publishes it as the count when it returns the list
     * unfiltered.
     */
    public int recordCount = 0;

    /**
     * Files found by the storage scan that carry the old naming marker. reloadRecords clears the
     * list before each scan, and refreshList moves these files before loading whenever the list is
     * not empty.
     */
    public List<File> pendingFiles = new ArrayList<>();

    /**
     * Handler for the Yes button of the delete dialog. The dialog is dismissed first, then
     * DeleteRecordsTask deletes every marked recording row.
     */
    private void confirmDelete(DialogInterface paramDialogInterface, int paramInt) {
        if (paramDialogInterface != null) {
            paramDialogInterface.dismiss();
        }
        deleteSelected();
    }

    /**
     * The section number goes into the arguments bundle under "section_number", so it survives
     * when the system recreates the fragment.
     */
    public static RecordingFragment newInstance(int paramInt) {
        RecordingFragment recordingFragment = new RecordingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", paramInt);
        recordingFragment.setArguments(bundle);
        return recordingFragment;
    }

    /**
     * Runs ShareToDriveTask on the shared thread pool. The current context is its only parameter
     * and is used there to look up contact names.
     */
    public final void shareToDrive() {
        (new ShareToDriveTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{getContext()});
    }

    /**
     * Runs ShareFilesTask on the shared thread pool to build file Uris for the marked rows and
     * hand them to the system share flow.
     */
    public final void shareToOther() {
        (new ShareFilesTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * Lets the user choose between the Drive upload and the generic share. Each button starts its
     * task and then closes the dialog. The back key closes it, but a touch outside does not.
     */
    public final void showShareDialog() {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_option, null, false);
        view.findViewById(R.id.btn_google_drive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                shareToDrive();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                shareToOther();
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirmation before deleting the marked rows. Yes leads through confirmDelete to
     * DeleteRecordsTask, and No only dismisses the dialog, so selection mode stays active.
     */
    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.delete_item));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.yes), (param1DialogInterface, param1Int) -> confirmDelete(param1DialogInterface, param1Int));
        builder.setNegativeButton(getResources().getString(R.string.no), (param1DialogInterface, param1Int) -> cancelDialog(param1DialogInterface, param1Int));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Negative-button handler. It is static because it touches no fragment state.
     */
    public static void cancelDialog(DialogInterface paramDialogInterface, int paramInt) {
        if (paramDialogInterface != null) {
            paramDialogInterface.dismiss();
        }
    }

    /**
     * The preselected row is the Integer index that applySortLabel stores in the sort button's
     * tag, so the tag must already hold one; onViewCreated sets it to 0. Picking a row closes the
     * dialog and passes that row's index to applySort, which reads it as a SortOrder position, so
     * the sort_recording array must list its entries in the enum's order. The view from
     * getNativeView is added as the dialog's custom view.
     */
    public final void showSortDialog() {
        int i = ((Integer)this.sortButton.getTag()).intValue();
        FragmentActivity fragmentActivity = getActivity();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(fragmentActivity, R.layout.recording_select_dialog_singlechoice, getResources().getStringArray(R.array.sort_recording));
        (new androidx.appcompat.app.AlertDialog.Builder(fragmentActivity)).setTitle(getString(R.string.sort_by)).setSingleChoiceItems(arrayAdapter, i, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface param1DialogInterface, int param1Int) {
                param1DialogInterface.cancel();
                applySort(param1Int);
            }
        }).setView(getNativeView()).create().show();
    }

    /**
     * Paired with hideLoading; every RecordLoadTask and RemoveMarkedTask calls this one in
     * onPreExecute.
     */
    public void showLoading() {
        this.loading = true;
        // Posted to the layout's message queue so the spinner change runs on the UI thread after
        // pending layout. loading itself changes immediately, so isLoading sees it at once.
        this.swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                RecordingFragment.this.swipeContainer.setRefreshing(true);
            }
        });
    }

    /**
     * The task copies records now, on the main thread, and filters that copy in the background
     * with the given order.
     */
    public final void loadFiltered(SortOrder paramSortOrder) {
        (new RecordLoadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SortOrder[] { paramSortOrder });
    }

    /**
     * The index is read as a position in SortOrder.values(), so an index outside the enum throws.
     * The label and tag are updated before the load starts, so the button shows the new choice
     * while the list is still loading.
     */
    public final void applySort(int paramInt) {
        SortOrder sortOrder = SortOrder.values()[paramInt];
        applySortLabel(sortOrder, paramInt);
        loadFiltered(sortOrder);
    }

    /**
     * Clears the flag at once and posts the spinner change, mirroring showLoading.
     */
    public void hideLoading() {
        this.loading = false;
        this.swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                RecordingFragment.this.swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Searches with the full text whatever its length. Returning true tells the SearchView that
     * the submit was handled here.
     */
    @Override
    public boolean onQueryTextSubmit(String paramString) {
        hideKeyboardFromFocus();
        searchRecords(paramString);
        return true;
    }

    /**
     * Text of 1 to 3 characters leaves the current list as it is. For example, "abc" does nothing
     * while "abcd" searches. Clearing the field to empty runs searchRecords(""), which takes
     * RecordLoadTask's empty-query path and shows every record again.
     */
    @Override
    public boolean onQueryTextChange(String paramString) {
        if (paramString.length() > 3) {
            searchRecords(paramString);
        } else if (paramString.length() == 0) {
            searchRecords("");
        }
        return true;
    }

    /**
     * Static so that onCreateOptionsMenu can pass it as a lambda to the search view's key
     * listener.
     */
    public static boolean onSearchKey(View paramView, int paramInt, KeyEvent paramKeyEvent) {
        // The Enter release is consumed here; other keys pass through.
        if (paramKeyEvent.getAction() == KeyEvent.ACTION_UP && paramInt == KeyEvent.KEYCODE_ENTER) {
            // Drops any long press still pending on the search view before the key is consumed.
            paramView.cancelLongPress();
            return true;
        }
        return false;
    }

    /**
     * Called through RecordingCallback when a recording changes. The search text is cleared
     * without being submitted, and the list is then reloaded from storage.
     */
    @Override
    public void onRecordingChanged(CallRecord paramCallRecord) {
        hideKeyboard(this.searchView);
        this.searchView.setQuery("", false);
        reloadRecords();
    }

    /**
     * Starts DeleteRecordsTask, which walks the adapter's items against selectedItems.
     */
    public void deleteSelected() {
        (new DeleteRecordsTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * Runs on DeleteRecordsTask's background thread. Rows with no file are skipped. For the others
     * the file is deleted and FileUtils is told about the deleted file.
     */
    public void deleteRecord(CallRecord paramCallRecord) {
        if (paramCallRecord.file != null) {
            paramCallRecord.file.delete();
            FileUtils.onRecordingDeleted(paramCallRecord.file);
        }
    }

    // Collects recordings stored under the old "call-channel1-" naming so they can be moved
    public final void addRecordingFile(File paramFile) {
        // Called on ScanStorageTask's background thread for every plain file found. The marker is
        // matched anywhere in the absolute path, so for example ".../call-channel1-old/a.mp3" is
        // collected through its folder name.
        if (paramFile.getAbsolutePath().contains("call-channel1-"))
            this.pendingFiles.add(paramFile);
    }

    /**
     * Starts RemoveMarkedTask, which deletes the files of records flagged expired. It is reached
     * from the OK button of the delete-old prompt.
     */
    public final void removeMarked() {
        (new RemoveMarkedTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * The flag is cleared before onRefresh runs, so a refresh that sets it again is not lost and
     * does not loop.
     */
    public final void refreshIfNeeded() {
        if (refreshPending) {
            refreshPending = false;
            onRefresh();
        }
    }

    /**
     * Undoes enterSelectionMode. It resets the shared BackupFragment flag, the count, the
     * adapter's selection mode and marks, busy and actionMode, then turns pull-to-refresh and tab
     * swiping back on. It runs from onDestroyActionMode, so every finish() of the action mode ends
     * here.
     */
    public final void exitSelectionMode() {
        BackupFragment.selectionActive = false;
        this.selectedCount = 0;
        this.adapter.setSelectionMode(false);
        this.adapter.setAllSelected(false);
        this.busy = false;
        this.actionMode = null;
        this.swipeContainer.setEnabled(true);
        FragmentActivity activity = getActivity();
        if (activity instanceof TabbedActivity)
            ((TabbedActivity)activity).enableSwiping();
    }

    /**
     * The adapter enters selection mode before the action mode starts. Starting the action mode
     * runs onCreateActionMode, which captures the select-all checkbox that toggleSelection later
     * updates. Pull-to-refresh and tab swiping are turned off so the list cannot be reloaded or
     * left while rows are marked.
     */
    public final void enterSelectionMode() {
        BackupFragment.selectionActive = true;
        this.adapter.setSelectionMode(true);
        this.selectionCallback = new SelectionCallback(this, R.menu.contextual_list_view);
        this.actionMode = getActivity().startActionMode(this.selectionCallback);
        this.swipeContainer.setEnabled(false);
        FragmentActivity activity = getActivity();
        if (activity instanceof TabbedActivity)
            ((TabbedActivity)activity).disableSwiping();
        updateTitle(this.selectedCount);
    }

    /**
     * Runs only when isConnected() is true. The ad layout is left untouched when offline.
     */
    public final void showAdBanner(View paramView) {
        if (isConnected()) {
            LinearLayout linearLayout = (LinearLayout)paramView.findViewById(R.id.removeadslayout);
            try {
                // The launch counter goes up each time this runs while online, before bannerType
                // is parsed, so a bannerType that fails to parse still counts.
                int i = Prefs.getInt2(getActivity(), "PREF_APP_LAUNCH_COUNT", 0) + 1;
                Prefs.putInt(getActivity(), "PREF_APP_LAUNCH_COUNT", i);
                // bannerType "1" adds the native ad view, "2" the banner view and "3" loads a banner
                // into the layout. Any other number hides the layout, and a value that does not parse as
                // a number falls back to the native ad view.
                if (Integer.parseInt(AppSettings.bannerType) == 1) {
                    linearLayout.addView(getNativeView());
                    linearLayout.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(AppSettings.bannerType) == 2) {
                    linearLayout.addView(getBannerView());
                    linearLayout.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(AppSettings.bannerType) == 3) {
                    loadBanner(linearLayout);
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            } catch (Exception exception) {
                linearLayout.addView(getNativeView());
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks RecordingManager to refresh and registers a one-shot listener. The listener removes
     * itself after its first delivery, so repeated calls do not pile up listeners. The delivery
     * sets the prompt flag and recordCount, refills records (empty when the count is 0), and then
     * runs updateViews.
     */
    public final void loadRecords() {
        RecordingManager.getInstance().refresh(getContext());
        RecordingManager.getInstance().addListener(new RecordsCallback() {
            @Override
            public void onRecordsLoaded(List<CallRecord> param1List, boolean param1Boolean) {
                // The manager's boolean decides whether updateViews shows the delete-old prompt.
                setDeleteOldPrompt(RecordingFragment.this, param1Boolean);
                setRecordCount(RecordingFragment.this, param1List.size());
                if (getRecordCount(RecordingFragment.this) > 0) {
                    // With copyRecordsFlag "1" the loaded list goes through FileUtils.copyGrouped.
                    // Otherwise records is refilled directly from the manager's list.
                    // RecordLoadTask checks the same flag for its result.
                    if (AppSettings.copyRecordsFlag.equals("1")) {
                        FileUtils.copyGrouped(param1List, records, CallRecord.class);
                    } else {
                        records.clear();
                        records.addAll(param1List);
                    }
                } else {
                    records.clear();
                }
                // Passes a null message to updateViews, which hides the spinner, switches between
                // the list and the empty view, and re-applies the current sort.
                onRemoveDone(RecordingFragment.this, null);
                RecordingManager.getInstance().removeListener(this);
            }
        });
    }

    /**
     * Runs after the storage scan. With pending files, the target folder is PREF_RECORDING_PATH
     * plus "Recordings". When PREF_SHOW_SOUND_FILE is false the folder name gets a leading dot, so
     * base "/sdcard/Rec" gives "/sdcard/Rec/.Recordings", and "/sdcard/Rec/Recordings" when it is
     * true. The progress message shows only the base path. MoveRecordsTask calls loadRecords when
     * it finishes; with no pending files loading starts at once.
     */
    public final void refreshList() {
        if (this.pendingFiles.size() > 0) {
            String str = Prefs.getString2(getContext(), "PREF_RECORDING_PATH");
            boolean bool = !Prefs.getBoolean2(getContext(), "PREF_SHOW_SOUND_FILE", false);
            showMoveProgress(str);
            (new MoveRecordsTask(this, str)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{str + File.separator + (bool ? "." : "") + "Recordings"});
        } else {
            loadRecords();
        }
    }

    /**
     * Visibility depends on records, the full list, not on what the adapter shows. The final
     * applySort starts a RecordLoadTask, so each load from the manager ends with a filter pass in
     * the current sort order.
     */
    public final void updateViews(String paramString) {
        hideLoading();
        if (this.records != null && this.records.size() > 0) {
            this.noDataView.setVisibility(View.GONE);
            this.noDataImage.setVisibility(View.GONE);
            this.sortButton.setVisibility(View.VISIBLE);
            this.countText.setVisibility(View.VISIBLE);
        } else {
            this.noDataView.setVisibility(View.VISIBLE);
            this.noDataImage.setVisibility(View.VISIBLE);
            this.sortButton.setVisibility(View.GONE);
            this.countText.setVisibility(View.GONE);
        }
        applySort(((Integer)this.sortButton.getTag()).intValue());
        if (this.showDeleteOldPrompt)
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                // The Settings button opens settings only when the host is a
                // RecordingBaseActivity. It leaves showDeleteOldPrompt set until the next load
                // from the manager overwrites it.
                builder.setMessage(getResources().getString(R.string.delete_old_Recording)).setCancelable(false).setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface param1DialogInterface, int param1Int) {
                        param1DialogInterface.cancel();
                        if (getActivity() instanceof RecordingBaseActivity)
                            ((RecordingBaseActivity)getActivity()).openSettings();
                    }
                }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface param1DialogInterface, int param1Int) {
                        param1DialogInterface.cancel();
                        // The flag is cleared before RemoveMarkedTask starts because that task
                        // ends in updateViews, which would otherwise show this prompt again.
                        setDeleteOldPrompt(RecordingFragment.this, false);
                        deleteOldRecords(RecordingFragment.this);
                    }
                });
                Dialog dialog = builder.create();
                // The dialog's own setting overrides the builder's setCancelable(false), so the
                // back key does close it while a touch outside does not.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception exception) {}
    }

    /**
     * Horizontal bar whose maximum is the number of pending files. Nothing is shown when there are
     * no pending files or no activity, and MoveRecordsTask then creates the dialog on its first
     * progress update. The dialog is kept in progressDialog so the move task can advance and
     * dismiss it.
     */
    public void showMoveProgress(String param1String) {
        int i = this.pendingFiles.size();
        if (i > 0) {
            Activity activity = getActivity();
            if (activity != null) {
                this.progressDialog = new ProgressDialog(activity);
                this.progressDialog.setTitle(null);
                this.progressDialog.setMessage(getResources().getString(R.string.moving) + " " + param1String);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setProgress(0);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setMax(i);
                this.progressDialog.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by openPlayer. When the
        // player reports a "delete" at a position, only that row is removed and the count is
        // decremented. A full refresh happens only once the count reaches zero.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK &&
                "delete".equals(data.getStringExtra("type"))) {
            // "pos" is the adapter position that openPlayer sent and the player returns. For
            // example, with recordCount 3 and pos 1, row 1 is removed and the count text shows 2.
            // A position of -1 skips the removal but still checks for zero.
            int position = data.getIntExtra("pos", -1);
            if (position > -1) {
                this.adapter.removeItem(position);
                this.recordCount--;
                updateCountText(this.recordCount);
            }
            if (this.recordCount == 0)
                onRefresh();
        }
    }

    /**
     * Without setHasOptionsMenu the fragment's onCreateOptionsMenu and onOptionsItemSelected would
     * not be called.
     */
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setHasOptionsMenu(true);
    }

    /**
     * Sets up the search action view with the host activity's searchable info, this fragment as
     * the query listener, and onSearchKey for keys. Collapsing the search reloads with RECENT_CALL
     * from the current records, and returning true from both callbacks lets the expand and
     * collapse go ahead.
     */
    @Override
    public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater) {
        paramMenuInflater.inflate(R.menu.menu_fragment_recording,paramMenu);
        this.searchItem = paramMenu.findItem(R.id.action_search);
        Activity activity = getActivity();
        SearchManager searchManager = (SearchManager)activity.getSystemService(Context.SEARCH_SERVICE);
        this.searchView = (SearchView) this.searchItem.getActionView();
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setOnKeyListener((paramView, paramInt, paramKeyEvent) -> onSearchKey(paramView, paramInt, paramKeyEvent));
        this.searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem param1MenuItem) {
                loadFiltered(SortOrder.RECENT_CALL);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem param1MenuItem) {
                return true;
            }
        });
        super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    }

    /**
     * Resets the stored PREF_NOTICICATION_COUNT to 0 when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Prefs.putInt(getContext(), "PREF_NOTICICATION_COUNT", 0);
    }

    /**
     * The backup-history item logs an analytics event and opens ShowFragmentActivity with the
     * BACKUP menu type. Every item, that one included, still goes on to the superclass, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getItemId() == R.id.menu_action_backup_history) {
            Context context = getActivity();
            AnalyticsKt.logEventFull(context, "Drive_Click", "RecordingFragmentDrive", "AN_Click_On_Drive_From_Recording");
            Intent intent = new Intent(getContext(), ShowFragmentActivity.class);
            intent.putExtra("type", MainMenuItem.BACKUP.name());
            getActivity().startActivity(intent);
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * Reached by pull-to-refresh, refreshIfNeeded and onActivityResult. When the search view is
     * expanded with text in it, the search is run again so the filtered view stays. Otherwise the
     * list is reloaded from storage.
     */
    @Override
    public void onRefresh() {
        if (this.searchItem != null) {
            String query = String.valueOf(((SearchView)this.searchItem.getActionView()).getQuery());
            if (!TextUtils.isEmpty(query) && this.searchItem.isActionViewExpanded()) {
                onQueryTextSubmit(query);
                return;
            }
        }
        reloadRecords();
    }

    /**
     * Handles a refresh requested through refreshPending while the fragment was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    /**
     * Only inflates the layout; all views are looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        return paramLayoutInflater.inflate(R.layout.fragment_call_record_list, paramViewGroup, false);
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        // Reset here because the view may be recreated while the fragment instance, and its field
        // values, live on.
        this.busy = false;
        this.callTextView = (TextView)paramView.findViewById(R.id.calltextv);
        this.dialText = (TextView)paramView.findViewById(R.id.dial);
        this.sortButton = (Button)paramView.findViewById(R.id.btn_sort_recording);
        this.sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down), null);
        this.noDataView = paramView.findViewById(R.id.rl_no_data);
        this.noDataImage = (ImageView)paramView.findViewById(R.id.iv_not_data);
        this.countText = (TextView)paramView.findViewById(R.id.tv_recording_count);
        this.fileList = (ListView)paramView.findViewById(R.id.play_file_list);
        this.swipeContainer = (SwipeRefreshLayout)paramView.findViewById(R.id.swipe_container);
        this.swipeContainer.setOnRefreshListener(this);
        this.swipeContainer.setColorSchemeColors(this.refreshColors);
        // True for a DriveFilesFragment instance. It is passed to the adapter, and it hides the
        // sort button at the end of this method.
        boolean isDrive = this instanceof DriveFilesFragment;
        this.adapter = new CallRecordAdapter(this, isDrive);
        this.fileList.setAdapter(this.adapter);
        // Rows of view type 1 are ignored. In selection mode a tap toggles the row, and during a
        // load it shows a wait message. Otherwise openRecord gets the row's position, which the
        // player later returns.
        this.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> param1AdapterView, View param1View, int param1Int, long param1Long) {
                CallRecord callRecord = (CallRecord)param1AdapterView.getItemAtPosition(param1Int);
                if (callRecord.getViewType() == 1)
                    return;
                if (actionMode != null && isBusy(RecordingFragment.this)) {
                    toggleRow(RecordingFragment.this, param1View, param1Int);
                    return;
                }
                if (isLoading(RecordingFragment.this)) {
                    FileUtils.showMessage(getCallTextView(RecordingFragment.this), "Please wait...");
                    return;
                }
                openRecord(callRecord, param1Int);
            }
        });
        // A null item is consumed. Rows of view type 1, and any press during a load, return false
        // so the press is left unconsumed. The first long press enters selection mode and marks
        // the pressed row, and notifyDataSetChanged redraws every row with its selector. Long
        // presses during selection are consumed and do nothing.
        this.fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> param1AdapterView, View param1View, int param1Int, long param1Long) {
                CallRecord callRecord = (CallRecord)param1AdapterView.getItemAtPosition(param1Int);
                if (callRecord == null)
                    return true;
                if (callRecord.getViewType() == 1)
                    return false;
                if (isLoading(RecordingFragment.this))
                    return false;
                if (!isBusy(RecordingFragment.this)) {
                    setBusy(RecordingFragment.this, true);
                    enterSelectionStatic(RecordingFragment.this);
                    toggleRow(RecordingFragment.this, param1View, param1Int);
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return true;
            }
        });
        // Sorting is blocked during selection and loading, because a new load replaces the
        // adapter's items.
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                if (!isBusy(RecordingFragment.this) && !isLoading(RecordingFragment.this))
                    showSortStatic(RecordingFragment.this);
            }
        });
        // Opens the system dialer after showExitAdIfDue. Failures, for example when no dialer
        // activity exists, are only printed.
        this.dialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                try {
                    showExitAdIfDue();
                    Intent intent = new Intent("android.intent.action.DIAL");
                    startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        // The load is started first. applySortLabel then stores the initial index 0 in the sort
        // button's tag, which updateViews and showSortDialog read.
        reloadRecords();
        showAdBanner(paramView);
        applySortLabel(SortOrder.RECENT_CALL, 0);
        // Extras are read from the host activity's intent. When it was opened from a notification
        // with both a path and a type, the note editor or the player opens with that path. The
        // full-screen ad is requested for any type, and the host must be a BaseActivity for that
        // cast.
        String filePath = getActivity().getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getActivity().getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean fromNotification = getActivity().getIntent().hasExtra("PARAM_FROM_NOTI");
        if (fromNotification && filePath != null && fileType != null) {
            if (fileType.equalsIgnoreCase("PARAM_FILE_NOTE")) {
                Intent intent = new Intent(getActivity(), AddNoteActivity.class);
                intent.putExtra("PARAM_FILE_PATH", filePath);
                intent.putExtra("PARAM_FROM_NOTI", fromNotification);
                startActivity(intent);
            } else if (fileType.equalsIgnoreCase("PARAM_FILE_PLAYER")) {
                Intent intent = new Intent(getActivity(), CallPlayerActivityNew.class);
                intent.putExtra("PARAM_FILE_PATH", filePath);
                intent.putExtra("PARAM_FROM_NOTI", fromNotification);
                startActivity(intent);
            }
            ((BaseActivity)getActivity()).getAdsManager().showFullAds(getActivity(), false);
        }
        if (isDrive)
            this.sortButton.setVisibility(View.GONE);
    }

    public final void toggleSelection(View paramView, int paramInt) {
        // The row's tag must be the RecordViewHolder the adapter attached, and paramInt indexes
        // selectedItems, so it must be a position in the adapter's item list.
        RecordViewHolder recordViewHolder = (RecordViewHolder)paramView.getTag();
        boolean bool = !recordViewHolder.rowSelector.isSelected();
        this.adapter.selectedItems[paramInt] = bool;
        recordViewHolder.rowSelector.setSelected(bool);
        if (bool) {
            this.selectedCount++;
        } else {
            this.selectedCount--;
        }
        updateTitle(this.selectedCount);
        if (this.actionMode != null && this.selectionCallback != null) {
            CheckBox checkBox = this.selectionCallback.checkBox;
            if (checkBox != null) {
                // Keeps the "select all" box in sync without triggering its listener
                this.selectionCallback.ignoreChange = true;
                // The select-all box is checked once the selected count reaches the number of
                // recording rows (view type 0, as selectAll counts them), and unchecked again when a
                // row is deselected.
                int recordingRows = 0;
                for (CallRecord callRecord : this.adapter.getItems()) {
                    if (callRecord.getViewType() == 0)
                        recordingRows++;
                }
                // For example, with 5 recording rows, marking the fifth gives 5 >= 5 and the box
                // is checked; unmarking one gives 4 and it is unchecked.
                checkBox.setChecked((this.selectedCount >= recordingRows));
                // Also cleared here because setChecked with an unchanged state does not fire the
                // listener, which would otherwise leave the flag set and swallow the user's next
                // tick.
                this.selectionCallback.ignoreChange = false;
            }
        }
    }

    /**
     * When checking, only rows of view type 0 are counted. For example, 2 rows of type 1 and 6 of
     * type 0 give "6 Selected". The title is set before the adapter marks the rows.
     */
    public final void selectAll(boolean paramBoolean) {
        if (paramBoolean) {
            this.selectedCount = 0;
            for (CallRecord callRecord : this.adapter.getItems()) {
                if (callRecord.getViewType() == 0)
                    this.selectedCount++;
            }
        } else {
            this.selectedCount = 0;
        }
        updateTitle(this.selectedCount);
        this.adapter.setAllSelected(paramBoolean);
    }

    /**
     * Request code 1001 is what onActivityResult matches. The position lets a deletion in the
     * player remove just that row.
     */
    public final void openPlayer(CallRecord paramCallRecord, int paramInt) {
        Intent intent = new Intent(getActivity(), CallPlayerActivityNew.class);
        intent.putExtra("call_data", paramCallRecord);
        intent.putExtra("pos", paramInt);
        startActivityForResult(intent, 1001);
    }

    /**
     * Depth-first walk called on ScanStorageTask's background thread. A folder whose listFiles
     * returns null, such as an unreadable one, is skipped, and only plain files reach
     * addRecordingFile.
     */
    public final void scanDirectory(File paramFile) {
        if (paramFile != null) {
            File[] arrayOfFile = paramFile.listFiles();
            if (arrayOfFile != null && arrayOfFile.length > 0)
                for (File file : arrayOfFile) {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        addRecordingFile(file);
                    }
                }
        }
    }

    /**
     * IS_FILE_MOVED is set to true before the first scan starts. The storage scan and move
     * therefore run only while the stored flag is false, and every later call loads directly.
     * loading is set before either path so taps are held off at once.
     */
    public void reloadRecords() {
        this.loading = true;
        if (Prefs.getBoolean2(getContext(), "IS_FILE_MOVED", false)) {
            loadRecords();
        } else {
            Prefs.putBoolean(getContext(), "IS_FILE_MOVED", true);
            pendingFiles.clear();
            (new ScanStorageTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }
    }

    /**
     * Not final, unlike openPlayer, so a subclass can change what a tap opens.
     */
    public void openRecord(CallRecord paramCallRecord, int paramInt) {
        openPlayer(paramCallRecord, paramInt);
    }

    /**
     * Search always resets the label and tag to RECENT_CALL with index 0. RECENT_CALL falls to the
     * default branch of RecordLoadTask, which is where query matching happens. The query is
     * trimmed here and lowercased in the task, so "  Ann 555 " becomes "ann 555".
     */
    public final void searchRecords(String paramString) {
        SortOrder sortOrder = SortOrder.RECENT_CALL;
        applySortLabel(sortOrder, 0);
        (new RecordLoadTask(this, paramString.trim())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SortOrder[]{sortOrder});
    }

    /**
     * A refresh runs only when the fragment becomes visible to the user and is already added and
     * shown.
     */
    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        super.setUserVisibleHint(paramBoolean);
        if (paramBoolean && isVisible())
            refreshIfNeeded();
    }

    /**
     * Builds a gray "total" label followed by the count and noun in the accent color, underlined.
     * R.string.recording is used only when the count is exactly 1, so 0 and 2 both take
     * R.string.recordings. It does nothing before the count view exists.
     */
    public void updateCountText(int paramInt) {
        try {
            if (this.countText != null) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(getString(R.string.total) + " ");
                spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString.length(), 0);
                spannableStringBuilder.append(spannableString);
                String str = getString(paramInt == 1 ? R.string.recording : R.string.recordings);
                spannableString = new SpannableString(paramInt + " " + str);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), 0, spannableString.length(), 0);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                spannableStringBuilder.append(spannableString);
                this.countText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The adapter is null before onViewCreated, and a result that arrives earlier is dropped.
     */
    public final void setAdapterRecords(List<CallRecord> paramList) {
        if (this.adapter != null)
            this.adapter.setItems(paramList);
    }

    /**
     * Only has an effect while an action mode exists, and reads the title count from
     * selectedCount.
     */
    public final void updateTitle(int paramInt) {
        if (this.actionMode != null)
            this.actionMode.setTitle(String.valueOf(this.selectedCount) + " Selected");
    }

    /**
     * Sets the text without submitting it, after hiding the keyboard.
     */
    public void setQuery(String paramString) {
        hideKeyboardFromFocus();
        if (this.searchView != null)
            this.searchView.setQuery(paramString, false);
    }

    /**
     * Builds a gray "sort by" prefix and an underlined label for the order, logging one analytics
     * event per order each time it runs, including every updateViews. paramInt goes into the sort
     * button's tag and must be that order's SortOrder position, because showSortDialog preselects
     * it and updateViews re-applies it. An order not in the switch gets an empty label.
     */
    public final void applySortLabel(SortOrder paramSortOrder, int paramInt) {
        try {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.sort_by) + "  ");
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString.length(), 0);
            spannableStringBuilder.append(spannableString);
            String sortLabel = "";
            switch (paramSortOrder) {
                case RECENT_CALL: {
                    Context context = getActivity();
                    AnalyticsKt.logEventFull(context, "Recording_Fragments_Filter", "RECENT_CALL", "AN_Filter_Recent_Call");
                    sortLabel = getString(R.string.recent_call);
                    break;
                }
                case OLDEST_CALL: {
                    Context context = getActivity();
                    AnalyticsKt.logEventFull(context, "Recording_Fragments_Filter", "OLDEST_CALL", "AN_Filter_Oldest_Call");
                    sortLabel = getString(R.string.oldest_call);
                    break;
                }
                case ONLY_RECEIVED_CALL: {
                    Context context = getActivity();
                    AnalyticsKt.logEventFull(context, "Recording_Fragments_Filter", "ONLY_RECEIVED_CALL", "AN_Filter_Received_Call");
                    sortLabel = getString(R.string.only_received_call);
                    break;
                }
                case ONLY_DIALED_CALL: {
                    Context context = getActivity();
                    AnalyticsKt.logEventFull(context, "Recording_Fragments_Filter", "ONLY_DIALED_CALL", "AN_Filter_Dialed_Call");
                    sortLabel = getString(R.string.only_dialed_call);
                    break;
                }
                case ONLY_FAVORITE_CALL: {
                    Context context = getActivity();
                    AnalyticsKt.logEventFull(context, "Recording_Fragments_Filter", "ONLY_FAVORITE_CALL", "AN_Filter_Favorite_Call");
                    sortLabel = getString(R.string.only_fav_call);
                    break;
                }
                default:
                    break;
            }
            spannableString = new SpannableString(sortLabel);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            spannableStringBuilder.append(spannableString);
            this.sortButton.setTag(Integer.valueOf(paramInt));
            this.sortButton.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Filters a copy of the fragment's records by a SortOrder, or by a search query in the default
     * branch. It publishes a count for the header and gives the result to the adapter without
     * changing the fragment's records.
     */
    public static class RecordLoadTask extends AsyncTask<SortOrder, Integer, List<CallRecord>> {
        /**
         * Held weakly so a running task does not keep a destroyed fragment in memory.
         */
        public final WeakReference<RecordingFragment> fragmentRef;

        /**
         * Null unless the search constructor ran. The default branch then returns every record.
         */
        public String query;

        /** Taken on the main thread, which refills the fragment's records when a load ends. */
        public final List<CallRecord> records;

        /**
         * The shallow copy lets the background loop walk its own list while the fragment's list is
         * cleared or refilled. The CallRecord objects themselves are shared, so the incoming and
         * favorite values written below also land on the fragment's records.
         */
        public RecordLoadTask(RecordingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.records = new ArrayList<>(fragment.records);
        }

        /**
         * The whole query is lowercased here, and matching lowercases each record's text, so the
         * search ignores case.
         */
        public RecordLoadTask(RecordingFragment fragment, String param2String) {
            this(fragment);
            this.query = param2String.toLowerCase();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.fragmentRef.get().showLoading();
        }

        @Override
        public List<CallRecord> doInBackground(SortOrder... param2VarArgs) {
            RecordingFragment recordingFragment = this.fragmentRef.get();
            List<CallRecord> filtered = new ArrayList<>();
            switch (param2VarArgs[0]) {
                // Keeps recording rows and reverses the loaded order, so [c, b, a] becomes [a, b,
                // c].
                case OLDEST_CALL:
                    for (CallRecord record : this.records) {
                        if (record.getViewType() == 0)
                            filtered.add(record);
                    }
                    Collections.reverse(filtered);
                    break;
                // The incoming flag is worked out from the file name only for records not yet
                // loaded. Loaded records use their stored value, and a computed value is saved on
                // the shared record.
                case ONLY_RECEIVED_CALL:
                    for (CallRecord record : this.records) {
                        if (record.getViewType() == 0) {
                            if (!record.loaded)
                                record.incoming = FileUtils.isIncomingCall(record.file.getName());
                            if (record.incoming)
                                filtered.add(record);
                        }
                    }
                    break;
                // Same test as the received branch with the result inverted, so a record lands in
                // exactly one of the two lists.
                case ONLY_DIALED_CALL:
                    for (CallRecord record : this.records) {
                        if (record.getViewType() == 0) {
                            if (!record.loaded)
                                record.incoming = FileUtils.isIncomingCall(record.file.getName());
                            if (!record.incoming)
                                filtered.add(record);
                        }
                    }
                    break;
                // The favorite flag is always recomputed from the file name and stored on the
                // record before it is tested.
                case ONLY_FAVORITE_CALL:
                    for (CallRecord record : this.records) {
                        if (record.getViewType() == 0 && (record.favorite = FileUtils.isFavorite(record.file.getName())))
                            filtered.add(record);
                    }
                    break;
                default:
                    // With no query the field stays null, and TextUtils.isEmpty treats null as
                    // empty. The copy of records is then returned unchanged, together with
                    // recordCount as the count.
                    if (TextUtils.isEmpty(this.query)) {
                        publishProgress(new Integer[] { RecordingFragment.getRecordCount(recordingFragment) });
                        return this.records;
                    }
                    for (CallRecord record : this.records) {
                        if (record.getViewType() == 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // When loaded is false, the record is replaced by the one
                            // FileUtils.loadCallDetails returns. That returned object is the one
                            // added to the results.
                            record = record.loaded ? record : FileUtils.loadCallDetails(recordingFragment.getContext(), record);
                            // The three fields are joined with no separator, so a word can match
                            // across them. For example, name "Ann" and number "555" give "Ann555",
                            // which the word "n5" matches.
                            stringBuilder.append(record.contactName);
                            stringBuilder.append(record.number);
                            stringBuilder.append(record.note);
                            // Words are split on single spaces and any one matching word adds the
                            // record once. For example, "ann 999" keeps a record named Ann
                            // whatever its number.
                            String[] words = this.query.split(" ");
                            int i = words.length;
                            int j = 0;
                            while (j < i) {
                                if (stringBuilder.toString().toLowerCase().contains(words[j])) {
                                    filtered.add(record);
                                    break;
                                }
                                j++;
                            }
                        }
                    }
                    break;
            }
            // The size is published first for the count text. An empty result also publishes -10
            // so onProgressUpdate shows the not-found message. With copyRecordsFlag "1" the result
            // is regrouped into a new list by FileUtils.copyGrouped.
            int size = filtered.size();
            publishProgress(new Integer[] { size });
            if (size == 0)
                publishProgress(new Integer[] { Integer.valueOf(-10) });
            if (!AppSettings.copyRecordsFlag.equals("1"))
                return filtered;
            ArrayList<CallRecord> grouped = new ArrayList<>();
            FileUtils.copyGrouped(filtered, grouped, CallRecord.class);
            return grouped;
        }

        @Override
        public void onProgressUpdate(Integer... param2VarArgs) {
            super.onProgressUpdate(param2VarArgs);
            // Runs on the main thread; any value other than -10 becomes the count text.
            int i = param2VarArgs[0];
            // -10 signals an empty result
            if (i == -10) {
                this.fragmentRef.get().showMessage(R.string.no_call_record_found);
            } else {
                this.fragmentRef.get().updateCountText(i);
            }
        }

        @Override
        public void onPostExecute(List<CallRecord> param2List) {
            super.onPostExecute(param2List);
            RecordingFragment recordingFragment = this.fragmentRef.get();
            // The result goes only to the adapter; the fragment's records keep the full list for
            // the next filter. An empty result also shows a plain "No Recording Found" message.
            recordingFragment.hideLoading();
            RecordingFragment.setRecords(recordingFragment, param2List);
            if (param2List.size() == 0)
                recordingFragment.showMessage("No Recording Found");
        }
    }

    /**
     * Deletes the files of records flagged expired and leaves records with only the rest. It
     * finishes in updateViews, which re-applies the sort.
     */
    public static class RemoveMarkedTask extends AsyncTask<String, CallRecord, String> {
        public final WeakReference<RecordingFragment> fragmentRef;

        public RemoveMarkedTask(RecordingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.fragmentRef.get().showLoading();
        }

        @Override
        public String doInBackground(String... param2VarArgs) {
            RecordingFragment recordingFragment = this.fragmentRef.get();
            ArrayList<CallRecord> arrayList = new ArrayList<>();
            arrayList.addAll(recordingFragment.records);
            // The list is cleared and refilled from the copy, so non-expired records come back in
            // their original order. For example, [a, b(expired), c] leaves [a, c] and deletes b's
            // file.
            recordingFragment.records.clear();
            for (CallRecord callRecord : arrayList) {
                if (callRecord.expired) {
                    callRecord.file.delete();
                    recordingFragment.records.remove(callRecord);
                } else {
                    recordingFragment.records.add(callRecord);
                }
            }
            arrayList.clear();
            return "delete";
        }

        @Override
        public void onPostExecute(String param2String) {
            // The "delete" result is handed on as updateViews' message argument.
            super.onPostExecute(param2String);
            RecordingFragment.onRemoveDone(this.fragmentRef.get(), param2String);
        }
    }

    /**
     * Action-mode callback for selection. It owns the select-all checkbox and sends its menu items
     * to the fragment's dialogs and tasks.
     */
    public static class SelectionCallback implements ActionMode.Callback {
        public RecordingFragment fragment;

        public CheckBox checkBox;

        /**
         * Set by toggleSelection around a programmatic setChecked, so the listener skips one
         * selectAll call; the listener then clears it.
         */
        public boolean ignoreChange;

        public final int menuResId;

        public SelectionCallback(RecordingFragment fragment, int param2Int) {
            this.fragment = fragment;
            this.ignoreChange = false;
            this.menuResId = param2Int;
        }

        /**
         * The select_all item's action view must be a CheckBox. A user tick on it runs selectAll
         * with the new state unless ignoreChange is set.
         */
        @Override
        public boolean onCreateActionMode(ActionMode param2ActionMode, Menu param2Menu) {
            param2ActionMode.getMenuInflater().inflate(this.menuResId,param2Menu);
            MenuItem menuItem = param2Menu.findItem(R.id.select_all);
            this.checkBox = (CheckBox)menuItem.getActionView();
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton param3CompoundButton, boolean param3Boolean) {
                    if (!SelectionCallback.this.ignoreChange)
                        RecordingFragment.setAllSelected(fragment, param3Boolean);
                    SelectionCallback.this.ignoreChange = false;
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode param2ActionMode, Menu param2Menu) {
            // For the Drive variant the share action is hidden and download is shown.
            if (fragment instanceof DriveFilesFragment) {
                param2Menu.findItem(R.id.action_share).setVisible(false);
                param2Menu.findItem(R.id.download_item).setVisible(true);
            }
            return false;
        }

        /**
         * Share opens the share dialog. select_all does nothing here because its checkbox handles
         * ticks, and download is cast to DriveFilesFragment. Any other item opens the delete
         * confirmation.
         */
        @Override
        public boolean onActionItemClicked(ActionMode param2ActionMode, MenuItem param2MenuItem) {
            if (param2MenuItem.getItemId() == R.id.action_share) {
                RecordingFragment.openShareDialog(fragment);
                return false;
            }
            if (param2MenuItem.getItemId() == R.id.select_all) {
                return false;
            }
            if (param2MenuItem.getItemId() == R.id.download_item) {
                ((DriveFilesFragment)fragment).checkExistingFiles();
                return false;
            }
            RecordingFragment.openDeleteDialog(fragment);
            return false;
        }

        /**
         * Every end of the action mode, whether by back, done or a task's finish(), resets
         * selection through exitSelectionMode.
         */
        @Override
        public void onDestroyActionMode(ActionMode param2ActionMode) {
            RecordingFragment.finishSelection(fragment);
        }
    }

    /**
     * One-time walk of the external storage root that fills pendingFiles with marker files,
     * recursing into folders, and then hands over to refreshList to move and load.
     */
    public static class ScanStorageTask extends AsyncTask<String, Void, String> {
        public final WeakReference<RecordingFragment> fragmentRef;

        public ScanStorageTask(RecordingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Posted so the spinner starts after pending layout on the main thread.
            RecordingFragment.getRefreshLayout(this.fragmentRef.get()).post(new Runnable() {
                @Override
                public void run() {
                    RecordingFragment.getRefreshLayout(fragmentRef.get()).setRefreshing(true);
                }
            });
        }

        @Override
        public String doInBackground(String... param2VarArgs) {
            // listFiles returns null when the root cannot be read, and then nothing is collected
            // and refreshList goes straight to loading.
            File[] arrayOfFile = (new File(Environment.getExternalStorageDirectory().getAbsolutePath())).listFiles();
            if (arrayOfFile != null)
                for (File file : arrayOfFile) {
                    if (file.isDirectory()) {
                        RecordingFragment.scanFolder(this.fragmentRef.get(), file);
                    } else {
                        RecordingFragment.addFile(this.fragmentRef.get(), file);
                    }
                }
            return null;
        }

        @Override
        public void onPostExecute(String param2String) {
            super.onPostExecute(param2String);
            RecordingFragment.getRefreshLayout(this.fragmentRef.get()).setRefreshing(false);
            RecordingFragment.rescanAfterScan(this.fragmentRef.get());
        }
    }

    public static class MoveRecordsTask extends AsyncTask<String, Integer, String> {
        public final WeakReference<RecordingFragment> fragmentRef;

        /**
         * Base recording path, used only for the progress dialog's message; the target folder
         * comes as the task parameter.
         */
        public final String path;

        public MoveRecordsTask(RecordingFragment fragment, String param2String) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.path = param2String;
        }

        @Override
        public String doInBackground(String... param2VarArgs) {
            // The target folder is created first. Each file is renamed into it, or copied there
            // when the rename fails, for example across file systems. One progress step is
            // published per file. The 10 ms pause per file adds at least 2 seconds for 200 files.
            if (RecordingFragment.getPendingFiles(this.fragmentRef.get()).size() > 0) {
                String targetDir = param2VarArgs[0];
                (new File(targetDir)).mkdirs();
                int i = 0;
                for (File file : RecordingFragment.getPendingFiles(this.fragmentRef.get())) {
                    File target = new File(targetDir + File.separator + file.getName());
                    // Falls back to copying when the rename fails
                    if (!file.renameTo(target))
                        FileUtils.copyFile(file, target);
                    i++;
                    publishProgress(new Integer[] { Integer.valueOf(i) });
                    try {
                        Thread.sleep(10L);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... param2VarArgs) {
            super.onProgressUpdate(param2VarArgs);
            // Creates the dialog if refreshList could not show it earlier, then advances it by one
            // per moved file.
            if (this.fragmentRef.get() == null)
                return;
            if (RecordingFragment.getProgressDialog(this.fragmentRef.get()) == null)
                this.fragmentRef.get().showMoveProgress(this.path);
            if (RecordingFragment.getProgressDialog(this.fragmentRef.get()) != null)
                RecordingFragment.getProgressDialog(this.fragmentRef.get()).incrementProgressBy(1);
        }

        @Override
        public void onPostExecute(String param2String) {
            super.onPostExecute(param2String);
            // A missing or detached dialog is ignored so loading still starts.
            try {
                RecordingFragment.getProgressDialog(this.fragmentRef.get()).dismiss();
            } catch (Exception exception) {}
            RecordingFragment.loadRecordsStatic(this.fragmentRef.get());
        }
    }

    public static class DeleteRecordsTask extends AsyncTask<String, Void, String> {
        public final WeakReference<RecordingFragment> fragmentRef;

        public DeleteRecordsTask(RecordingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * selectedItems is indexed by the adapter's positions, so it must be at least as long as
         * the item list. Only rows of view type 0 are deleted.
         */
        @Override
        public String doInBackground(String... param2VarArgs) {
            RecordingFragment recordingFragment = this.fragmentRef.get();
            List<CallRecord> list = recordingFragment.adapter.getItems();
            for (int i = 0; i < list.size(); i++) {
                if (recordingFragment.adapter.selectedItems[i]) {
                    CallRecord callRecord = list.get(i);
                    if (callRecord.getViewType() == 0)
                        this.fragmentRef.get().deleteRecord(callRecord);
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.fragmentRef.get().showProgress();
        }

        @Override
        public void onPostExecute(String param2String) {
            super.onPostExecute(param2String);
            this.fragmentRef.get().dismissProgress();
            if (this.fragmentRef.get().actionMode != null)
                this.fragmentRef.get().actionMode.finish();
            FileUtils.showMessage(RecordingFragment.getCallTextView(this.fragmentRef.get()), R.string.item_deleted);
            RecordingFragment.getFileList(this.fragmentRef.get()).setSelection(0);
            this.fragmentRef.get().reloadRecords();
        }
    }

    public static class ShareFilesTask extends AsyncTask<String, Void, ArrayList<Uri>> {
        public final WeakReference<RecordingFragment> fragmentRef;

        public ShareFilesTask(RecordingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.fragmentRef.get().showProgress();
        }

        /**
         * Collects file Uris for marked rows that have a file, whatever their view type.
         */
        @Override
        public ArrayList<Uri> doInBackground(String... param2VarArgs) {
            ArrayList<Uri> uris = new ArrayList<>();
            RecordingFragment recordingFragment = this.fragmentRef.get();
            List<CallRecord> list = recordingFragment.adapter.getItems();
            for (int i = 0; i < list.size(); i++) {
                if (recordingFragment.adapter.selectedItems[i]) {
                    CallRecord callRecord = list.get(i);
                    if (callRecord != null && callRecord.file != null)
                        uris.add(Uri.fromFile(callRecord.file));
                }
            }
            return uris;
        }

        @Override
        public void onPostExecute(ArrayList<Uri> param2ArrayList) {
            super.onPostExecute(param2ArrayList);
            this.fragmentRef.get().dismissProgress();
            if (this.fragmentRef.get().actionMode != null)
                this.fragmentRef.get().actionMode.finish();
            FileUtils.shareFiles(this.fragmentRef.get().getContext(), param2ArrayList);
        }
    }

    /**
     * Collects the selected rows that have a file, fills in a missing number from the file name
     * and a missing contact name from that number, and opens GoogleDriveShareActivityNew with them.
     */
    public static class ShareToDriveTask extends AsyncTask<Context, Void, ArrayList<CallRecord>> {
        public final WeakReference<RecordingFragment> fragmentRef;

        public ShareToDriveTask(RecordingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.fragmentRef.get().showProgress();
        }

        /**
         * Fills a missing number from the file name and a missing contact name from that number,
         * writing them onto the shared record objects, so the list rows see them too.
         */
        @Override
        public ArrayList<CallRecord> doInBackground(Context... param2VarArgs) {
            ArrayList<CallRecord> arrayList = new ArrayList<>();
            RecordingFragment recordingFragment = this.fragmentRef.get();
            List<CallRecord> list = recordingFragment.adapter.getItems();
            for (int i = 0; i < list.size(); i++) {
                if (recordingFragment.adapter.selectedItems[i]) {
                    CallRecord callRecord = list.get(i);
                    if (callRecord != null && callRecord.file != null) {
                        if (TextUtils.isEmpty(callRecord.number))
                            callRecord.number = FileUtils.getNumberFromFileName(callRecord.file.getName());
                        if (TextUtils.isEmpty(callRecord.contactName))
                            callRecord.contactName = FileUtils.getContactName(param2VarArgs[0], callRecord.number);
                        arrayList.add(callRecord);
                    }
                }
            }
            return arrayList;
        }

        @Override
        public void onPostExecute(ArrayList<CallRecord> param2ArrayList) {
            super.onPostExecute(param2ArrayList);
            this.fragmentRef.get().dismissProgress();
            if (param2ArrayList != null && param2ArrayList.size() > 0) {
                Intent intent = new Intent(this.fragmentRef.get().getContext(), GoogleDriveShareActivityNew.class);
                intent.putExtra("PARAM_EXTRA_LIST", param2ArrayList);
                this.fragmentRef.get().startActivity(intent);
            }
            if (this.fragmentRef.get().actionMode != null)
                this.fragmentRef.get().actionMode.finish();
        }
    }

    /**
     * Static helpers like this one give the nested task and callback classes access to fragment
     * state through a passed instance; the setters return the value they store.
     */
    public static boolean setDeleteOldPrompt(RecordingFragment fragment, boolean paramBoolean) {
        fragment.showDeleteOldPrompt = paramBoolean;
        return paramBoolean;
    }

    public static void setAllSelected(RecordingFragment fragment, boolean paramBoolean) {
        fragment.selectAll(paramBoolean);
    }

    public static void addFile(RecordingFragment fragment, File paramFile) {
        fragment.addRecordingFile(paramFile);
    }

    public static int setRecordCount(RecordingFragment fragment, int paramInt) {
        fragment.recordCount = paramInt;
        return paramInt;
    }

    public static int getRecordCount(RecordingFragment fragment) {
        return fragment.recordCount;
    }

    public static ListView getFileList(RecordingFragment fragment) {
        return fragment.fileList;
    }

    public static void shareToOtherStatic(RecordingFragment fragment) {
        fragment.shareToOther();
    }

    /**
     * Called when the storage scan ends; refreshList moves the collected files and then loads.
     */
    public static void rescanAfterScan(RecordingFragment fragment) {
        fragment.refreshList();
    }

    public static List<File> getPendingFiles(RecordingFragment fragment) {
        return fragment.pendingFiles;
    }

    public static void enterSelectionStatic(RecordingFragment fragment) {
        fragment.enterSelectionMode();
    }

    public static ProgressDialog getProgressDialog(RecordingFragment fragment) {
        return fragment.progressDialog;
    }

    public static SwipeRefreshLayout getRefreshLayout(RecordingFragment fragment) {
        return fragment.swipeContainer;
    }

    /**
     * The string is passed on as updateViews' message argument.
     */
    public static void onRemoveDone(RecordingFragment fragment, String paramString) {
        fragment.updateViews(paramString);
    }

    public static void toggleRow(RecordingFragment fragment, View paramView, int paramInt) {
        fragment.toggleSelection(paramView, paramInt);
    }

    public static boolean isLoading(RecordingFragment fragment) {
        return fragment.loading;
    }

    public static void openDeleteDialog(RecordingFragment fragment) {
        fragment.showDeleteDialog();
    }

    public static boolean isBusy(RecordingFragment fragment) {
        return fragment.busy;
    }

    public static void loadRecordsStatic(RecordingFragment fragment) {
        fragment.loadRecords();
    }

    public static void shareToDriveStatic(RecordingFragment fragment) {
        fragment.shareToDrive();
    }

    public static boolean setBusy(RecordingFragment fragment, boolean paramBoolean) {
        fragment.busy = paramBoolean;
        return paramBoolean;
    }

    public static void loadFilteredStatic(RecordingFragment fragment, SortOrder paramSortOrder) {
        fragment.loadFiltered(paramSortOrder);
    }

    /**
     * Reached from the delete-old prompt; it removes records flagged expired along with their
     * files.
     */
    public static void deleteOldRecords(RecordingFragment fragment) {
        fragment.removeMarked();
    }

    public static void finishSelection(RecordingFragment fragment) {
        fragment.exitSelectionMode();
    }

    public static void applySortStatic(RecordingFragment fragment, int paramInt) {
        fragment.applySort(paramInt);
    }

    public static void setRecords(RecordingFragment fragment, List<CallRecord> paramList) {
        fragment.setAdapterRecords(paramList);
    }

    public static TextView getCallTextView(RecordingFragment fragment) {
        return fragment.callTextView;
    }

    public static void scanFolder(RecordingFragment fragment, File paramFile) {
        fragment.scanDirectory(paramFile);
    }

    public static void showSortStatic(RecordingFragment fragment) {
        fragment.showSortDialog();
    }

    public static void openShareDialog(RecordingFragment fragment) {
        fragment.showShareDialog();
    }
}
