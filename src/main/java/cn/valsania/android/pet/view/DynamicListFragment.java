/*
 * Lists posts in a RecyclerView, loading pages through the inherited webParams and redrawing every
 * row on a repeat. getData is the loader: page 1 replaces dataList and higher pages append.
 * onStart, onRefresh, onLoadMore and delete all go through getData. Rows are redrawn by a
 * ContentTime listener held from onCreateView to onDestroyView, and also by a Timer that runs
 * between onStart and onPause. The static setLoad helper offers a separate near-the-end load
 * trigger for any RecyclerView.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ContentTime;
import cn.valsania.android.pet.helper.DynamicHandler;
import cn.valsania.android.pet.helper.DynamicHolder;
import cn.valsania.android.pet.helper.DynamicWrapper;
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

public class DynamicListFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener, OnDynamicDelete {
    RecyclerView recyclerView;
    DynamicAdapter dynamicAdapter;
    /**
     * Last page received. It is null until the first response, and onLoadMore reads its page
     * number.
     */
    Page<Dynamic> page;
    private final List<Dynamic> dataList = new ArrayList<>();
    /**
     * Repeating redraw, started in onStart and cancelled in onPause; null while paused.
     */
    private Timer timer;
    /**
     * Read only in onCreateView, so setNestedScrollingEnabled takes effect only if it is called
     * before the view is created.
     */
    boolean nestedScrollEnabled = true;
    /**
     * Kept so that onDestroyView unregisters the same listener that onCreateView registered.
     */
    ContentTime.OnTimer onTimer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContentTime.getInstance().unregist(onTimer);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_list,container,false);
        recyclerView = findViewById(R.id.fragment_refrash);
        // Glide requests are paused while the list moves and resumed when it settles, so images
        // load only while the list is idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if(RecyclerView.SCROLL_STATE_IDLE==newState){
                    Glide.with(getContext()).resumeRequests();
                }else {
                    Glide.with(getContext()).pauseRequests();
                }
            }
        });
        // Registers a redraw of all rows with ContentTime on every onCreateView; onDestroyView
        // removes it.
        ContentTime.getInstance().regist(onTimer = ()->{
            dynamicAdapter.notifyDataSetChanged();
        });
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.fg_line));
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setNestedScrollingEnabled(nestedScrollEnabled);
        recyclerView.setLayoutManager(layoutManager);
        dynamicAdapter = new DynamicAdapter();
        recyclerView.setAdapter(dynamicAdapter);
        return root;
    }

    public void setNestedScrollingEnabled(boolean nestedScrollingEnabled) {
        this.nestedScrollEnabled = nestedScrollingEnabled;
    }
    /**
     * Calls onLoad once right away, and again whenever the last visible row comes within four of
     * the end. After each call it waits until the adapter's item count differs from the count at
     * that moment. Example: with 20 items it fires once position 16 is visible and records 20. It
     * then stays quiet until a load changes the count, say to 30, after which position 26 triggers
     * the next call. If a load adds nothing, the count stays 20 and no further call is made.
     */
    public static void setLoad(RecyclerView recyclerView, OnLoadCallback onLoadCallback,boolean firstLoad){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int totalCount;
            int lastVisiblePosition = RecyclerView.NO_POSITION;
            boolean allow = true;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-arms the trigger only once the item count differs from the one recorded at
                // the last firing.
                if(recyclerView.getAdapter()!=null&&!allow){
                    allow = totalCount != recyclerView.getAdapter().getItemCount();
                }
                if (allow == false) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager)
                            layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // For staggered grids, the position reported for the last span is used.
                    int[] lastPositions = ((StaggeredGridLayoutManager)
                            layoutManager).findLastVisibleItemPositions(null);
                    if (lastPositions.length > 0) {
                        lastVisiblePosition = lastPositions[lastPositions.length - 1];
                    }
                }
                if(recyclerView.getAdapter()!=null) {
                    if ((recyclerView.getAdapter().getItemCount() - 4) <= lastVisiblePosition && allow) {
                        allow = false;
                        totalCount = recyclerView.getAdapter().getItemCount();
                        if (onLoadCallback != null) {
                            onLoadCallback.onLoad();
                        }
                    }
                }
            }
        });
        // Initial load, made regardless of scrolling.
        if(onLoadCallback !=null)
            onLoadCallback.onLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page 1 is fetched on every start.
        getData(1);
        // Any previous timer is cancelled first, so only one repeat runs at a time.
        if(null!=timer){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first redraw comes after 500 ms and then every 5 seconds. TimerTask runs off the UI
        // thread, which is why the adapter update is posted through runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // UI thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dynamicAdapter.notifyDataSetChanged();
                    }
                });
            }
        },500,5000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the repeating redraw while the fragment is paused.
        if(null!=timer){
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Page 1 clears dataList before adding, so a refresh replaces the rows. Any other page is
     * appended as received.
     */
    public void getData(int page){
        webParams.addParam("pageNumber",page);
        NetUtil.api(webParams, new DynamicHandler() {
            @Override
            public void callback(String allPath, Resp resp) {
                DynamicListFragment.this.page = (Page<Dynamic>) resp.getData();
                if(DynamicListFragment.this.page.getPageNumber() == 1){
                    DynamicListFragment.this.dataList.clear();
                }
                DynamicListFragment.this.dataList.addAll(DynamicListFragment.this.page.getList());
                dynamicAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onRefresh() {
        getData(1);
    }
    @Override
    public void onLoadMore() {
        getData(page.getPageNumber()+1);
    }
    @Override
    public void delete(Dynamic dynamic) {
        onRefresh();
    }
    class DynamicAdapter extends RecyclerView.Adapter<DynamicHolder>{
        @Override
        public DynamicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewGroup item = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic,parent,false);
            // Each row holder is a DynamicWrapper built with this fragment and the inflated item
            // layout.
            DynamicWrapper wrapper = new DynamicWrapper(DynamicListFragment.this,item);
            return wrapper;
        }

        @Override
        public void onBindViewHolder(DynamicHolder holder, int position) {
            holder.setDynamic(dataList.get(position),position);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull DynamicHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull DynamicHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain row positions.
            return position;
        }
    }
}
