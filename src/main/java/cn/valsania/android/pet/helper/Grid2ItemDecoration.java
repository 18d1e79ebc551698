/*
 * Spacing for a two-column grid: every item gets space on top, the full space on its outer edge
 * and half of it on the edge facing the other column.
 */
package cn.valsania.android.pet.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Grid2ItemDecoration extends RecyclerView.ItemDecoration {

    private int space = 0;

    public Grid2ItemDecoration(int space) {
        this.space = space;
    }

    private int pos;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        pos = parent.getChildAdapterPosition(view);
        // With space 20, an even item gets left 20 and right 10, and an odd item gets left 10 and
        // right 20, so the middle gap is 20; a space of 15 halves to 7.
        if ((pos % 2 == 0)) {
            outRect.left = space;
            outRect.right = (space / 2);
        }
        if ((pos % 2 == 1)) {
            outRect.left = (space / 2);
            outRect.right = space;
        }
    }
}
