/*
 * Makes a RecyclerView move one page per gesture, where a page is the view's height when it
 * scrolls vertically and its width otherwise. The scroll listener records the page a drag starts
 * on. The fling listener turns any fling into a move of one page from that start. When scrolling
 * goes idle, the listener snaps to the nearest page boundary. setUpRecycleView must be called
 * first, because every helper reads the stored RecyclerView.
 */
package cn.valsania.android.pet.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 让 RecyclerView 按页滚动：一次滑动（fling）只翻一页，停下时对齐到最近的一页。
 * 每页大小取 RecyclerView 的高（竖向）或宽（横向）
 */
public class PagingScrollHelper {

    private RecyclerView recyclerView;

    // 开始拖动时所在的页
    private int startPage = 0;

    public void setUpRecycleView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int velocity = isVertical() ? velocityY : velocityX;
                // A positive velocity moves one page forward from the drag's starting page, and
                // zero or negative moves one page back. Returning true consumes the fling, so the
                // layout's own fling never runs.
                scrollToPage(velocity > 0 ? startPage + 1 : startPage - 1);
                return true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                int size = pageSize();
                // A view that is not laid out yet has size 0, and returning here avoids dividing
                // by zero.
                if (size <= 0) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Integer division floors the offset, so offset 1500 with page size 1000
                    // records page 1 as the start.
                    startPage = offset() / size;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Rounds to the nearest page: offset 1600 with size 1000 gives 1.6, which
                    // rounds to 2, so the list scrolls on another 400 pixels.
                    scrollToPage(Math.round((float) offset() / size));
                }
            }
        });
    }

    private void scrollToPage(int page) {
        // Target offset minus current offset. A negative page is clamped to 0, so flinging back
        // from page 0 scrolls to the top. For example, page 2 with size 1000 and offset 1600 gives
        // a distance of 400.
        int distance = Math.max(page, 0) * pageSize() - offset();
        // 已对齐，或到头了滚不动
        int direction = distance > 0 ? 1 : -1;
        // Stops when the list is already aligned, or when it cannot scroll further that way, which
        // also stops a fling past the last page.
        if (distance == 0 || !(isVertical() ? recyclerView.canScrollVertically(direction)
                : recyclerView.canScrollHorizontally(direction))) {
            return;
        }
        if (isVertical()) {
            recyclerView.smoothScrollBy(0, distance);
        } else {
            recyclerView.smoothScrollBy(distance, 0);
        }
    }

    private boolean isVertical() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // When there is no layout manager, the view is treated as vertical.
        return manager == null || manager.canScrollVertically();
    }

    private int offset() {
        return isVertical() ? recyclerView.computeVerticalScrollOffset() : recyclerView.computeHorizontalScrollOffset();
    }

    private int pageSize() {
        return isVertical() ? recyclerView.getHeight() : recyclerView.getWidth();
    }
}
