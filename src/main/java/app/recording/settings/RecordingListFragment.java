/*
 * Lists call recordings and other audio files, and lets the user open, search, sort, filter,
 * share, upload and delete them. loadRecordings either fetches at once or, on its first run, scans
 * external storage for call files, moves them into the recordings folder and then fetches. Each
 * fetch ends in onRecordingsLoaded, which reapplies the current sort through RecordingSearchTask.
 * Every search or sort task works on a copy of the shared recordings list and hands its result to
 * the adapter. A long press starts an action mode that drives selection, and the share, upload and
 * delete tasks read the adapter's selectedItems before ending that mode.
 */
package app.recording.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.DialpadActivity;
import com.app.autocallrecorder.activities.TabbedActivity;
import com.app.dashboardnew.activity.CallPlayerActivityNew;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.drive.DriveBackupFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;

import app.recordings.ui.RecordingListAdapter;
import ads.AdManager;
import app.analytics.AnalyticsKt;
import app.model.AudioFile;
import app.base.RecordingBaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.RecordingCallback;
import app.model.CallRecord;
import androidx.core.content.ContextCompat;
import app.ads.AdUtils;
import data.AdSdkHelper;
import app.ui.BaseRecorderActivity;
import app.fragments.BaseSectionFragment;
import app.model.FileItem;
import items.RecordingsLoadListener;
import selection.SelectionState;
import app.model.SortOrder;
import app.callrecorder.AppLogger;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingListFragment extends BaseSectionFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, RecordingCallback {

    /**
     * Pull-to-refresh container: a pull calls onRefresh. It is disabled while selection mode is
     * on, so a pull can't reload the list under a selection.
     */
    public SwipeRefreshLayout swipeLayout;
    /**
     * Non-null only while the selection action mode is showing. Click handlers test it together
     * with selectionMode to decide between toggling a row and opening it.
     */
    public ActionMode actionMode;
    public SelectionActionCallback actionCallback;
    public MenuItem searchMenuItem;
    public SearchView searchView;
    /**
     * Set from the listRefresh extra of each broadcast and read right after being set.
     */
    public boolean refreshRequested;
    public ProgressDialog progressDialog;
    public RecordingListAdapter adapter;
    /**
     * Number of rows marked in adapter.selectedItems. toggleSelection, selectAll and
     * disableSelection keep it in step; the action-mode title and the delete and share dialogs
     * read it.
     */
    public int selectedCount;
    /**
     * Colour list for the refresh spinner. It has one entry, so the spinner keeps a single colour.
     */
    public final int[] colors = new int[]{Color.parseColor("#0068C1")};
    /**
     * Static, so one flag serves every instance of this fragment. reloadIfNeeded clears it before
     * refreshing, so each request causes one reload.
     */
    public static boolean needsReload = false;
    /**
     * The loaded list that every RecordingSearchTask copies in its constructor. fetchRecordings
     * refills it on the main thread; sorting and searching work on the copy, not on this list.
     */
    public List<FileItem> recordings = new ArrayList<>();
    public ListView listView;
    public TextView recordingCountView,callTextView;

    public Button sortButton;
    public View noDataView;
    public ImageView noDataImage;
    public TextView dialButton;
    /**
     * Taken from the loader's expired flag. When it is true, onRecordingsLoaded offers to delete
     * old recordings.
     */
    public boolean showOldDialog = false;
    /**
     * True from a long press until disableSelection runs. While it is true, row taps toggle
     * selection and the sort button does nothing.
     */
    public boolean selectionMode = false;
    /**
     * True while a load or search runs; loadRecordings and showRefreshing set it and
     * hideRefreshing clears it. It blocks opening call records, long-press selection and the sort
     * dialog.
     */
    public boolean loading = false;
    /**
     * Size of the last loaded result. It is shown as the count when the unfiltered list is
     * displayed, and it is decremented when the player reports a deletion.
     */
    public int recordingCount = 0;
    /**
     * Call files found by the storage scan and waiting to be moved. The list is cleared before
     * each scan.
     */
    public List<File> pendingFiles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_call_record_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh view always starts outside selection mode, even if the field still held true
        // from an earlier view.
        selectionMode = false;
        FloatingActionButton fab_dial = view.findViewById(R.id.fab_dial);
        // The floating dial button is shown only when the host is DashBoardActivityNew.
        if(getActivity() instanceof DashBoardActivityNew){
            fab_dial.setVisibility(View.VISIBLE);
        } else {
            fab_dial.setVisibility(View.GONE);
        }
        fab_dial.setOnClickListener(this::onDialClick);
        callTextView = view.findViewById(R.id.calltextv);
        dialButton = view.findViewById(R.id.dial);

        sortButton = view.findViewById(R.id.btn_sort_recording);
        // Puts the drop-down arrow to the right of the sort button's text.
        Drawable rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down);
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null,null,rightDrawable,null);
        noDataView = view.findViewById(R.id.rl_no_data);
        noDataImage = view.findViewById(R.id.iv_not_data);
        recordingCountView = view.findViewById(R.id.tv_recording_count);
        listView = view.findViewById(R.id.play_file_list);

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(colors);
        // The adapter exists before any data arrives. setAdapterItems later feeds it the lists
        // produced by RecordingSearchTask.
        adapter = new RecordingListAdapter(this,false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // Taps on rows of view type 1 are ignored, and so are items that are neither
                // CallRecord nor AudioFile. In selection mode a tap toggles the row instead of
                // opening it.
                FileItem item = (FileItem)parent.getItemAtPosition(position);
                if(item == null){
                    return;
                }
                if (item instanceof CallRecord) {
                    if(((CallRecord) item).getViewType() == 1) {
                        return;
                    }
                    if (actionMode != null && selectionMode){
                        toggleSelection(view,position);
                    } else {
                        // Call records can't be opened while a load or search is running, so the
                        // user gets a short message instead. Audio files in the branch below open
                        // whether or not loading is set.
                        if(loading){
                            FileUtils.showMessage(callTextView, "Please wait...");
                        } else {
                            RecordingListFragment.this.openItem(item, position);
                        }
                    }
                } else if(item instanceof AudioFile){
                    if(((AudioFile) item).getViewType() == 1) {
                        return;
                    }
                    if (actionMode != null && selectionMode){
                        toggleSelection(view,position);
                    } else {
                        RecordingListFragment.this.openItem(item, position);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // DriveBackupFragment subclasses never enter selection by long press. Returning
                // false leaves the long press unconsumed.
                if(RecordingListFragment.this instanceof DriveBackupFragment){
                    return false;
                }
                FileItem item = (FileItem)parent.getItemAtPosition(position);

                // Outside selection mode, a long press on a recording row starts the action mode
                // and marks that row. While already selecting it changes nothing but is still
                // consumed. Rows of view type 1 and presses during a load are left unconsumed.
                if (item instanceof CallRecord) {
                    CallRecord callRecord = (CallRecord) item;
                    if(callRecord == null){
                        return true;
                    }
                    if(callRecord.getViewType() == 1) {
                        return false;
                    }
                    if(loading){
                        return false;
                    }
                    if (!selectionMode){
                        selectionMode = true;
                        enableSelection();
                        toggleSelection(view,position);
                        adapter.notifyDataSetChanged();
                    }
                } else if (item instanceof AudioFile) {
                    AudioFile audioFile = (AudioFile) item;
                    if(audioFile == null){
                        return true;
                    }
                    if(audioFile.getViewType() == 1) {
                        return false;
                    }
                    if(loading){
                        return false;
                    }

                    if (!selectionMode){
                        selectionMode = true;
                        enableSelection();
                        toggleSelection(view,position);
                        adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });


        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting is refused while selecting or loading, so the adapter's items aren't
                // replaced under a selection or an ongoing load.
                if(selectionMode || loading){
                    return;
                }
                showSortDialog();
            }
        });
        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the system dialler without placing a call. Any failure, such
                // as no app able to handle the intent, is only printed.
                try {

                    showExitAdIfDue();
                    Intent dialPhoneCall = new Intent(Intent.ACTION_DIAL);
                    startActivity(dialPhoneCall);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // Starts the first load. updateSortButton then stores tag 0, the RECENT_CALL index that
        // onRecordingsLoaded and showSortDialog read back.
        loadRecordings();
        updateSortButton(SortOrder.RECENT_CALL,0);

        // These are extras of the host activity's launch intent. When the app was opened from a
        // notification with both a file path and a type, the matching screen opens straight away
        // unless the _from_notification_play preference is true.
        String path = getActivity().getIntent().getStringExtra("PARAM_FILE_PATH");
        String type = getActivity().getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean isFromNotiClick = getActivity().getIntent().hasExtra("PARAM_FROM_NOTI");
        if(isFromNotiClick && path != null && type != null && !Prefs.getBoolean2(getActivity(), "_from_notification_play", false)){
            // PARAM_FILE_NOTE opens the note editor for that file and then calls showNoteAd.
            // PARAM_FILE_PLAYER opens the call player. Any other type opens nothing.
            if(type.equalsIgnoreCase("PARAM_FILE_NOTE")){
                Intent intent = new Intent(getActivity(), AddNoteActivity.class);
                intent.putExtra("PARAM_FILE_PATH", path);
                intent.putExtra("PARAM_FROM_NOTI", isFromNotiClick);
                startActivity(intent);
                AdManager.getInstance().showNoteAd(getActivity());
            } else if(type.equalsIgnoreCase("PARAM_FILE_PLAYER")){
                Intent intent = new Intent(getActivity(), CallPlayerActivityNew.class);
                intent.putExtra("PARAM_FILE_PATH", path);
                intent.putExtra("PARAM_FROM_NOTI", isFromNotiClick);
                startActivity(intent);
            }
        }

            // Registered here and unregistered in onDestroyView, so the receiver lives exactly as
            // long as the fragment's view.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("custom-event-name"));
    }
    /**
     * Listens for the local broadcast action custom-event-name. A true listRefresh extra reloads
     * the list, or re-runs the active search, through onRefresh. A true RemoveContextualMenu extra
     * ends an open action mode and clears the selection. Any exception inside the handler is
     * swallowed.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Boolean listRefresh = intent.getBooleanExtra("listRefresh", false);
                Boolean removeContextualMenu = intent.getBooleanExtra("RemoveContextualMenu", false);


                AppLogger.log("RecordedFragmentnew", "12345 got the message for listRefresh"+listRefresh+"  "+removeContextualMenu+"  "+actionMode);
                refreshRequested = listRefresh;

                if (refreshRequested){
                    onRefresh();
                }

                if (removeContextualMenu && actionMode !=null){
                    actionMode.finish();
                    disableSelection();
                }
            }catch (Exception e){}
        }
    };

    /**
     * Key listener for the search view. Releasing Enter cancels any pending long press and is
     * consumed, so Enter goes no further; every other key passes through with false.
     */
    public static boolean onSearchKey(final View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                v.cancelLongPress();
                return true;
            }
        }
        return false;
    }

    /**
     * Opens DialpadActivity first, then calls showExitAdIfDue.
     */
    private void onDialClick(final View v) {
        startActivity(new Intent(getContext(), DialpadActivity.class));
        showExitAdIfDue();
    }
    /**
     * Yes-button handler of the delete dialog. It closes the dialog, then starts
     * DeleteSelectedTask.
     */
    private void onDeleteConfirmed(final DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        deleteSelected();
    }

    /**
     * Request code 1001 ties the player's result to onActivityResult. pos travels with the record
     * so the player can send it back and the row can be removed at once.
     */
    public final void openCallPlayer(CallRecord callRecord, int currentPosition) {
        Intent callIntent = new Intent(getActivity(), CallPlayerActivityNew.class);
        callIntent.putExtra("call_data", callRecord);
        callIntent.putExtra("pos", currentPosition);
        startActivityForResult(callIntent, 1001);
    }

    /**
     * Walks the tree depth first and hands every plain file to addIfCallFile. listFiles returns
     * null for unreadable paths, so those directories are skipped. It runs on ScanStorageTask's
     * background thread and fills pendingFiles.
     */
    public final void scanDirectory(File file){
        if(file != null){
            File[] listFile = file.listFiles();
            if(listFile != null && listFile.length > 0){
                for(File f : listFile){
                    if(f.isDirectory()){
                        scanDirectory(f);
                    } else {
                        addIfCallFile(f);
                    }
                }
            }
        }
    }

    /**
     * Matches on the whole absolute path, so a file is also collected when only a parent folder's
     * name contains the text.
     */
    public final void addIfCallFile(File f){
        String path = f.getAbsolutePath();
        if(path.contains("call-channel1-")){
            pendingFiles.add(f);
        }
    }

    /**
     * Deletes the rows marked in adapter.selectedItems on the thread pool. The list reloads when
     * the task ends.
     */
    public void deleteSelected() {
        new DeleteSelectedTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * onRecordingDeleted is told about the file whether or not delete succeeded. Records without a
     * file are skipped.
     */
    public void deleteCallRecord(CallRecord record){
        if(record.file != null){
            record.file.delete();
            FileUtils.onRecordingDeleted(record.file);
        }
    }
    public void deleteAudioFile(AudioFile record){
        if(record.getPath() != null){
            new File(record.getPath()).delete();;
        }
    }

    /**
     * Runs on resume and when the page becomes visible. The flag is cleared first, so a second
     * trigger before the reload ends does nothing.
     */
    public final void reloadIfNeeded(){
        if(needsReload) {
            needsReload = false;
            onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1001 with RESULT_OK and type "delete" is handled; every other
        // result falls through to super only. In each handled case loadRecordings runs at the end,
        // so the list is reloaded from storage as well.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && "delete".equals(data.getStringExtra("type"))) {
            int position = data.getIntExtra("pos", -1);
            // The player's listRefresh broadcast may have reloaded the list already.
            if (position > -1 && position < adapter.getCount()) {
                adapter.removeItem(position);
                // Pre-decrement: with recordingCount at 10, the label shows 9 and the field holds
                // 9.
                updateRecordingCount(--recordingCount);
            }
            // An empty list triggers onRefresh, which reloads or re-runs the search;
            // loadRecordings still follows.
            if (recordingCount == 0) {
                onRefresh();
            }
            loadRecordings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search view is never built.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Wires the search action view. SearchManager supplies the host activity's searchable
        // configuration, this fragment receives text changes and submits, and onSearchKey handles
        // the Enter key.
        inflater.inflate(R.menu.menu_fragment_recording_new, menu);
        this.searchMenuItem = menu.findItem(R.id.action_search);
        Activity activity = getActivity();
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        this.searchView = (SearchView) this.searchMenuItem.getActionView();
        this.searchView.setPadding(16, 0, 0, 0);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setOnKeyListener((v, i, keyEvent) -> {
            return onSearchKey(v, i, keyEvent);
        });
        // Expanding and collapsing are always allowed. On collapse, a query-less RECENT_CALL task
        // puts the full loaded list back in place of the search results.
        this.searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                applySortOrder(SortOrder.RECENT_CALL);
                return true;
            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored notification count to 0 when the fragment is destroyed.
        Prefs.putInt(getContext(), "PREF_NOTICICATION_COUNT", 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }



    /**
     * Runs after the user accepts the old-recordings dialog. It works through a snapshot of
     * recordings and clears the live list, then adds back each call record that isn't expired and
     * deletes the files of those that are. onPreExecute shows the spinner, and onPostExecute
     * passes "delete" to onRecordingsLoaded, which reapplies the current sort.
     */
    public static class RefreshRecordingsTask extends AsyncTask<String, CallRecord, String> {
        public final WeakReference<RecordingListFragment> fragmentRef;

        public RefreshRecordingsTask(RecordingListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public String doInBackground(String... params) {
            RecordingListFragment fragment = fragmentRef.get();

            // The snapshot lets the loop clear and rebuild the live list without iterating over
            // the list it edits.
            List<FileItem> snapshot = new ArrayList<>();
            snapshot.addAll(fragment.recordings);

            fragment.recordings.clear();
            for (FileItem data : snapshot) {
                if(data instanceof CallRecord){
                    CallRecord callRecord = (CallRecord) data;
                    if (callRecord.expired) {
                        callRecord.file.delete();
                        fragment.recordings.remove(callRecord);
                    } else {
                        fragment.recordings.add(callRecord);
                    }
                } else if(data instanceof AudioFile) {
                    AudioFile audioFile = (AudioFile) data;
                    new File(audioFile.getPath()).delete();
                    fragment.recordings.remove(audioFile);
                }


            }
            snapshot.clear();
            return "delete";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            fragmentRef.get().onRecordingsLoaded(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showRefreshing();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        hideKeyboardFromFocus();
        searchRecordings(query);
        return true;
    }

    /**
     * Pull-to-refresh and the broadcast receiver both end here. When the search item is expanded
     * and holds text, the search is re-run. Otherwise, with no menu yet, empty text or a collapsed
     * search, the list is reloaded.
     */
    @Override
    public void onRefresh() {
        String query = this.searchMenuItem != null ? String.valueOf(((SearchView) this.searchMenuItem.getActionView()).getQuery()) : "";
        // When the menu isn't built, query is empty and the || stops before searchMenuItem is
        // used, so it is never dereferenced while null.
        if (TextUtils.isEmpty(query) || !this.searchMenuItem.isActionViewExpanded()) {
            loadRecordings();
        } else {
            onQueryTextSubmit(query);
        }

    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Searches start from three characters. Typing "ab" changes nothing and "abc" searches.
        // Clearing the box to empty runs an empty search, which shows the whole list again.
        if (query.length() > 2) {
            searchRecordings(query);
        } else if (query.length() == 0) {
            searchRecordings("");
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. isVisible() keeps the reload from running
        // then.
        if (isVisibleToUser && isVisible()) {
            reloadIfNeeded();
        }
    }

    @Override
    public void onRecordingChanged(CallRecord callRecord) {
        // Clears the search box without submitting (false), so no search starts, and then reloads
        // from storage.
        hideKeyboard(this.searchView);
        this.searchView.setQuery("", false);
        loadRecordings();
    }

    public void loadRecordings() {
        // loading is set before either path, so row opening, long-press selection and sorting stay
        // blocked until hideRefreshing runs.
        loading = true;
        // IS_FILE_MOVED starts as false, so the first load sets it and scans storage. Every later
        // load goes straight to fetchRecordings.
        if(Prefs.getBoolean2(getContext(), "IS_FILE_MOVED", false)){
            fetchRecordings();
        } else {
            Prefs.putBoolean(getContext(), "IS_FILE_MOVED", true);
            // Cleared so that files from an earlier scan aren't moved twice.
            pendingFiles.clear();
            new ScanStorageTask(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
    /**
     * Scans external storage for call files on the thread pool, then hands over to moveFoundFiles
     * on the main thread. The spinner is shown before the scan and hidden after it. The scan and
     * the finishing step first check that the weak reference still holds the fragment.
     */
    public static class ScanStorageTask extends AsyncTask<String, Void, String> {
        public final WeakReference<RecordingListFragment> fragmentRef;

        public ScanStorageTask(RecordingListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public String doInBackground(String... params) {
            // Begin file scan from the root
            File storage = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            File[] listFile = storage.listFiles();
            // Top-level files are checked directly and directories are walked by scanDirectory.
            // Every match goes into the fragment's pendingFiles.
            if(fragmentRef.get() != null && listFile != null && listFile.length > 0){
                for(File f : listFile){
                    if(f.isDirectory()){
                        fragmentRef.get().scanDirectory(f);
                    } else {
                        fragmentRef.get().addIfCallFile(f);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if(fragmentRef.get() != null){
                if(fragmentRef.get().swipeLayout != null) {
                    fragmentRef.get().swipeLayout.setRefreshing(false);
                }

                fragmentRef.get().moveFoundFiles();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(fragmentRef.get() != null && fragmentRef.get().swipeLayout != null){
                // post defers the spinner change to the view's message queue.
                fragmentRef.get().swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentRef.get().swipeLayout.setRefreshing(true);
                    }
                });
            }
        }
    }
    /**
     * Asks AdSdkHelper to load, then registers a listener. onLoaded copies the result into
     * recordings, keeps its size and the expired flag, calls onRecordingsLoaded and removes
     * itself. Each listener added here therefore handles one result.
     */
    public final void fetchRecordings() {
        AdSdkHelper.getInstance().load(getContext());
        AdSdkHelper.getInstance().addListener(new RecordingsLoadListener() {
            @Override
            public void onLoaded(List<FileItem> result, boolean expired) {
                showOldDialog = expired;

                recordingCount = result.size();
                if (recordingCount > 0) {
                    // With groupedListFlag set to "1", FileUtils.copyGrouped copies the result
                    // into recordings. Otherwise the list is replaced as it is. An empty result
                    // clears the list in either mode.
                    if (AdUtils.groupedListFlag.equals("1")) {
                        FileUtils.copyGrouped(result,recordings, FileItem.class);
                    } else {
                        recordings.clear();
                        recordings.addAll(result);
                    }
                } else {
                    recordings.clear();
                }
                onRecordingsLoaded(null);

                // Removing the listener inside its own callback makes it one-shot; later fetches
                // add their own.
                AdSdkHelper.getInstance().removeListener(this);

            }
        });
    }
    /**
     * Sets loading at once but shows the spinner through post.
     */
    public void showRefreshing() {
        loading = true;
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }
    /**
     * Counterpart of showRefreshing. Clearing loading re-enables opening call records, long-press
     * selection and sorting.
     */
    public void hideRefreshing() {
        loading = false;
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }



    /**
     * The context goes in as the task's parameter and is used for contact lookups in the
     * background.
     */
    public final void uploadToGoogleDrive(){
        new UploadRecordingsTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    /**
     * The activity is held weakly and used to build FileProvider URIs.
     */
    public final void shareSelected(){
        new ShareRecordingsTask(this,getActivity())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Asks for confirmation only when something is selected: yes starts the delete and no just
     * closes the dialog. A touch outside doesn't close it, but back does, since cancelable is
     * true.
     */
    public final void confirmDeleteSelected() {
        int count = selectedCount;
        if(count > 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getResources().getString(R.string.delete_item));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, which) -> {
                onDeleteConfirmed(dialogInterface, which);
            });
            dialog.setNegativeButton(getResources().getString(R.string.no), (dialogInterface, which) -> {
                onDeleteCancelled(dialogInterface, which);
            });
            final AlertDialog alert = dialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();

        } else {
            showMessage(getResources().getString(R.string.no_item_selected));
        }
    }
    public static void onDeleteCancelled(final DialogInterface dialog, int which) {
        if ( dialog != null ) {
            dialog.dismiss();
        }
    }

    /**
     * Offers two routes for the selection: upload through UploadRecordingsTask or share through
     * ShareRecordingsTask. Each button starts its task and closes the dialog.
     */
    public final void showShareOptions(){
        if(selectedCount > 0){
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_option, null, false);
            dialogView.findViewById(R.id.btn_google_drive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadToGoogleDrive();
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.btn_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSelected();
                    dialog.dismiss();
                }
            });
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            showMessage(getResources().getString(R.string.no_item_selected));
        }
    }

    /**
     * The checked entry starts at the index stored in the sort button's tag. Picking entry i
     * closes the dialog and calls sortBy(i). getNativeView supplies an extra view shown in the
     * dialog.
     */
    public final void showSortDialog() {
        // Unboxing needs the tag to hold an Integer. updateSortButton, called from onViewCreated,
        // sets it.
        int position = (Integer) sortButton.getTag();
        FragmentActivity activity = getActivity();
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(activity, R.layout.recording_select_dialog_singlechoice,
                getResources().getStringArray(R.array.sort_recording_new));
        new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(getString(R.string.sort_by))
                .setSingleChoiceItems(sortAdapter, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sortBy(which);
                    }
                }).setView(getNativeView()).create().show();
    }

    /**
     * Collects the selected recordings and hands them to GoogleDriveShareActivityNew for upload
     * to the named Drive folder.
     */
    public static class UploadRecordingsTask extends AsyncTask<Context, Void, ArrayList<FileItem>> {
        public final WeakReference<RecordingListFragment> fragmentRef;

        public UploadRecordingsTask(RecordingListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public ArrayList<FileItem> doInBackground(Context... contexts) {
            // Walks the adapter's items by index against selectedItems. The two must line up, so
            // the adapter's items must not change while the task runs.
            ArrayList<FileItem> selectedFiles = new ArrayList<>();
            RecordingListAdapter adapter = fragmentRef.get().adapter;
            List<FileItem> selected = adapter.getItems();
            System.out.println("Audio file path jhjhjhj " + selected.size());
            for (int i = 0; i < selected.size(); i++) {
                if (adapter.selectedItems[i]) {
                    FileItem item = selected.get(i);
                    if (item instanceof CallRecord) {
                        CallRecord callRecord = (CallRecord) item;
                        if(callRecord != null && callRecord.file != null){
                            // A missing number comes from the file name and a missing name from a
                            // contact lookup on the passed context. Both are written back into the
                            // shared record itself.
                            if(TextUtils.isEmpty(callRecord.number)){
                                callRecord.number = FileUtils.getNumberFromFileName(callRecord.file.getName());
                            }
                            if(TextUtils.isEmpty(callRecord.contactName)){
                                callRecord.contactName = FileUtils.getContactName(contexts[0], callRecord.number);
                            }
                            selectedFiles.add(callRecord);
                        }
                    } else if (item instanceof AudioFile) {
                        AudioFile audioFile = (AudioFile) item;
                        System.out.println("Audio file path "+audioFile.getPath());
                        selectedFiles.add(audioFile);
                    }
                }
            }
            return selectedFiles;
        }
        @Override
        public void onPostExecute(ArrayList<FileItem> files) {
            super.onPostExecute(files);
            fragmentRef.get().dismissProgress();
            // Nothing is launched when no item was collected.
            if (files != null && files.size() > 0) {
                Intent intent = new Intent(fragmentRef.get().getContext(), GoogleDriveShareActivityNew.class);
                // The records go as a Serializable extra: CallRecord and AudioFile are Serializable.
                intent.putExtra("PARAM_EXTRA_LIST", files);
                intent.putExtra("FolderName", "Auto Call Recorder Files");
                fragmentRef.get().startActivity(intent);
            }

            // The action mode ends only now, so the selection stays intact while doInBackground
            // reads it.
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }
    /**
     * Turns each selected file into a content URI through FileProvider, using the authority
     * packageName + ".provider", which a provider must be declared for. It then passes the list to
     * FileUtils.shareFiles. The action mode ends before sharing starts.
     */
    public static class ShareRecordingsTask extends AsyncTask<String, Void, ArrayList<Uri>> {
        public final WeakReference<RecordingListFragment> fragmentRef;
        public final WeakReference<Activity> activityRef;

        public ShareRecordingsTask(RecordingListFragment fragment, Activity activity) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public ArrayList<Uri> doInBackground(String... strings) {
            ArrayList<Uri> uris = new ArrayList<>();
            RecordingListFragment fragment = fragmentRef.get();

            RecordingListAdapter adapter = fragment.adapter;
            List<FileItem> selected = adapter.getItems();
            for (int i = 0; i < selected.size(); i++) {
                if (adapter.selectedItems[i]) {
                    FileItem item = selected.get(i);
                    if (item instanceof CallRecord) {
                        CallRecord callRecord = (CallRecord) item;
                        if(callRecord != null && callRecord.file != null){
                            uris.add(FileProvider.getUriForFile(activityRef.get(), activityRef.get().getPackageName() + ".provider", callRecord.file));
                        }
                    } else if (item instanceof AudioFile) {
                        AudioFile audioFile = (AudioFile) item;
                        if (item != null) {
                            File file = new File(audioFile.getPath());
                            uris.add(FileProvider.getUriForFile(activityRef.get(), activityRef.get().getPackageName() + ".provider", file));
                        }
                    }
                }
            }
            return uris;
        }

        @Override
        public void onPostExecute(ArrayList<Uri> uris) {
            super.onPostExecute(uris);
            fragmentRef.get().dismissProgress();
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
            }

            FileUtils.shareFiles(fragmentRef.get().getContext(), uris);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Only CallRecord and AudioFile rows of view type 0 are counted when selecting all. With 5
     * rows, 2 of them of view type 1, selectedCount becomes 3. adapter.selectAll(on) then sets the
     * flags.
     */
    public final void selectAll(boolean on) {
        if (on){
            // Select all
            selectedCount = 0;
            for (FileItem item : adapter.getItems()){
                if(item instanceof CallRecord){
                    if(((CallRecord) item).getViewType() == 0) {
                        selectedCount++;
                    }
                } else if(item instanceof AudioFile){
                    if(((AudioFile) item).getViewType() == 0) {
                        selectedCount++;
                    }
                }

            }
        } else {
            selectedCount = 0;
            // Deselect all
        }

        updateSelectionTitle(selectedCount);
        adapter.selectAll(on);

    }

    /**
     * Flips one row. The new state is the opposite of the row selector's current state; it is
     * stored in adapter.selectedItems at that list position and shown on the view. The row view's
     * tag must be a RecordingViewHolder.
     */
    public final void toggleSelection(View view, int position) {
        RecordingListAdapter.RecordingViewHolder viewHolder = (RecordingListAdapter.RecordingViewHolder) view.getTag();
        boolean isSelected = !viewHolder.rowSelector.isSelected();
        adapter.selectedItems[position] = isSelected;
        viewHolder.rowSelector.setSelected(isSelected);
        if(isSelected) {
            selectedCount += 1;
        } else {
            selectedCount -= 1;
        }
        updateSelectionTitle(selectedCount);

        if (actionMode != null && actionCallback != null && actionCallback.selectAllBox != null) {
            // ignoreCheckChange keeps setChecked from firing selectAll and undoing the single
            // toggle. It is reset below as well, because the listener only runs, and only resets
            // the flag, when the checked state actually changes. With 3 recording rows and 2
            // selected, toggling the third gives 3 >= 3 and the box turns on.
            actionCallback.ignoreCheckChange = true;
            // Against the recording rows (view type 0), as selectAll counts them.
            int recordingRows = 0;
            for (FileItem item : adapter.getItems()) {
                if (item.getViewType() == 0) recordingRows++;
            }
            actionCallback.selectAllBox.setChecked(selectedCount >= recordingRows);
            actionCallback.ignoreCheckChange = false;
        }
    }

    /**
     * Resets the selection in the adapter, the shared SelectionState flag and this fragment, then
     * re-enables pull-to-refresh. onDestroyActionMode calls it, so ending the action mode from
     * anywhere lands here.
     */
    public final void disableSelection() {
        SelectionState.enabled = false;
        selectedCount = 0;
        adapter.setSelectionMode(false);
        adapter.selectAll(false);
        selectionMode = false;
        actionMode = null;
        swipeLayout.setEnabled(true);
        FragmentActivity activity = getActivity();
        if(activity instanceof TabbedActivity){
            ((TabbedActivity) activity).disableSwiping();
        }
    }


    /**
     * Builds R.string.total in grey, then the count and its label in the accent colour,
     * underlined. A count of 1 takes R.string.recording; 0 and 2 take R.string.recordings.
     * getString throws when the fragment is detached, and the catch absorbs that.
     */
    public void updateRecordingCount(int count) {
        try {
            if(recordingCountView != null){
                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                SpannableString colorTotal = new SpannableString(getString(R.string.total) + " ");
                colorTotal.setSpan(new ForegroundColorSpan(Color.GRAY), 0, colorTotal.length(), 0);
                spannableString.append(colorTotal);
                SpannableString colorCount = new SpannableString(count + " " + getString((count == 1) ? R.string.recording : R.string.recordings));
                colorCount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), 0, colorCount.length(), 0);
                colorCount.setSpan(new UnderlineSpan(), 0, colorCount.length(), 0);
                spannableString.append(colorCount);
                recordingCountView.setText(spannableString, TextView.BufferType.SPANNABLE);

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ignored until onViewCreated has built the adapter.
     */
    public final void setAdapterItems(List<FileItem> recordings) {
        if (adapter != null) {
            adapter.updateItems(recordings);
        }
    }


    /**
     * A count of 3 gives the title "3 Selected". Nothing happens when no action mode is open.
     */
    public final void updateSelectionTitle(int selectedCount) {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selectedCount) + " Selected");
        }
    }

    /**
     * Turns on selection in the adapter and in SelectionState, starts the action mode with the
     * contextual_list_view menu and disables pull-to-refresh. The title shows the current
     * selectedCount, which toggleSelection raises right after when called from a long press.
     */
    public final void enableSelection() {
        SelectionState.enabled = true;
        adapter.setSelectionMode(true);
        FragmentActivity activity = getActivity();
        actionCallback = new SelectionActionCallback(this, R.menu.contextual_list_view);
        actionMode = getActivity().startActionMode(actionCallback);
        swipeLayout.setEnabled(false);
        if(activity instanceof TabbedActivity){
            ((TabbedActivity) activity).enableSwiping();
        }
        updateSelectionTitle(selectedCount);
    }

    public void showOnlyAudio() {
        // 5 is stored as the sort button's tag and later fed to sortBy as an index into
        // SortOrder.values(). It must stay equal to ONLY_AUDIO's position in that enum.
        updateSortButton(SortOrder.ONLY_AUDIO, 5);
        applySortOrder(SortOrder.ONLY_AUDIO);
    }

    /**
     * Writes the grey R.string.sort_by prefix and the underlined label for sortOrder. It logs an
     * analytics event for that order on every call, and stores position as the button's tag for
     * showSortDialog and onRecordingsLoaded.
     */
    public final void updateSortButton(SortOrder sortOrder, int position) {
        try {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            SpannableString colorTotal = new SpannableString(getResources().getString(R.string.sort_by) + "  ");
            colorTotal.setSpan(new ForegroundColorSpan(Color.GRAY), 0, colorTotal.length(), 0);
            spannableString.append(colorTotal);

            String sortByTxt = "";
            switch (sortOrder) {
                case RECENT_CALL:
                    AnalyticsKt.logEventFull(getActivity(), "Recording_Fragments_Filter", "RECENT_CALL", "AN_Filter_Recent_Call");
                    sortByTxt = getString(R.string.recent_recording_new);
                    break;
                case OLDEST_CALL:
                    AnalyticsKt.logEventFull(getActivity(), "Recording_Fragments_Filter", "OLDEST_CALL", "AN_Filter_Oldest_Call");
                    sortByTxt = getString(R.string.oldest_call_new);
                    break;
                case ONLY_RECEIVED_CALL:
                    AnalyticsKt.logEventFull(getActivity(), "Recording_Fragments_Filter", "ONLY_RECEIVED_CALL", "AN_Filter_Received_Call");
                    sortByTxt = getString(R.string.only_received_call_new);
                    break;
                case ONLY_DIALED_CALL:
                    AnalyticsKt.logEventFull(getActivity(), "Recording_Fragments_Filter", "ONLY_DIALED_CALL", "AN_Filter_Dialed_Call");
                    sortByTxt = getString(R.string.only_dialed_call_new);
                    break;
                case ONLY_FAVORITE_CALL:
                    AnalyticsKt.logEventFull(getActivity(), "Recording_Fragments_Filter", "ONLY_FAVORITE_CALL", "AN_Filter_Favorite_Call");
                    sortByTxt = getString(R.string.only_fav_call_new);
                    break;
                case ONLY_AUDIO:
                    AnalyticsKt.logEventFull(getActivity(), "Recording_Fragments_Filter", "ONLY_AUDIO", "AN_Filter_Only_Audio");
                    sortByTxt = getString(R.string.only_audio);
                    break;
                case ONLY_CALL_RECORD:
                    AnalyticsKt.logEventFull(getActivity(), "Recording_Fragments_Filter", "ONLY_CALL_RECORD", "AN_Filter_Only_Call_Record");
                    sortByTxt = getString(R.string.only_call_record);
                    break;

            }
            SpannableString colorCount = new SpannableString(sortByTxt);
            colorCount.setSpan(new UnderlineSpan(), 0, colorCount.length(), 0);
            spannableString.append(colorCount);
            // The tag is set only after the text is built. An exception while building skips both
            // and leaves the old tag.
            sortButton.setTag(position);
            sortButton.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Runs a query-less search task. For RECENT_CALL it shows the loaded list unchanged.
     */
    public final void applySortOrder(SortOrder sortOrder) {
        new RecordingSearchTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sortOrder);
    }

    public final void sortBy(int position) {
        // position is used as an index into SortOrder.values(). The entries of
        // R.array.sort_recording_new and the tags passed to updateSortButton must follow the
        // enum's declaration order, or the wrong filter runs.
        SortOrder sortOrder = SortOrder.values()[position];
        updateSortButton(sortOrder, position);
        applySortOrder(sortOrder);
    }
    /**
     * Every search resets the sort button to RECENT_CALL at index 0, so the task runs its default
     * branch with the trimmed query.
     */
    public final void searchRecordings(final String text) {
        SortOrder sortOrder = SortOrder.RECENT_CALL;
        updateSortButton(sortOrder,0);

        new RecordingSearchTask(this, text.trim())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sortOrder);
    }

    /**
     * Filters or sorts recordings off the main thread for the given SortOrder. It publishes the
     * match count and hands the list to the adapter.
     */
    public static class RecordingSearchTask extends AsyncTask<SortOrder, Integer, List<FileItem>> {
        /**
         * Lower-cased in the second constructor. It is null for sort-only tasks, and
         * TextUtils.isEmpty treats null as empty.
         */
        public String query;
        public final WeakReference<RecordingListFragment> fragmentRef;
        /** Taken on the main thread, which refills the fragment's recordings when a load ends. */
        public final List<FileItem> recordings;

        public RecordingSearchTask(RecordingListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.recordings = new ArrayList<>(fragment.recordings);
        }

        public RecordingSearchTask(RecordingListFragment fragment, String query) {
            this(fragment);
            this.query = query.toLowerCase();
        }

        @Override
        public List<FileItem> doInBackground(SortOrder... sortOrders) {
            RecordingListFragment fragment = fragmentRef.get();
            List<FileItem> filteredRecordings = new ArrayList<>();

            switch (sortOrders[0]) {
                // Keeps rows of view type 0 and reverses them, flipping the stored order: a list
                // held as A, B, C shows C, B, A.
                case OLDEST_CALL:
                    for (FileItem record : this.recordings) {
                        if(record instanceof CallRecord){
                            CallRecord callRecord = (CallRecord) record;
                            if (callRecord.getViewType() == 0) {
                                filteredRecordings.add(callRecord);
                            }
                        } else if(record instanceof AudioFile){
                            AudioFile audioFile = (AudioFile) record;
                            if (audioFile.getViewType() == 0) {
                                filteredRecordings.add(audioFile);
                            }
                        }

                    }
                    Collections.reverse(filteredRecordings);
                    break;

                // The received and dialed filters split call records of view type 0 on incoming.
                // When a record's details aren't loaded, incoming is first worked out from its
                // file name. Audio files never appear in either filter.
                case ONLY_RECEIVED_CALL:
                    for (FileItem data : this.recordings) {
                        if(data instanceof CallRecord) {
                            CallRecord callRecord = (CallRecord) data;
                            if (callRecord.getViewType() == 0) {
                                if (!callRecord.loaded) {
                                    callRecord.incoming = FileUtils.isIncomingCall(callRecord.file.getName());
                                }
                                if (callRecord.incoming) {
                                    filteredRecordings.add(callRecord);
                                }
                            }
                        }
                    }

                    break;

                case ONLY_DIALED_CALL:
                    for (FileItem data : this.recordings) {
                        if(data instanceof CallRecord){
                            CallRecord callRecord = (CallRecord) data;
                            if (callRecord.getViewType() == 0) {
                                if (!callRecord.loaded) {
                                    callRecord.incoming = FileUtils.isIncomingCall(callRecord.file.getName());
                                }
                                if (!callRecord.incoming) {
                                    filteredRecordings.add(callRecord);
                                }
                            }
                        }
                    }

                    break;

                case ONLY_FAVORITE_CALL:
                    for (FileItem data : this.recordings) {
                        if(data instanceof CallRecord) {
                            CallRecord callRecord = (CallRecord) data;
                            if (callRecord.getViewType() == 0) {
                                // Favourite status is read again from the file name on every run
                                // and stored on the record, overwriting any earlier value.
                                callRecord.favorite = FileUtils.isFavorite(callRecord.file.getName());
                                if (callRecord.favorite) {
                                    filteredRecordings.add(callRecord);
                                }
                            }
                        }
                    }
                    break;
                // Keeps only audio file rows; ONLY_CALL_RECORD below keeps only call record rows.
                case ONLY_AUDIO:
                    for (FileItem item : this.recordings) {
                        if (item instanceof AudioFile) {
                            AudioFile audioFile = (AudioFile) item;
                            if (audioFile.getViewType() == 0) {
                                filteredRecordings.add(audioFile);
                            }
                        }
                    }
                    break;

                case ONLY_CALL_RECORD:
                    for (FileItem item : this.recordings) {
                        if (item instanceof CallRecord) {
                            CallRecord callRecord = (CallRecord) item;
                            if (callRecord.getViewType() == 0) {
                                filteredRecordings.add(callRecord);
                            }
                        }
                    }
                    break;

                default:
                    // With no query this branch covers RECENT_CALL, including applySortOrder's
                    // query-less tasks. It returns the copy of the fragment's recordings, not a
                    // filtered one, and skips grouping. The count shown is recordingCount from
                    // the last load, not a fresh size.
                    if (TextUtils.isEmpty(query)) {
                        publishProgress(fragment.recordingCount);
                        return this.recordings;
                    }

                    // A row matches when any space-separated keyword appears in its lower-cased
                    // text. That text is contact name, number and note for calls, and name and
                    // path for audio files. Query "ann 555" matches a record named Ann even if its
                    // number lacks 555.
                    for (FileItem item : this.recordings) {
                        if (item instanceof CallRecord) {
                            CallRecord record = (CallRecord) item;
                            if (record.getViewType() == 0) {
                                StringBuilder stringBuilder = new StringBuilder();
                                if (!record.loaded) {
                                    // Unloaded call records get their details from
                                    // FileUtils.loadCallDetails before matching. The returned
                                    // record is the one matched and added.
                                    record = FileUtils.loadCallDetails(fragment.getContext(), record);
                                }
                                stringBuilder.append(record.contactName);
                                stringBuilder.append(record.number);
                                stringBuilder.append(record.note);
                                for (String keyword : query.split(" ")) {
                                    if (stringBuilder.toString().toLowerCase().contains(keyword)) {
                                        filteredRecordings.add(record);
                                        break;
                                    }
                                }
                            }
                        } else if (item instanceof AudioFile) {
                            AudioFile audioFile = (AudioFile) item;
                            if (audioFile.getViewType() == 0) {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(audioFile.getName());
                                stringBuilder.append(audioFile.getPath());
                                for (String keyword : query.split(" ")) {
                                    if (stringBuilder.toString().toLowerCase().contains(keyword)) {
                                        filteredRecordings.add(audioFile);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            // The count is published first. -10 follows only when nothing matched, and
            // onProgressUpdate skips it, so the label shows 0.
            int numResults = filteredRecordings.size();
            publishProgress(numResults);
            if(numResults == 0){
                publishProgress(-10);
            }
            // With groupedListFlag set to "1", the result is regrouped into a new list. An empty
            // result skips copyGrouped and returns an empty list.
            if(!AdUtils.groupedListFlag.equals("1")){
                return filteredRecordings;
            } else {
                List<FileItem> callRecords = new ArrayList<>();
                if(filteredRecordings.size() > 0) {
                    FileUtils.copyGrouped(filteredRecordings, callRecords, FileItem.class);
                }
                return callRecords;
            }

        }

        @Override
        public void onPostExecute(List<FileItem> filteredRecordings) {
            super.onPostExecute(filteredRecordings);

            // Runs on the main thread: ends loading, hands the list to the adapter and shows or
            // hides the no-data view.
            fragmentRef.get().hideRefreshing();
            fragmentRef.get().setAdapterItems(filteredRecordings);

            if (filteredRecordings.size() == 0) {
                fragmentRef.get().showMessage("No Recording Found");
                fragmentRef.get().noDataView.setVisibility(View.VISIBLE);
            } else {
                fragmentRef.get().noDataView.setVisibility(View.GONE);
            }
        }


        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int numResults = values[0];
            if(numResults == -10){
                return;
            }
            fragmentRef.get().updateRecordingCount(numResults);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showRefreshing();
        }
    }

    /**
     * Connects the contextual action bar to the fragment. It inflates menuRes, wires the
     * select-all check box to selectAll, routes the share, download and other items, and calls
     * disableSelection when the mode is destroyed. toggleSelection sets ignoreCheckChange, which
     * this callback also holds, so its own check-box updates don't select or clear everything.
     */
    public static class SelectionActionCallback implements ActionMode.Callback {

        public RecordingListFragment fragment;
        public boolean ignoreCheckChange;
        public CheckBox selectAllBox;
        public final int menuRes;

        public SelectionActionCallback(RecordingListFragment fragment, int menuRes) {

            this.fragment = fragment;
            this.ignoreCheckChange = false;
            this.menuRes = menuRes;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {



            // Select-all clicks do nothing here because its check box handles them. The download
            // branch casts the fragment to DriveBackupFragment. Every other item id asks to
            // confirm deletion.
            if (item.getItemId() == R.id.action_share) {
                fragment.showShareOptions();
            } else if (item.getItemId() == R.id.select_all) {
            } else if (item.getItemId() == R.id.download_item) {
                ((DriveBackupFragment)fragment).checkSelectedFiles();
            }  else {
                fragment.confirmDeleteSelected();
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(menuRes, menu);

            // The select_all item's action view must be a CheckBox. Its listener clears
            // ignoreCheckChange after each change, so only one change is skipped.
            selectAllBox = (CheckBox) menu.findItem(R.id.select_all).getActionView();
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreCheckChange) {
                        fragment.selectAll(isChecked);
                    }

                    ignoreCheckChange = false;
                }
            });

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // In DriveBackupFragment the share item is hidden and the download item is shown.
            if(fragment instanceof DriveBackupFragment){
                menu.findItem(R.id.action_share).setVisible(false);
                menu.findItem(R.id.download_item).setVisible(true);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            fragment.disableSelection();
        }
    }

    /**
     * Deletes the files of selected rows of view type 0 on the thread pool, with showProgress
     * running meanwhile. Afterwards it ends the action mode, shows the deleted message, scrolls to
     * the top and reloads. Ending the mode clears adapter.selectedItems through disableSelection,
     * so it has to wait until doInBackground is done.
     */
    public static class DeleteSelectedTask extends AsyncTask<String, Void, String> {
        public final WeakReference<RecordingListFragment> fragmentRef;

        public DeleteSelectedTask(RecordingListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public String doInBackground(String... params) {
            RecordingListFragment fragment = fragmentRef.get();

            List<FileItem> selected = fragment.adapter.getItems();
            for (int i = 0; i < selected.size(); i++) {
                if (fragment.adapter.selectedItems[i]) {
                    FileItem recordedData = selected.get(i);
                    if(recordedData instanceof CallRecord){
                        CallRecord callRecord = (CallRecord) recordedData;
                        if (callRecord.getViewType() == 0) {
                            fragmentRef.get().deleteCallRecord(callRecord);
                        }
                    } else if(recordedData instanceof AudioFile){
                        AudioFile audioFile = (AudioFile) recordedData;
                        if (audioFile.getViewType() == 0) {
                            fragmentRef.get().deleteAudioFile(audioFile);
                        }
                    }

                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            fragmentRef.get().dismissProgress();

            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
            }
            FileUtils.showMessage(fragmentRef.get().callTextView, R.string.item_deleted);
            fragmentRef.get().listView.setSelection(0);
            fragmentRef.get().loadRecordings();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Call records open in the call player along with their list position. Audio files open in
     * PlayerActivity by path, followed by showFullAds.
     */
    public void openItem(FileItem fileItem,int currentPosition) {
        if(fileItem instanceof CallRecord){
            CallRecord selectedItem = (CallRecord) fileItem;
            openCallPlayer(selectedItem,currentPosition);
        } else if(fileItem instanceof AudioFile){
            AudioFile selectedItem = (AudioFile) fileItem;
            Intent intent = new Intent(getActivity(),PlayerActivity.class).putExtra("key_file_path", selectedItem.getPath());
            startActivity(intent);
            AdManager.getInstance().showFullAds(getActivity(), false);
        }
    }
    /**
     * Every load ends here. It hides the spinner, shows either the list controls or the no-data
     * views, and reapplies the sort stored in the sort button's tag through sortBy. When the load
     * reported expired recordings, it then asks whether to delete them.
     */
    public final void onRecordingsLoaded(String result) {
        hideRefreshing();


        if(recordings != null && recordings.size() > 0){
            noDataView.setVisibility(View.GONE);
            noDataImage.setVisibility(View.GONE);
            sortButton.setVisibility(View.VISIBLE);
            recordingCountView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            noDataImage.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.GONE);
            recordingCountView.setVisibility(View.GONE);
        }

        // Reading the tag keeps the chosen sort across reloads; tag 5, for example, reapplies
        // ONLY_AUDIO.
        int position = (int) sortButton.getTag();

        sortBy(position);
        if(showOldDialog) {
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                // Settings (the negative button) opens the host's settings screen when the host is
                // a RecordingBaseActivity or BaseRecorderActivity. OK clears showOldDialog before
                // starting the cleanup. The cleanup ends in onRecordingsLoaded again and would
                // otherwise reopen this dialog.
                builder.setMessage(getResources().getString(R.string.delete_old_Recording)).setCancelable(false).setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (getActivity() instanceof RecordingBaseActivity) {
                            ((RecordingBaseActivity) getActivity()).openSettings();
                        } else if (getActivity() instanceof BaseRecorderActivity) {
                            ((BaseRecorderActivity) getActivity()).openSettings();
                        }
                    }
                }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        showOldDialog = false;
                        deleteOldRecordings();
                    }
                });

                final Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e){
            }
        }

    }
    /**
     * Starts RefreshRecordingsTask, which ends in onRecordingsLoaded.
     */
    public final void deleteOldRecordings() {
        new RefreshRecordingsTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * With nothing found it fetches directly. Otherwise it moves the files into a Recordings
     * subfolder of PREF_RECORDING_PATH, with a leading dot unless PREF_SHOW_SOUND_FILE is true.
     * With path /storage/rec and the preference false, the target is /storage/rec/.Recordings;
     * with it true, /storage/rec/Recordings.
     */
    public final void moveFoundFiles() {
        int count = pendingFiles.size();
        if(count <= 0){
            fetchRecordings();
        } else {
            String folderPath = Prefs.getString2(getContext(), "PREF_RECORDING_PATH");
            boolean hideFolder = !Prefs.getBoolean2(getContext(), "PREF_SHOW_SOUND_FILE", false);
            showMoveProgress(folderPath);
            new MoveFilesTask(this,folderPath)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folderPath+File.separator+(hideFolder?".":"")+"Recordings");
        }

    }
    /**
     * Shows a horizontal bar from 0 up to the number of pending files, and the user can't cancel
     * it. With no activity attached no dialog is made, and MoveFilesTask tries again on its first
     * progress update.
     */
    public void showMoveProgress(String folderPath) {
        int count = pendingFiles.size();
        if(count > 0){
            Activity activity = getActivity();
            if(activity != null){
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(null);
                progressDialog.setMessage(getResources().getString(R.string.moving) +" " +folderPath);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(count);
                progressDialog.show();
            }
        }
    }

    /**
     * The folderPath field holds the preference folder and is only used in the dialog message; the
     * destination arrives as the execute parameter. Each file is tried with renameTo, which fails
     * across file systems, and FileUtils.moveFile is used when it fails.
     */
    public static class MoveFilesTask extends AsyncTask<String, Integer, String> {
        public final WeakReference<RecordingListFragment> fragmentRef;
        public final String folderPath;

        public MoveFilesTask(RecordingListFragment fragment, String folderPath) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.folderPath = folderPath;
        }

        @Override
        public String doInBackground(String... folderPath) {
            if(fragmentRef.get().pendingFiles.size() > 0){
                String folder = folderPath[0];
                File dirPath = new File(folder);
                // mkdirs creates any missing parent folders; an existing folder is left as it is.
                dirPath.mkdirs();
                int i = 0;
                for (File file : fragmentRef.get().pendingFiles){
                    File newFile = new File(folder + File.separator + file.getName());
                    // Move file to new directory
                    boolean success = file.renameTo(newFile);
                    if(!success){
                        FileUtils.moveFile(file, newFile);
                    }
                    // onProgressUpdate ignores the published value and adds 1 per update. With 40
                    // files the bar goes from 1 to 40, and the 10 ms pauses add at least 400 ms.
                    publishProgress(i + 1);

                    try {
                        Thread.sleep(10);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    i++;
                }
            }


            return null;
        }
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                    // The catch covers a dialog that was never created. The fetch runs either way,
                    // so the list loads after the move.
                    fragmentRef.get().progressDialog.dismiss();
            } catch (Exception e){
            }
            fragmentRef.get().fetchRecordings();
        }
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if( fragmentRef.get() == null){
                return;
            }
            if( fragmentRef.get().progressDialog == null){
                fragmentRef.get().showMoveProgress(folderPath);
            }
            if(fragmentRef.get().progressDialog != null){
                fragmentRef.get().progressDialog.incrementProgressBy(1);
            }
        }
    }
}
