/*
 * Item decoration that adds the same vertical spacing above and below every RecyclerView item.
 */
package app.fragments;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public SpaceItemDecoration(int mspacing) {
        this.spacing = mspacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Both edges get the full spacing, so two adjacent items sit 2 × spacing apart, e.g. 8
        // gives 16; the left and right offsets are not set here.
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
