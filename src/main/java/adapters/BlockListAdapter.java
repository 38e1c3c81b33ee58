/*
 * Binds the shared list of blocked numbers to list rows and lets each row be unblocked after a
 * confirmation dialog. Unblocking deletes the number's stored entry through BlockListManager,
 * drops the item from the same list the adapter reads, and refreshes the view. When the list
 * becomes empty it also reveals the empty-state layout that BlockListView holds in a static field.
 */
package adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;

import java.util.List;

import blocker.BlockItem;
import blocker.BlockedContact;
import db.BlockListManager;

/**
 * Rows of the block list: name, number and an unblock button that, once confirmed, removes the
 * number from the store and the row from the list.
 */
public class BlockListAdapter extends BaseAdapter {

    public Activity activity;
    /**
     * This is the caller's own list, held by reference: unblock removes items from it, so the
     * caller sees the change.
     */
    public List<BlockItem> items;

    public BlockListAdapter(Activity activity, List<BlockItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.blocker_list_row, parent, false);
        }
        final BlockItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.row_number)).setText(item.getNumber());
        // The listener is set again on every bind, so a recycled row acts on the item it now
        // shows, not the one it showed before.
        convertView.findViewById(R.id.row_unblock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.unblock_confirm, item.getNumber()))
                        .setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unblock(item);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        return convertView;
    }

    public void unblock(BlockItem item) {
        // A new manager is made for each unblock and closed once the delete is done.
        BlockListManager manager = new BlockListManager(activity);
        BlockedContact blocked = manager.findByNumber(item.getNumber());
        // A number with no stored entry is still removed from the list.
        if (blocked != null) {
            manager.delete(blocked.getId());
        }
        manager.close();
        items.remove(item);
        notifyDataSetChanged();
        Toast.makeText(activity, R.string.unblocked, Toast.LENGTH_SHORT).show();
        // emptyLayout is static and may be null when no list screen has set it, so it is checked
        // first.
        if (items.isEmpty() && BlockListView.emptyLayout != null) {
            BlockListView.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
