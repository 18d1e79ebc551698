/*
 * Adds grid item spacing: a top gap of space above every row except the first, and a fixed 5-pixel
 * bottom gap on rows judged to be last. It splits horizontal gutters so that every column gets the
 * same total side offset. It also sets each item's height to the grid's column width minus the
 * item's horizontal padding, which gives nearly square cells. The parent must use a
 * GridLayoutManager, because getItemOffsets casts to it. column must be non-zero, since it is used
 * as a divisor and modulus.
 */
package cn.valsania.android.pet.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecycleView的item间距设置
 */
public class RecycleGridSpance extends RecyclerView.ItemDecoration {
    /**
     * The default of 2 is always replaced by the constructor argument.
     */
    private int column = 2;
    private int space;
    /**
     * Passing Integer.MAX_VALUE as column skips the left and right offsets entirely.
     */
    private final int DEFAULT_COLUMN = Integer.MAX_VALUE;

    public RecycleGridSpance(int space, int column) {
        this.space = space;
        this.column = column;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        //设置上方间隔
        outRect.top = space;
        //获取view的位置
        int itemPosition = parent.getChildLayoutPosition(view);
        //获取总数
        int count = state.getItemCount();
        //第一行无需设置上放间隔
        if (isFirstRow(itemPosition)) {
            outRect.top = 0;
        }
        //最后一行,需要设置下放间隔
        if(isLastRow(itemPosition, count)){
            // A literal 5 pixels, not space. For 6 items in 2 columns, positions 4 and 5 qualify,
            // since 6 - 4 = 2 <= 2.
            outRect.bottom = 5;
        }
        if (column != DEFAULT_COLUMN) {
            // With space 20 and 3 columns, uniteWidth is about 13.33. The offsets come out as left
            // 0 and right 13 for column 0, left 6 and right 6 for column 1, and left 13 and right
            // 0 for column 2, so neighbouring gutters add up to about 20 after int truncation.
            float uniteWidth = (space * (column - 1) * 1.0f) / column;
            outRect.left = (int) (itemPosition % column * (space - uniteWidth));
            outRect.right = (int) (uniteWidth - itemPosition % column * (space - uniteWidth));
        }

        //内容高度自适应
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Column width uses the layout manager's span count, not the column field, so the two
        // should match.
        int size = layoutManager.getWidth() / layoutManager.getSpanCount();
        //view的高度取列宽减去左右内边距
        params.height = size - view.getPaddingLeft()-view.getPaddingRight();
        // Overwrites the item's height on every offset pass, so any height set in the item layout
        // is ignored.
        view.setLayoutParams(params);
    }

    //是否是第一行
    boolean isFirstRow(int pos) {
        return pos < this.column;
    }

    //是否是最后一行
    boolean isLastRow(int pos, int child) {
        return (child - pos) <= this.column;
    }

    /**
     * A position is in column 0 when it divides evenly by column.
     */
    boolean isFirstColumn(int pos) {
        return pos % column == 0;
    }

    boolean isSecondColumn(int pos) {
        return this.isFirstColumn(pos - 1);
    }

    /**
     * True for the last column. With 3 columns, position 2 qualifies because 3 % 3 == 0.
     */
    boolean isEndColumn(int pos) {
        return this.isFirstColumn(pos + 1);
    }

    /**
     * True for the second-to-last column. With 3 columns, position 1 qualifies because 1 + 2 = 3.
     */
    boolean isNearEndColumn(int pos) {
        return this.isEndColumn(pos + 1);
    }
}
