/*
 * Shows shops in a vertical list that supports pull-to-refresh and load-more, fetching them page
 * by page over the network, and opens a shop detail screen when a row is tapped. The refresh
 * widget calls onRefresh or onLoadMore, and both go through getShopList. Its callback merges the
 * received page into shopList, which the adapter reads directly. A caller must supply webParams
 * through setWebParams or initData before onStart starts the first refresh, because every request
 * writes its page number into that object.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.ui.ShopDetailActivity;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ShopListFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener {
    SwipeRefreshRecyclerView swipeRefreshRecyclerView;

    RecyclerView recyclerView;
    DynamicAdapter adapter;
    /**
     * Shared by the network callback and the adapter. A refresh never clears it, so it only grows,
     * and contains() relies on Shop equality to skip shops already shown.
     */
    final List<Shop> shopList = new ArrayList<>();
    WebParams webParams;
    /**
     * Last page received. onLoadMore reads its page number, so it is null until the first response
     * arrives.
     */
    Page<Shop> page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_refreshlist, container ,false);
        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        // Registering here lets refresh() in onStart reach onRefresh.
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        adapter = new DynamicAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void setWebParams(WebParams webParams) {
        this.webParams = webParams;
    }

    public void initData(WebParams params) {
        this.webParams = params;
    }

    public void getShopList(int pageNumber) {
        // The page number is written into the same params object kept from setWebParams, which is
        // reused for every request.
        webParams.addParam("pageNumber", pageNumber);
        NetUtil.api(webParams, new NetPageHandler(Shop.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // Both completions are signalled whichever gesture started the request, so neither
                // spinner is left running.
                swipeRefreshRecyclerView.refreshComplete();
                swipeRefreshRecyclerView.loadMoreComplete();
                page = (Page<Shop>) resp.getData();

                if(page.getList().isEmpty()){
                    swipeRefreshRecyclerView.showEmptyViewIfNecessary();
                }else {
                    List<Shop> shops = page.getList();
                    // On the first page new shops go to the top, later pages are appended
                    int index = 0;
                    for (Shop shop : shops) {
                        if(!shopList.contains(shop)){
                            if(page.getPageNumber() == 1)
                                shopList.add(index++, shop);
                            else
                                shopList.add(shop);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
                // Runs after both branches, so on an empty page it is called twice.
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        swipeRefreshRecyclerView.refresh();
    }

    /**
     * Binds one shop row and opens that shop's details on tap.
     */
    class DynamicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        TextView address;
        Shop item;

        public DynamicHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.shop_image);
            title = v.findViewById(R.id.shop_title);
            address = v.findViewById(R.id.shop_address);
            v.setOnClickListener(this);
        }

        public void init(Shop item) {
            this.item = item;
            // The member id is stored as the row's tag because onClick reads the id back from the
            // clicked view rather than from item.
            itemView.setTag(item.getMemberId());
            // Corners are rounded by 6 and the image is resized to 200x200 before display.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(6)).override(200, 200);
            Glide.with(getActivity())
                    .load(NetUtil.getImg(item.getCover()))
                    .apply(options)
                    .into(icon);
            title.setText(item.getShopName());
            // A non-null area is prefixed to the address with no separator.
            address.setText(item.getArea() == null ? item.getAddress() : item.getArea() + item.getAddress());
        }

        @Override
        public void onClick(View view) {
            // The tag set in init is read back as a Long and sent to the detail screen under the
            // "_intent_data_" key.
            Long memberId = (Long) view.getTag();
            Intent intent = new Intent(getContext(), ShopDetailActivity.class);
            intent.putExtra("_intent_data_", memberId);
            getActivity().startActivity(intent);

        }

    }

    class DynamicAdapter extends RecyclerView.Adapter<DynamicHolder> {
        @NonNull
        @Override
        public DynamicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, parent, false);
            return new DynamicHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DynamicHolder holder, int position) {
            holder.init(shopList.get(position));
        }

        @Override
        public int getItemCount() {
            return shopList.size();
        }

        /**
         * Ids equal positions, so inserting shops at the top gives existing rows new ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    public void onRefresh() {
        getShopList(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one received; page must already hold a response.
        getShopList(page.getPageNumber() + 1);
    }
}
