/*
 * Feeds block history items to a list view, one text row each.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.app.autocallrecorder.R;

import java.util.List;

import blocker.BlockHistoryItem;

/**
 * Rows of a number's block history, one blocked call's date and time each.
 */
public class BlockHistoryAdapter extends ArrayAdapter<BlockHistoryItem> {

    public BlockHistoryAdapter(Context context, List<BlockHistoryItem> items) {
        // ArrayAdapter needs this layout's root to be a TextView and puts each item's toString()
        // into it.
        super(context, R.layout.blocker_history_row, items);
    }
}
