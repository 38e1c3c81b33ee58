// Stand-in for Simple Mobile Tools commons' MyTextView (not served): a plain TextView that the
// dialog layouts inflate; the dialogs call only TextView's own members on it.
package com.simplemobiletools.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the commons view, it has no setColors, so nothing recolors its text.
 */
public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
