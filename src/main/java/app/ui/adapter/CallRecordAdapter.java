/*
 * Feeds a list view of call recordings that mixes record rows (view type 0) with banner rows whose
 * content comes from the hosting activity. setItems copies the given records, resets the per-row
 * selection flags and reads how many leading rows get a "new" badge. getView reuses inflated
 * record rows through a RecordViewHolder kept as the view's tag, binding loaded records at once
 * and handing unloaded ones to RecordingLoader together with the holder. The holder implements
 * RecordListener, so its onRecordLoaded rebinds whatever item sits at its current position. It
 * also handles clicks on the favorite icon and the number area, finding the record through the
 * tags that bindRecord sets.
 */
package app.ui.adapter;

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

import com.app.autocallrecorder.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.analytics.AnalyticsKt;
import app.base.BaseActivity;
import app.callrecorder.FileUtils;
import app.callrecorder.LoadRecordingTask;
import app.callrecorder.Prefs;
import app.callrecorder.RecordingLoader;
import app.fragments.RecordingFragment;
import listeners.RecordListener;
import app.model.CallRecord;

public class CallRecordAdapter extends BaseAdapter {

    /**
     * Supplies the resources for the favorite icons through the holders and is passed to the
     * number-edit dialog.
     */
    public final RecordingFragment fragment;
    public final LayoutInflater inflater;
    /**
     * Taken from the fragment at construction; getView casts it to BaseActivity for banner rows,
     * so the host must be one.
     */
    public final Activity activity;
    public final boolean readOnly;
    public List<CallRecord> items = new ArrayList<>();
    /**
     * One flag per item, indexed by position. It is null until setItems or removeItem assigns it,
     * so setAllSelected needs one of them to have run first.
     */
    public boolean[] selectedItems;
    public boolean selectionMode = false;
    /**
     * Starts at -1, so position < noticeCount is false for every row and no badge shows until
     * setItems sets a real count.
     */
    public int noticeCount = -1;

