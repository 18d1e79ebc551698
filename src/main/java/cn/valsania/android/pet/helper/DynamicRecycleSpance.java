/*
 * Item decoration that puts space pixels above every item and nothing on the left, right or
 * bottom.
 */
package cn.valsania.android.pet.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DynamicRecycleSpance extends RecyclerView.ItemDecoration {
    private final int DEFAULT_COLUMN = Integer.MAX_VALUE;
    private int space;

    public DynamicRecycleSpance(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //这里只需要考虑行间距
        outRect.top = space;
        int position = parent.getChildLayoutPosition(view);
        if (isFirstRow(position)) {
            // set overwrites all four sides, so position 0 gets the same top-only offset as every
            // other row.
            outRect.set(0, space, 0, 0);
        } else {
            outRect.set(0, space, 0, 0);
        }
    }

    boolean isFirstRow(int pos) {
        return pos == 0;
    }
}
