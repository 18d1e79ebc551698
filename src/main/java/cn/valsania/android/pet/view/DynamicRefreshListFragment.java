/*
 * Shows a paged, pull-to-refresh list of Dynamic items in a SwipeRefreshRecyclerView, with one
 * footer row after the items that shows whether more pages exist. The view's refresh and load-more
 * callbacks call getData with page 1 or the next page number. The response either replaces or
 * extends dataList, and then the adapter, the more flag and the empty view are updated. onStart
 * triggers a refresh and starts a repeating timer that redraws the rows, and onPause stops that
 * timer. A ContentTime callback also redraws the rows until the view is destroyed.
 */
package cn.valsania.android.pet.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ContentTime;
import cn.valsania.android.pet.helper.DynamicHandler;
import cn.valsania.android.pet.helper.DynamicHolder;
import cn.valsania.android.pet.helper.DynamicModuel;
import cn.valsania.android.pet.helper.DynamicWrapper;
import cn.valsania.android.pet.helper.FootViewHolder;
import cn.valsania.android.pet.helper.OnDynamicDelete;
import cn.valsania.android.pet.model.Dynamic;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicRefreshListFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener , OnDynamicDelete{
    SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    RecyclerView recyclerView;
    /**
     * The last page received. onLoadMore reads its page number, so a first response must have
     * arrived before any load-more.
     */
    Page<Dynamic> page;
    DynamicAdapter dynamicAdapter;

    /**
     * One footer view, reused by footer holders while it has no parent.
     */
    View footerView;
    /**
     * The items in display order. The adapter adds one footer position after them.
     */
    private final List<Dynamic> dataList = new ArrayList<>();
    DynamicModuel dynamicModuel;
    /**
     * Read only in init, so setNestedScrollingEnabled has effect only when called before
     * onCreateView.
     */
    boolean nestedScrollEnabled = true;
    Timer timer;
    /**
     * Copy of the last "more pages" answer, read whenever the footer is bound.
     */
    private boolean havemore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_refreshlist, container, false);
        init();
        return root;
    }

    /**
     * Kept so that onDestroyView unregisters the same callback instance that init registered.
     */
    ContentTime.OnTimer onTimer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContentTime.getInstance().unregist(onTimer);
    }

    public void setDynamicModuel(DynamicModuel dynamicModuel) {
        this.dynamicModuel = dynamicModuel;
    }
    public DynamicModuel getDynamicModuel(){
        return this.dynamicModuel;
    }

    protected void init() {
        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        // Every ContentTime tick redraws all rows, so time-relative text stays current without
        // reloading data; the callback is removed with the view.
        ContentTime.getInstance().regist(onTimer = ()->{dynamicAdapter.notifyDataSetChanged();});
        // 设置列表
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        // Image requests are paused while the list is moving and resumed once it stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    Glide.with(PetsApp.getInstance()).resumeRequests();
                }else{
                    Glide.with(PetsApp.getInstance()).pauseRequests();
                }
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.fg_line);
        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setNestedScrollingEnabled(nestedScrollEnabled);
        recyclerView.setLayoutManager(manager);
        // The ContentTime callback and the onStart timer both use dynamicAdapter, so they depend
        // on this assignment having run.
        recyclerView.setAdapter(dynamicAdapter = new DynamicAdapter());
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
    }

    public void setNestedScrollingEnabled(boolean enabled){
        nestedScrollEnabled = enabled;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the list is reloaded from page 1.
        refrash();
        // Cancels any timer still running before a new one is made, so only one timer repeats at a
        // time.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first run is after 500 ms and later runs come every 5000 ms. The task runs on the
        // Timer thread, so the redraw is posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dynamicAdapter.notifyDataSetChanged();
                    }
                });
            }
        },500,5000);
    }

    public void refrash(){
        swipeRefreshRecyclerView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    public void getData(int pageNumber) {
        //请求服务器来获得结果
        webParams.addParam("pageNumber", pageNumber);
        NetUtil.api(webParams, new DynamicHandler(){
            @Override
            public void callback(String url, Resp resp){
                // A page above 1 means a load-more request, so the matching progress indicator is
                // ended.
                if(pageNumber > 1){
                    swipeRefreshRecyclerView.loadMoreComplete();
                }else{
                    swipeRefreshRecyclerView.refreshComplete();
                }
                page = (Page<Dynamic>)resp.getData();
                // 判断已加载完全部条目，
                if (page.getPageNumber() < page.getTotalPage()) {
                    // 还有更多条目
                    swipeRefreshRecyclerView.setHaveMore(havemore = true);
                } else {
                    //没有更多条目了，可以设置false
                    swipeRefreshRecyclerView.setHaveMore(havemore = false);
                }
                // Keyed on the page number the server returned, so a page-1 answer replaces the
                // list instead of appending duplicates.
                if(page.getPageNumber() == 1) dataList.clear();
                dataList.addAll(page.getList());
                dynamicAdapter.notifyDataSetChanged();
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
        // After page 2 has loaded, for example, this requests page 3.
        getData(page.getPageNumber()+1);
    }

    @Override
    public void delete(Dynamic dynamic) {
        // Reloads from the first page instead of removing the row locally.
        refrash();
    }

    /**
     * Positions 0 to size-1 are items, and position size is the footer. With 3 items, rows 0–2 are
     * content, row 3 is the footer, and the count is 4.
     */
    class DynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_CONTENT = 0;
        private static final int TYPE_FOOTER = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // Footer view is inflated once and reused, unless it still sits in a list (an
                // older view's list, or a holder in use).
                if (footerView == null || footerView.getParent() != null) {
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.base_refrash_view_footer, parent, false);
                }
                return new FootViewHolder(footerView);
            }
            // 这里加载
            ViewGroup itemDyn = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic, parent, false);
            // Each row wrapper gets this fragment, the receiver of OnDynamicDelete.
            DynamicWrapper wrapper = new DynamicWrapper(DynamicRefreshListFragment.this, itemDyn);
            return wrapper;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_FOOTER) {
                FootViewHolder footHolder = (FootViewHolder) holder;
                // The footer shows the most recent havemore value, which is set before
                // notifyDataSetChanged in getData.
                footHolder.setHaveMore(havemore);
                return;
            }
            DynamicHolder itemDyn = (DynamicHolder) holder;
            Dynamic dynamic = dataList.get(position);
            itemDyn.setDynamic(dynamic, position);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == dataList.size()) {
                return TYPE_FOOTER;
            }
            return TYPE_CONTENT;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The +1 is the footer row, so even an empty list has one row.
            return dataList.size() + 1;
        }
    }
}
