/*
 * A ViewGroup that places children left to right and starts a new row when the next child would
 * pass the width. onMeasure measures the children, and compute then stores each child's box as a
 * Rect in its tag and returns the total size. onLayout only reads those tags, so it depends on a
 * measure pass having run first. Each child gets a slot 15 pixels wider and taller than its
 * measured size, and its margins are taken from inside that slot.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured first, because compute reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The row limit is the given width minus the right padding.
        Map<String, Integer> compute = compute(widthSize - getPaddingRight());

        int width = 0;
        int height = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // AT_MOST uses the single row's width, or the whole limit once any row has wrapped.
            width = compute.get("allChildWidth");
        } else {
            width = 0;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = compute.get("allChildHeight");
        } else {
            // UNSPECIFIED, e.g. inside a scroll view: as tall as the rows.
            height = compute.get("allChildHeight");
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // Each tag must hold the Rect set by compute in the last measure pass.
            Rect rect = (Rect) getChildAt(i).getTag();
            childAt.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    // 逐个排列子视图，宽度不够时换行，并把每个子视图的位置存入其 tag
    private Map<String, Integer> compute(int maxWidth) {
        int everyWidth = getPaddingLeft();
        boolean isSingleLine = true;
        int allAutoWrapHeight = getPaddingTop();
        int autoWrapHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);

            int childAtMeasuredWidth = childAt.getMeasuredWidth();
            int childAtMeasuredHeight = childAt.getMeasuredHeight();
            LayoutParams lp = childAt.getLayoutParams();
            MarginLayoutParams mlp;
            if (lp instanceof MarginLayoutParams) {
                mlp = (MarginLayoutParams) lp;
            } else {
                mlp = new MarginLayoutParams(lp);
            }

            // The extra 15 pixels on each axis give the gap between children and between rows.
            childAtMeasuredWidth += 15;
            childAtMeasuredHeight += 15;

            autoWrapHeight = Math.max(autoWrapHeight, childAtMeasuredHeight);
            // With a limit of 300, zero padding and 100-wide children, the slots are 115 wide. The
            // first two end at 115 and 230; the third would reach 345, so it starts a new row at
            // 0.
            if (everyWidth + childAtMeasuredWidth > maxWidth) {
                allAutoWrapHeight += autoWrapHeight;
                // After a wrap, the row starts at the left padding plus the right padding, and the
                // finished row's height is added to the running top.
                everyWidth = getPaddingLeft() + getPaddingRight();
                autoWrapHeight = childAtMeasuredHeight;
                isSingleLine = false;
            }

            everyWidth += childAtMeasuredWidth;
            // The slot spans everyWidth minus the slot width to everyWidth across, and from the
            // row top down by the slot height. The margins shrink it on each side.
            childAt.setTag(
                    new Rect(everyWidth - childAtMeasuredWidth + mlp.leftMargin, allAutoWrapHeight + mlp.topMargin,
                            everyWidth - mlp.rightMargin, allAutoWrapHeight + childAtMeasuredHeight - mlp.bottomMargin));
        }

        Map<String, Integer> map = new HashMap<>();

        if (isSingleLine) {
            map.put("allChildWidth", everyWidth);
        } else {
            map.put("allChildWidth", maxWidth);
        }
        // Height is the last row's top, plus that row's height, plus the bottom padding.
        map.put("allChildHeight", allAutoWrapHeight + autoWrapHeight + getPaddingBottom());

        return map;
    }
}