    /**
     * The fragment must be attached when this runs, because the inflater is fetched from
     * getActivity().
     */
    public CallRecordAdapter(RecordingFragment fragment, boolean readOnly) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.readOnly = readOnly;
    }

    /**
     * Copies a loaded record into a row's views. Both numberLayout and favEnable are tagged with
     * the record, so onClick can reach it without knowing the position. The duration and location
     * views are hidden when their text is empty. The icon area shows the contact photo if there is
     * one. Otherwise iconView gets the avatar, and defaultIconView is shown only when there is no
     * contact name.
     */
    public static void bindRecord(RecordViewHolder holder, CallRecord record) {
        holder.numberLayout.setTag(record);
        holder.favEnable.setTag(record);

        if (record.favorite) {
            // The method is static, so drawables come from the holder's fragment rather than from
            // the adapter.
            holder.favEnable.setBackground(RecordViewHolder.getFragment(holder).getResources().getDrawable(R.drawable.favorite_press));
        } else {
            holder.favEnable.setBackground(RecordViewHolder.getFragment(holder).getResources().getDrawable(R.drawable.favorate));
        }
        if (TextUtils.isEmpty(record.duration)) {
            holder.durationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.durationView.setVisibility(View.GONE);
        } else {
            // The third argument places the arrow at the right end. For example, incoming == false
            // gives the call-made arrow and true gives the call-received one.
            int resourceId = !record.incoming ? R.drawable.ic_communication_call_made : R.drawable.ic_communication_call_received;
            holder.durationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
            holder.durationView.setText("" + record.duration);
            holder.durationView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(record.location)) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(record.location);
        }
        boolean hasName = false;
        if (TextUtils.isEmpty(record.contactName)) {
            holder.nameView.setVisibility(View.GONE);
            hasName = false;
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            hasName = true;
        }
        // The name is set even when the view is hidden. "" + null would put the text "null" there,
        // but the view is GONE in that case.
        holder.nameView.setText("" + record.contactName);
        holder.numberView.setText("" + record.number);
        holder.dateView.setText("" + record.dateText);
        holder.timeView.setText("" + record.time);
        // The timer image is set first so that a recycled row does not keep an earlier record's
        // bitmap; a photo, if present, replaces it on the next lines.
        holder.defaultIconView.setImageResource(R.drawable.ic_image_timer_auto);
        if (record.photo != null) {
            holder.defaultIconView.setVisibility(View.VISIBLE);
            holder.defaultIconView.setImageBitmap(record.photo);
        } else {

            // In this branch defaultIconView still holds the timer image and appears only for
            // records without a contact name.
            if (hasName) {
                holder.defaultIconView.setVisibility(View.GONE);
            } else {
                holder.defaultIconView.setVisibility(View.VISIBLE);
            }
            holder.iconView.setImageDrawable(record.avatar);
        }
    }

    /**
     * Only the flags change; rows show them only while selectionMode is true.
     */
    public void setAllSelected(boolean isChecked) {
        Arrays.fill(selectedItems, isChecked);
        notifyDataSetChanged();
    }

    /**
     * The flags are rebuilt all false, so selections are cleared rather than shifted. For example,
     * [true, false, true] with position 0 removed becomes [false, false].
     */
    public void removeItem(int position) {
        items.remove(position);
        selectedItems = new boolean[items.size()];
        notifyDataSetChanged();
    }

    public void setItems(List<CallRecord> items) {
        // rows below noticeCount are marked as new
        if (readOnly) {
            // A read-only (Drive) list badges no row. Otherwise the first N rows are badged, with
            // N read from prefs and defaulting to 0.
            this.noticeCount = 0;
        } else {
            this.noticeCount = Prefs.getInt2(activity, "PREF_NOTICICATION_COUNT", 0);
        }
        // The records are copied into the adapter's own list. The argument must not be the list
        // returned by getItems, because clear would empty it before addAll reads from it.
        this.items.clear();
        this.items.addAll(items);
        // The fresh array is sized to the new list and starts all false.
        selectedItems = new boolean[this.items.size()];
        notifyDataSetChanged();
    }

    /**
     * getItemViewType decides the row kind: 0 builds or reuses a record row, and any other value
     * builds or reuses a banner row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);
        if (rowType == 0) {
            RecordViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_call_record_list_item, null);
                holder = new RecordViewHolder(convertView, fragment, this);
                convertView.setTag(holder);
            } else if (convertView.getTag() != null) {
                holder = (RecordViewHolder) convertView.getTag();
            } else {
                holder = null;
            }
            if (holder == null) {
                return convertView;
            }

            // The position is stored before binding, so a later onRecordLoaded looks up the item
            // this row shows now, not the one it showed before it was recycled.
            holder.setPosition(position);

            try {
                CallRecord record = items.get(position);
                if (record.getViewType() == 0) {
                    if (record.loaded) {
                        bindRecord(holder, record);
                    } else {
                        // Binding of an unloaded record is left to the loader, which receives the
                        // holder as its RecordListener.
                        RecordingLoader.getInstance(activity).startLoading(holder, record);
                    }
                    // For example, with noticeCount 3 rows 0, 1 and 2 show the badge and every
                    // later row hides it, including recycled ones.
                    if (position < noticeCount) {
                        holder.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.newBadge.setVisibility(View.GONE);
                    }
                    // Outside selection mode the selector is both deselected and hidden, so a
                    // recycled row carries no earlier selected state.
                    if (selectionMode) {
                        holder.rowSelector.setVisibility(View.VISIBLE);
                        holder.rowSelector.setSelected(selectedItems[position]);
                    } else {
                        holder.rowSelector.setSelected(false);
                        holder.rowSelector.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        } else {
            // Banner rows keep the banner container as their tag instead of a holder. Because
            // getViewTypeCount reports 2, the list recycles banner views only into banner
            // positions.
            LinearLayout banner;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_ads, null);
                banner = (LinearLayout) convertView.findViewById(R.id.adsbanner);
                convertView.setTag(banner);
            } else {
                banner = (LinearLayout) convertView.getTag();
            }

            // Earlier children are removed so the banner holds only the view fetched on this call.
            if (banner.getChildCount() > 0) {
                banner.removeAllViews();
            }
            View nativeView = ((BaseActivity) activity).getNativeView();
            banner.addView(nativeView);
            return convertView;
        }
    }

    /**
     * No notifyDataSetChanged is called here, so callers must refresh the list for the selectors
     * to appear or hide.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Returns the internal list itself. Changes made through it skip the selectedItems resize and
     * the change notification.
     */
    public List<CallRecord> getItems() {
        return this.items;
    }

    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public Object getItem(int i) {
        if (this.items != null) {
            return this.items.get(i);
        }
        return null;
    }

    /**
     * The id is the position, so ids shift when items are removed.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * The view type comes from the record and must be 0 or 1 to fit the two types declared below.
     */
    public int getItemViewType(int position) {
        return this.items.get(position).getViewType();
    }

    /**
     * Two kinds: record rows (0) and banner rows.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a record row's child views and its last position, and serves as both the loader's
     * RecordListener and the click handler for the favorite and number views.
     */
    public static class RecordViewHolder implements RecordListener, View.OnClickListener {

        /**
         * The loading task is held weakly, so this holder does not keep it reachable; getTask and
         * setTask expose it to the loader.
         */
        public WeakReference<LoadRecordingTask> ownerRef;

        public int position;

        public final RecordingFragment fragment;
        public final CallRecordAdapter adapter;

        public LinearLayout numberLayout;
        public TextView nameView;
        public View rowSelector;
        public TextView numberView;
        public ImageView iconView;
        public ImageView defaultIconView;
        public TextView dateView;
        public TextView timeView;
        public TextView locationView;
        public TextView durationView;
        public TextView playView;
        public View newBadge;
        public ImageView favEnable;

        /**
         * Looks up each child view once. The inflated layout must contain every id used here, with
         * iv_edit inside ll_number.
         */
        public RecordViewHolder(View view, RecordingFragment fragment, CallRecordAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;
            numberLayout = (LinearLayout) view.findViewById(R.id.ll_number);
            nameView = (TextView) view.findViewById(R.id.appname);
            rowSelector = view.findViewById(R.id.row_selector);
            numberView = (TextView) view.findViewById(R.id.number);
            iconView = (ImageView) view.findViewById(R.id.appicon);
            defaultIconView = (ImageView) view.findViewById(R.id.appIconDefault);
            dateView = (TextView) view.findViewById(R.id.datatime);
            timeView = (TextView) view.findViewById(R.id.time);
            locationView = (TextView) view.findViewById(R.id.tv_location);
            durationView = (TextView) view.findViewById(R.id.tv_duration);
            playView = (TextView) view.findViewById(R.id.txt_play);
            newBadge = view.findViewById(R.id.new_id);
            favEnable = (ImageView) view.findViewById(R.id.fav);
            this.favEnable.setOnClickListener(this);
            // Clicking the number opens the edit dialog only when FileUtils.isEditAllowed(). The edit
            // icon's visibility follows the same check.
            if (FileUtils.isEditAllowed()) {
                this.numberLayout.setOnClickListener(this);
                View editIcon = this.numberLayout.findViewById(R.id.iv_edit);
                editIcon.setVisibility(View.VISIBLE);
            } else {
                View editIcon = this.numberLayout.findViewById(R.id.iv_edit);
                editIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRecordLoaded(CallRecord call) {
            Object item = adapter.getItem(position);
            if (item instanceof CallRecord) {
                CallRecord newCall = (CallRecord) item;
                if (newCall.getViewType() == 0) {
                    updateRow(this, newCall);
                }
            }
        }

        /**
         * Static accessor used by bindRecord to reach resources.
         */
        public static RecordingFragment getFragment(RecordViewHolder holder) {
            return holder.fragment;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public WeakReference<LoadRecordingTask> getTask() {
            return this.ownerRef;
        }

        @Override
        public void setTask(WeakReference<LoadRecordingTask> ownerRef) {
            this.ownerRef = ownerRef;
        }

        @Override
        public void onClick(View view) {

            if (view.getId() == numberLayout.getId()) {
                Object tag = this.numberLayout.getTag();
                if (tag instanceof CallRecord) {
                    CallRecord callRecord = (CallRecord) tag;
                    BaseActivity baseActivity = (BaseActivity) view.getContext();
                    baseActivity.showUpdateNumberDialog(callRecord, fragment);
                }
            } else {
                if (view.getId() == favEnable.getId()) {
                    Object favObject = this.favEnable.getTag();
                    if (favObject instanceof CallRecord) {
                        CallRecord callRecord = (CallRecord) favObject;
                        if (callRecord.favorite) {
                            AnalyticsKt.logEventFull(view.getContext(),"Recording_Fragments_Fovrite","FavoriteButtonNotSelected","AN_Favorite_Button_not_Selected");
                            boolean result = FileUtils.setFavorite(callRecord, false);
                            if (result) {
                                favEnable.setBackground(fragment.getResources().getDrawable(R.drawable.favorate));
                            } else {
                                BaseActivity baseActivity = (BaseActivity) view.getContext();
                                baseActivity.showToastIfValid(view, "" + view.getContext().getResources().getString(R.string.failed_fav_rename));
                            }

                        } else {
                            AnalyticsKt.logEventFull(view.getContext(),"Recording_Fragments_Fovrite","FavoriteButtonSelected","AN_Favorite_Button_Selected");
                            boolean result = FileUtils.setFavorite(callRecord, true);
                            if (result) {
                                favEnable.setBackground(fragment.getResources().getDrawable(R.drawable.favorite_press));
                                BaseActivity baseActivity = (BaseActivity) view.getContext();
                                baseActivity.showToastIfValid(view, "" + view.getContext().getResources().getString(R.string.add_fav));
                            } else {
                                BaseActivity baseActivity = (BaseActivity) view.getContext();
                                baseActivity.showToastIfValid(view, "" + view.getContext().getResources().getString(R.string.failed_fav_rename));
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Delegates to bindRecord only; the badge and the selector keep their current state.
     */
    public static void updateRow(RecordViewHolder holder, CallRecord record) {
        bindRecord(holder, record);
    }
}
