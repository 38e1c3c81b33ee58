/*
 * Feeds a ListView with recording rows mixed with native-ad rows. Rows of view type 0 hold a
 * CallRecord or an AudioFile; any other type gets a container filled from the hosting
 * BaseActivity's getNativeView(). updateItems replaces the list, sizes the selection array to
 * match and sets how many leading rows get the new badge. getView reuses or creates a
 * RecordingViewHolder and calls bindItem, which dispatches on the item's class. A CallRecord that
 * is not yet loaded goes to RecordingLoader, and the holder's onRecordLoaded rebinds the row
 * later. Favorite and number-edit taps read the record from view tags set during binding.
 */
package app.recordings.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.R;
import com.app.dashboardnew.drive.DriveBackupFragment;

import data.AdSdkHelper;
import app.analytics.AnalyticsKt;
import app.base.BaseActivity;
import listeners.RecordListener;
import app.callrecorder.FileUtils;
import app.callrecorder.LoadRecordingTask;
import app.callrecorder.Prefs;
import app.callrecorder.RecordingLoader;
import app.recording.settings.RecordingListFragment;
import app.model.FileItem;
import app.model.AudioFile;
import app.model.CallRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RecordingListAdapter extends BaseAdapter {



    /**
     * When this is a DriveBackupFragment, rows show a download label and hide the favorite and
     * edit controls.
     */
    public final RecordingListFragment fragment;


    /**
     * When true, updateItems sets newCount to 0, so no row shows the new badge.
     */
    public final boolean readOnly;

    public final LayoutInflater inflater;
    public final Activity activity;

    public RecordingListAdapter(RecordingListFragment fragment, boolean readOnly) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        // The fragment must already be attached when the adapter is built, since getActivity() is
        // dereferenced here.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.readOnly = readOnly;
    }

    /**
     * While true, bindItem shows each row's selector in the state held in selectedItems at that
     * row's position.
     */
    public boolean selectionMode = false;
    public List<FileItem> items = new ArrayList<>();
    // rows with a position below this count are marked as new
    public int newCount = -1;
    /**
     * Null until updateItems or removeItem runs, so selectAll and selection-mode binding depend on
     * one of them being called first. Its length always equals items.size() after either call.
     */
    public boolean[] selectedItems;

    public void selectAll(boolean selected) {
        Arrays.fill(selectedItems, selected);
        notifyDataSetChanged();
    }

    /**
     * One holder per record row view, stored as the view's tag. It is the RecordListener for
     * asynchronous record loads and the click handler for the favorite and number controls.
     */
    public static class RecordingViewHolder implements RecordListener, View.OnClickListener {

        public final RecordingListFragment fragment;
        public final RecordingListAdapter adapter;
        public LinearLayout numberLayout;
        public TextView appName;
        public TextView numberText, dateText, timeText, durationText, locationText, playButton;
        public ImageView appIcon, defaultIcon, favButton;
        public View newBadge, rowSelector;
        /**
         * The position last bound, set by getView before bindItem. onRecordLoaded uses it to look
         * up the item, so the loaded callRecord argument itself is not used.
         */
        public int position;
        /**
         * Set through setTask and returned by getTask. It is held weakly, so the holder alone does
         * not keep the task reachable.
         */
        public WeakReference<LoadRecordingTask> callbackRef;

        public RecordingViewHolder(View convertView, RecordingListFragment fragment, RecordingListAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;
            numberLayout = (LinearLayout) convertView.findViewById(R.id.ll_number);
            appName = (TextView) convertView.findViewById(R.id.appname);
            rowSelector = convertView.findViewById(R.id.row_selector);
            numberText = (TextView) convertView.findViewById(R.id.number);
            appIcon = (ImageView) convertView.findViewById(R.id.appicon);
            defaultIcon = (ImageView) convertView.findViewById(R.id.appIconDefault);
            dateText = (TextView) convertView.findViewById(R.id.datatime);
            timeText = (TextView) convertView.findViewById(R.id.time);
            locationText = (TextView) convertView.findViewById(R.id.tv_location);
            durationText = (TextView) convertView.findViewById(R.id.tv_duration);
            playButton = (TextView) convertView.findViewById(R.id.txt_play);
            newBadge = convertView.findViewById(R.id.new_id);


            favButton = (ImageView) convertView.findViewById(R.id.fav);
            favButton.setOnClickListener(this);

            // The number click listener is attached only here. Whether number taps open the dialog
            // therefore depends on isEditAllowed() when the row view was created; bindRecording
            // only changes the icon's visibility.
            if ( FileUtils.isEditAllowed()) {
                numberLayout.setOnClickListener(this);
                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.VISIBLE);
            } else {
                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
            }
            boolean isDriveFragment = fragment instanceof DriveBackupFragment;

            if (isDriveFragment) {
                playButton.setText(playButton.getResources().getString(R.string.download));
                favButton.setVisibility(View.GONE);

                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
            }
        }

        @Override
        public void onRecordLoaded(CallRecord callRecord) {
            // getItem returns null for a position past the end. The row is rebound only if the
            // item now at this holder's position is still a view-type-0 CallRecord.
            Object object = adapter.getItem(position);
            if (object != null && object instanceof CallRecord) {
                CallRecord item = (CallRecord) object;
                if (item.getViewType() == 0) {
                    rebindRecording(this, item);
                }
            }
        }

        @Override
        public void onClick(View mView) {
            // The tags come from bindRecording or bindAudioFile. Audio-file rows carry an
            // AudioFile, so the instanceof checks fail and taps on those rows do nothing.
            if (mView.getId() == numberLayout.getId()) {


                Object object = numberLayout.getTag();
                if (object instanceof CallRecord) {
                    CallRecord mRecord = (CallRecord) object;
                    ((BaseActivity) mView.getContext()).showUpdateNumberDialog(mRecord, fragment);

                }

            } else if (mView.getId() == favButton.getId()) {
                Object object = favButton.getTag();
                if (object instanceof CallRecord) {
                    CallRecord mRecord = (CallRecord) object;
                    // Toggles the favorite state. The icon changes only when FileUtils.setFavorite
                    // reports success; otherwise a failure toast is shown. Only adding a favorite
                    // also shows a confirmation toast.
                    if (mRecord.favorite) {


                        AnalyticsKt.logEventFull(mView.getContext(), "Recording_Fragments_Fovrite", "FavoriteButtonNotSelected", "AN_Favorite_Button_not_Selected");


                        if (FileUtils.setFavorite(mRecord, false)) {
                            favButton.setBackground(fragment.getResources().getDrawable(R.drawable.favorate_new));
                        } else {
                            ((BaseActivity) mView.getContext()).showToastIfValid(mView, mView.getContext().getResources().getString(R.string.failed_fav_rename));
                        }

                    } else {

                        AnalyticsKt.logEventFull(mView.getContext(), "Recording_Fragments_Fovrite", "FavoriteButtonSelected", "AN_Favorite_Button_Selected");



                        if (FileUtils.setFavorite(mRecord, true)) {
                            favButton.setBackground(fragment.getResources().getDrawable(R.drawable.favorite_press_new));
                            ((BaseActivity) mView.getContext()).showToastIfValid(mView, mView.getContext().getResources().getString(R.string.add_fav));

                        } else {
                            ((BaseActivity) mView.getContext()).showToastIfValid(mView, mView.getContext().getResources().getString(R.string.failed_fav_rename));
                        }
                    }
                }
            }
        }

        public static RecordingListFragment getFragment(RecordingViewHolder holder) {
            return holder.fragment;
        }

        @Override
        public WeakReference<LoadRecordingTask> getTask() {
            return callbackRef;
        }

        @Override
        public void setTask(WeakReference<LoadRecordingTask> callbackRef) {
            this.callbackRef = callbackRef;
        }

        public void setPosition(int position) {
            this.position = position;

        }
    }

    /**
     * Fills a record row from a loaded CallRecord and tags the number and favorite views with it
     * for onClick.
     */
    public static void bindRecording(final RecordingViewHolder holder, final CallRecord item) {
        holder.numberLayout.setTag(item);
        holder.favButton.setTag(item);

        if ( FileUtils.isEditAllowed()) {
            holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.VISIBLE);
        } else {
            holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
        }



        // The favorite drawable is only set while the fragment has an activity; otherwise this
        // step is skipped.
        if (item.favorite && RecordingViewHolder.getFragment(holder).getActivity() != null) {
            holder.favButton.setBackground(RecordingViewHolder.getFragment(holder).getActivity().getResources().getDrawable(R.drawable.favorite_press_new));
        } else if (!item.favorite && RecordingViewHolder.getFragment(holder).getActivity() != null) {
            holder.favButton.setBackground(RecordingViewHolder.getFragment(holder).getActivity().getResources().getDrawable(R.drawable.favorate_new));
        }
        // Drive rows always hide favorite and edit. Other fragments show favorite, and show edit
        // according to isEditAllowed().
        if (RecordingViewHolder.getFragment(holder) != null && RecordingViewHolder.getFragment(holder) instanceof DriveBackupFragment) {

            holder.favButton.setVisibility(View.GONE);
            holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);

        } else if (RecordingViewHolder.getFragment(holder) != null) {

            holder.favButton.setVisibility(View.VISIBLE);
            holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(FileUtils.isEditAllowed() ? View.VISIBLE : View.GONE);
        }


        // durationText here carries the contact name with a direction arrow. An incoming call uses
        // the received icon, anything else the made icon. An empty or null name hides the view and
        // clears its drawables.
        if (TextUtils.isEmpty(item.contactName)) {
            holder.durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.durationText.setVisibility(View.GONE);
        } else {
            holder.durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.incoming ? R.drawable.ic_communication_call_received : R.drawable.ic_communication_call_made, 0);
            holder.durationText.setText(" (" + item.contactName + ")");
            holder.durationText.setVisibility(View.VISIBLE);
        }

        holder.locationText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(item.location)) {
            holder.locationText.setVisibility(View.GONE);
        } else {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(item.location);
        }

        // A contact name switches the row from showing the number to showing the name, and hides
        // the default icon when there is no photo.
        boolean loadAppIcon = true;
        if (TextUtils.isEmpty(item.contactName)) {
            holder.appName.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.VISIBLE);
            loadAppIcon = false;
        } else {
            holder.appName.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.GONE);
            loadAppIcon = true;
        }


        // String concatenation turns a null field into the text "null". For contactName this is
        // harmless because appName is hidden when the name is empty or null.
        holder.appName.setText("" + item.contactName);
        holder.numberText.setText("" + item.number);
        holder.dateText.setText("" + item.dateText);
        holder.timeText.setText("" + item.time);
        holder.defaultIcon.setImageResource(R.drawable.ic_image_timer_auto);

        // A photo goes into defaultIcon. Without one, appIcon shows the avatar, and defaultIcon
        // keeps the timer image set above and is visible only when there is no contact name.
        if (item.photo != null) {
            holder.defaultIcon.setVisibility(View.VISIBLE);
            holder.defaultIcon.setImageBitmap(item.photo);
        } else {
            if (loadAppIcon) {
                holder.defaultIcon.setVisibility(View.GONE);
            } else {
                holder.defaultIcon.setVisibility(View.VISIBLE);
            }

            holder.appIcon.setImageDrawable(item.avatar);
        }

    }

    /**
     * Plain audio files never show edit, favorite, location or number. Duration shows only when it
     * is positive; for example, 0 hides it. getModified() is epoch milliseconds. view is used only for
     * its context.
     */
    public static void bindAudioFile(RecordingViewHolder holder, AudioFile audioFile, View view) {

        // Tagging with an AudioFile rather than a CallRecord makes the holder's onClick ignore
        // taps on these rows.
        holder.numberLayout.setTag(audioFile);
        holder.favButton.setTag(audioFile);
        holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
        holder.favButton.setVisibility(View.GONE);

        if (audioFile.getDuration() <= 0) {
            holder.durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.durationText.setVisibility(View.GONE);
        } else {
            holder.durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.durationText.setText(" (" + AppApplication.formatDuration(view.getContext(), audioFile.getDuration()) + ")");
            holder.durationText.setVisibility(View.VISIBLE);
        }

        holder.locationText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(audioFile.getName())) {
            holder.appName.setVisibility(View.GONE);
        } else {
            holder.appName.setVisibility(View.VISIBLE);
        }


        holder.appName.setText("" + audioFile.getName());
        holder.numberText.setVisibility(View.GONE);
        holder.dateText.setText("" + FileUtils.formatDate(new Date(audioFile.getModified())));
        holder.timeText.setText("" + FileUtils.formatTime(new Date(audioFile.getModified())));

        holder.defaultIcon.setVisibility(View.VISIBLE);
        holder.appIcon.setVisibility(View.VISIBLE);

        holder.defaultIcon.setImageResource(R.drawable.audio_new);
        holder.appIcon.setImageResource(R.drawable.audio_default_icon_bg);

    }

    /**
     * Only items of view type 0 are bound here. The new badge and selector are set even for a
     * record still loading, whose text fields keep whatever the recycled view last showed until
     * onRecordLoaded rebinds it.
     */
    public final void bindItem(RecordingViewHolder holder, FileItem fileItem, int pos, View vi) {
        if (fileItem instanceof CallRecord) {
            CallRecord item = (CallRecord) fileItem;

            if (item.getViewType() == 0) {
                if (item.loaded) {
                    bindRecording(holder, item);
                } else {
                    // The holder is the RecordListener, so its onRecordLoaded runs when the record
                    // is ready.
                    RecordingLoader.getInstance(activity).startLoading(holder, item);
                }
                // Example: with newCount 3, rows 0 to 2 get the badge. With the initial -1, no row
                // does.
                holder.newBadge.setVisibility(pos < newCount ? View.VISIBLE : View.GONE);
                if (selectionMode) {
                    holder.rowSelector.setVisibility(View.VISIBLE);
                    // This relies on selectedItems having one entry per item, which updateItems
                    // and removeItem ensure.
                    holder.rowSelector.setSelected(selectedItems[pos]);
                } else {
                    holder.rowSelector.setSelected(false);
                    holder.rowSelector.setVisibility(View.GONE);
                }
            }
        } else if (fileItem instanceof FileItem) {
            AudioFile audioFile = (AudioFile) fileItem;
            if (audioFile.getViewType() == 0) {
                bindAudioFile(holder, audioFile, vi);
                holder.newBadge.setVisibility(pos < newCount ? View.VISIBLE : View.GONE);
                if (selectionMode) {
                    holder.rowSelector.setVisibility(View.VISIBLE);
                    holder.rowSelector.setSelected(selectedItems[pos]);
                } else {
                    holder.rowSelector.setSelected(false);
                    holder.rowSelector.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This does not refresh the list; rows pick up the new mode only after notifyDataSetChanged().
     */
    public void setSelectionMode(boolean selected) {
        selectionMode = selected;
    }

    /**
     * A new array is allocated, so every selection is cleared. Example: removing one of 5 items
     * leaves 4 entries, all false.
     */
    public void removeItem(int position) {
        items.remove(position);
        selectedItems = new boolean[items.size()];
        notifyDataSetChanged();
    }

    public static void rebindRecording(RecordingViewHolder holder, CallRecord record) {
        bindRecording(holder, record);
    }


    /**
     * Returns the adapter's own list rather than a copy, so edits made through it skip
     * notifyDataSetChanged.
     */
    public List<FileItem> getItems() {
        return items;
    }

    /**
     * updatedItems must not be this adapter's own list, because items.clear() would empty it
     * before addAll copies from it. newCount comes from the stored preference count, or 0 when
     * readOnly.
     */
    public void updateItems(List<FileItem> updatedItems) {
        newCount = readOnly ? 0 : Prefs.getInt2(activity, "PREF_NOTICICATION_COUNT", 0);
        items.clear();
        items.addAll(updatedItems);
        // AdSdkHelper receives the adapter's list object itself.
        AdSdkHelper.getInstance().setItems(items);
        selectedItems = new boolean[items.size()];

        notifyDataSetChanged();

    }

    /**
     * ListView requires getItemViewType to return values from 0 to 1 here, so every item's
     * getViewType() must be 0 or 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getCount() {
        return  items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position out of range or an empty list. Example:
        // with 3 items, position 5 gives null.
        return items != null && items.size() > 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {

            View vi = convertView;
            RecordingViewHolder holder = null;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.view_call_record_list_item, null);
                holder = new RecordingViewHolder(vi, fragment, this);
                vi.setTag(holder);
            } else {
                if (vi.getTag() != null) {
                    holder = (RecordingViewHolder) vi.getTag();
                }
            }
            // A recycled view without a holder tag is returned as it is, without binding.
            if (holder == null) {
                return vi;
            }

            // The position is set before binding so that a load started by bindItem resolves
            // against this row.
            holder.setPosition(position);
            FileItem item = items.get(position);
            bindItem(holder, item, position, vi);

            return vi;
        } else {


            View vi = convertView;
            LinearLayout holder = null;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.view_ads, null);
                holder = (LinearLayout) vi.findViewById(R.id.adsbanner);
                vi.setTag(holder);
            } else {
                holder = (LinearLayout) vi.getTag();

            }

            // Clearing first stops a recycled container from accumulating views. The activity must
            // be a BaseActivity, and each bind adds whatever its getNativeView() returns.
            if (holder.getChildCount() > 0) {
                holder.removeAllViews();
            }
            holder.addView(((BaseActivity)activity).getNativeView());




            return vi;
        }
    }
}
