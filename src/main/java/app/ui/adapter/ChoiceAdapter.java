/*
 * Lists the labels of Language.LANGUAGES as plain text rows and shows the row at selectedIndex in
 * bold.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.callrecorder.Language;

public class ChoiceAdapter extends BaseAdapter {

    public int selectedIndex;
    public Context context;

    public ChoiceAdapter(Context context, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.context = context;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
        }
        TextView textView = (TextView) view;
        textView.setText(getItem(i));
        textView.setTypeface(null, Typeface.NORMAL);
        // The typeface is reset to normal first so a recycled row loses any earlier bold; a
        // selectedIndex below 0 bolds no row.
        if (this.selectedIndex > -1 && i == this.selectedIndex) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return view;
    }

    public String getItem(int position) {
        // Positions map straight onto the Language.LANGUAGES array, so rows follow its order.
        return Language.LANGUAGES[position].label;
    }

    public int getCount() {
        return Language.LANGUAGES.length;
    }

    public long getItemId(int position) {
        return position;
    }
}
