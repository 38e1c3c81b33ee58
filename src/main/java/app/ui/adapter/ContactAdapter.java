/*
 * Shows contacts with a letter avatar and a selection highlight, and keeps a separate count of
 * selected rows. setContacts stores the caller's list by reference, so the selected flags set here
 * are written into the caller's ContactItem objects. selectedCount is maintained by hand:
 * setSelected moves it by one and clamps it to [0, size], clearSelection and setContacts zero it,
 * updateSelectedCount overwrites it, and setAllSelected leaves it unchanged. Avatars are built
 * once for each name+number key and reused from avatarCache.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.R;

import app.avatar.AvatarDrawable;
import app.color.ColorPalette;
import app.model.ContactItem;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {
    /**
     * This one field is reassigned on every getView call, so it points only at the row bound most
     * recently.
     */
    public ContactViewHolder holder;
    public ArrayList<ContactItem> contacts;
    public LayoutInflater inflater = null;
    public ColorPalette colorPalette = ColorPalette.DEFAULT;
    public Context context;
    public AvatarDrawable.AvatarBuilder avatarBuilder;
    /**
     * Keyed by name + number. The adapter never clears it, so it grows by one entry for each
     * distinct key it sees.
     */
    public Map<String, AvatarDrawable> avatarCache;
    public int selectedCount = 0;

    public ContactAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.avatarBuilder = AvatarDrawable.builder().create();
        this.avatarCache = new HashMap();
        this.selectedCount = 0;
    }

    /**
     * Needs contacts to be set. Only the flags change, so selectedCount no longer matches them
     * after this call.
     */
    public void setAllSelected(boolean isChecked) {
        Iterator<ContactItem> it = this.contacts.iterator();
        while (it.hasNext()) {
            it.next().selected = isChecked;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        this.selectedCount = 0;
        Iterator<ContactItem> it = this.contacts.iterator();
        while (it.hasNext()) {
            it.next().selected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * The count moves whether or not the flag actually changed, and the clamps bound it. For
     * example, with 2 contacts, selecting position 0 three times gives 1, then 2, then 3, which is
     * clamped to 2. Deselecting at a count of 0 gives -1, which is clamped to 0.
     */
    public void setSelected(int position, boolean selected) {
        this.contacts.get(position).selected = selected;
        if (selected) {
            this.selectedCount++;
        } else {
            this.selectedCount--;
        }
        if (this.selectedCount < 0) {
            this.selectedCount = 0;
        }
        if (this.selectedCount > this.contacts.size()) {
            this.selectedCount = this.contacts.size();
        }
        notifyDataSetChanged();
    }

    /**
     * A null list makes getCount return 0.
     */
    public void setContacts(ArrayList<ContactItem> contacts) {
        this.contacts = contacts;
        this.selectedCount = 0;
        notifyDataSetChanged();
    }

    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_contacts_list_item, null);
            this.holder = new ContactViewHolder();
            this.holder.cardView = convertView.findViewById(R.id.notices_card);
            this.holder.rowSelector = convertView.findViewById(R.id.row_selector);
            this.holder.nameView = (TextView) convertView.findViewById(R.id.appname);
            this.holder.numberView = (TextView) convertView.findViewById(R.id.number);
            this.holder.iconView = (ImageView) convertView.findViewById(R.id.appicon);
            this.holder.defaultIconView = (ImageView) convertView.findViewById(R.id.appIconDefault);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ContactViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as an index past the list, is printed, and the row is
        // returned partly bound.
        try {
            ContactItem item = this.contacts.get(i);
            boolean hasName = false;
            if (TextUtils.isEmpty(item.name)) {
                this.holder.nameView.setVisibility(View.GONE);
                hasName = false;
            } else {
                this.holder.nameView.setVisibility(View.VISIBLE);
                hasName = true;
            }
            // A null name becomes the text "null" here, but the view was hidden just above.
            this.holder.nameView.setText("" + item.name);
            this.holder.numberView.setText("" + item.number);
            if (hasName != false) {
                this.holder.defaultIconView.setVisibility(View.GONE);
            } else {
                this.holder.defaultIconView.setVisibility(View.VISIBLE);
            }
            // avatars are cached by name + number
            if (this.avatarCache.containsKey(item.name + item.number)) {
                this.holder.iconView.setImageDrawable(this.avatarCache.get(item.name + item.number));
            } else {
                // The avatar letter is the first character of the name, or a single space when the
                // name is null or empty.
                String name = TextUtils.isEmpty(item.name) ? " " : "" + item.name.charAt(0);
                int color = this.colorPalette.colorFor(item.name + item.number);
                AvatarDrawable drawable = this.avatarBuilder.build(name, color);
                this.avatarCache.put(item.name + item.number, drawable);
                this.holder.iconView.setImageDrawable(drawable);
            }
            if (item.selected) {
                this.holder.rowSelector.setVisibility(View.VISIBLE);
                // Selected rows show the selector in the accent color; other rows hide it and
                // reset it to color 0, which is fully transparent.
                this.holder.rowSelector.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorAccent));
            } else {
                this.holder.rowSelector.setVisibility(View.GONE);
                this.holder.rowSelector.setBackgroundColor(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public int getCount() {
        if (this.contacts != null) {
            return this.contacts.size();
        }
        return 0;
    }

    public Object getItem(int i) {
        if (this.contacts != null) {
            return this.contacts.get(i);
        }
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    /**
     * Sets the count without clamping and returns the same value.
     */
    public int updateSelectedCount(int count) {
        this.selectedCount = count;
        return count;
    }

    /**
     * Goes through setSelected, so the count and the clamps apply here as well.
     */
    public void toggleSelected(int position) {
        setSelected(position, !this.contacts.get(position).selected);
    }

    public static class ContactViewHolder {
        public TextView nameView;
        public TextView numberView;
        public ImageView iconView;
        public ImageView defaultIconView;
        public View cardView;
        public View rowSelector;

    }
}
