package cn.valsania.android.pet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.CustomFooterView;
import cn.valsania.android.pet.view.IHeaderView;

/**
 * 下拉刷新、滑到底部加载更多的列表。
 * 列表到顶时下拉，头部跟着拉开，超过 refreshHeight 松手即刷新；滑到底部且还有更多时调用 onLoadMore。
 * 数据回来后由调用方调用 refreshComplete / loadMoreComplete 收起
 */
public class SwipeRefreshRecyclerView extends LinearLayout {

    public interface OnCustomRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private IHeaderView headerView;
    private CustomFooterView footerView;
    private RecyclerView recyclerView;
    private View emptyView;

    private OnCustomRefreshListener listener;

    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean haveMore = true;
    private boolean refreshing;
    private boolean loadingMore;

    // 松手刷新需要的下拉距离，也是刷新中头部的高度
    private int refreshHeight;
    private int touchSlop;
    private float downY;
    private boolean pulling;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_swipe_refresh_recycler_view, this);
        headerView = (IHeaderView) findViewById(R.id.swipe_refresh_header);
        footerView = findViewById(R.id.swipe_refresh_footer);
        recyclerView = findViewById(R.id.swipe_refresh_list);
        emptyView = findViewById(R.id.swipe_refresh_empty);
        // 50dp in pixels, e.g. density 3 gives 150px.
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // dy > 0 with no room left to scroll down means the list is at its end. This fires
                // on every such scroll step, and loadMore() drops repeats.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setCustomRefreshListener(OnCustomRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 显示刷新头并调用 onRefresh
     */
    public void refresh() {
        refreshing = true;
        // 重新开始，之前没完成的加载更多作废
        loadMoreComplete();
        // The header stays open at refreshHeight for the whole refresh, until refreshComplete().
        setHeaderHeight(refreshHeight);
        headerView.onRefreshing();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        headerView.onNormal();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footerView.setVisibility(GONE);
    }

    public void setHaveMore(boolean haveMore) {
        this.haveMore = haveMore;
        if (!haveMore) {
            footerView.onNoData();
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    /**
     * 列表没有条目时显示“暂无数据”
     */
    public void showEmptyViewIfNecessary() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
    }

    private void loadMore() {
        // Only one load-more at a time, and none once setHaveMore(false) or
        // setLoadMoreEnable(false) was called.
        if (listener == null || !loadMoreEnable || !haveMore || loadingMore) {
            return;
        }
        loadingMore = true;
        footerView.setVisibility(VISIBLE);
        footerView.onRefreshing();
        listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // The header always comes from the inflated layout, so its layout params are present.
        lp.height = height;
        headerView.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnable) {
            return false;
        }
        // DOWN clears any pull left over from the last gesture. The list keeps taps and normal
        // scrolls until a pull actually starts.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(ev);
        }
        // Returning true takes the rest of the gesture from the RecyclerView and routes it to
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming DOWN keeps the MOVE and UP events coming when no child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // After an intercept, pulling is already true. Otherwise startPull() decides on
                // this move.
                if (pulling || startPull(ev)) {
                    int pull = pullDistance(ev);
                    setHeaderHeight(pull);
                    if (pull >= refreshHeight) {
                        headerView.onReleaseToRefresh(pull);
                    } else {
                        headerView.onPullToRefresh(pull);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Distance is measured from where the pull began. With refreshHeight 150px, a
                    // 300px drag gives 150 and refreshes.
                    if (pullDistance(ev) >= refreshHeight) {
                        refresh();
                    } else if (refreshing) {
                        setHeaderHeight(refreshHeight);
                    } else {
                        setHeaderHeight(0);
                        headerView.onNormal();
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * 列表已在顶部且向下拖过 touchSlop 时开始下拉
     */
    private boolean startPull(MotionEvent ev) {
        if (!pulling && ev.getY() - downY > touchSlop && !recyclerView.canScrollVertically(-1)) {
            pulling = true;
            // Restarting from here makes the header grow from 0 instead of jumping by the slop
            // already dragged.
            downY = ev.getY();
        }
        return pulling;
    }

    // 下拉距离取手指移动的一半，带点阻尼
    private int pullDistance(MotionEvent ev) {
        // Clamped at 0 so dragging back above the start point never gives a negative header
        // height.
        return Math.max((int) ((ev.getY() - downY) / 2), 0);
    }
}
