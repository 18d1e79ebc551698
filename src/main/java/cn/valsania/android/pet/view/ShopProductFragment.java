/*
 * Shows one shop's products in a two-column grid with pull-to-refresh and load-more, loading them
 * through DataHelper under a name built from the shop id. The shop and member ids travel in the
 * fragment arguments and are read back in onCreateView. onRefresh asks for page 1 and replaces the
 * list, and onLoadMore asks for the page after productPage and appends to it. The adapter is given
 * listData itself, so every change is shown by calling notifyDataSetChanged.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.Grid2ItemDecoration;
import cn.valsania.android.pet.helper.ProductAdapter;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.ArrayList;
import java.util.List;

public class ShopProductFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener {

    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private final List<Product> listData = new ArrayList<>();

    private Long shopId, memberId;


    /**
     * Last page received. onLoadMore reads it, so a response must arrive before the first
     * load-more.
     */
    private Page<Product> productPage;

    SwipeRefreshRecyclerView swipeRefreshRecyclerView;

    // The ids are kept in the arguments, so a fragment the system recreates still has them.
    public ShopProductFragment() {
    }

    /**
     * Keeps the ids in the fields and also in the arguments, which onCreateView treats as the
     * source.
     */
    public ShopProductFragment(Long shopId, Long memberId) {
        this.shopId = shopId;
        this.memberId = memberId;
        Bundle args = new Bundle();
        args.putSerializable("shopId", shopId);
        args.putSerializable("memberId", memberId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if no arguments were set, so the fragment needs the two-id
        // constructor or arguments supplied another way.
        shopId = (Long) requireArguments().getSerializable("shopId");
        memberId = (Long) requireArguments().getSerializable("memberId");
        root = inflater.inflate(R.layout.fragment_refreshlist, container ,false);

        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        recyclerView.addItemDecoration(new Grid2ItemDecoration(10));
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        init();
        return root;
    }
    private void init() {
        // The adapter is built once per fragment instance and bound to listData, which the network
        // callback fills.
        if(adapter == null){
            adapter = new ProductAdapter(this, R.layout.item_my_product, false);
            adapter.setListData(listData);
            recyclerView.setAdapter(adapter);
        }else
            adapter.notifyDataSetChanged();
    }

    public void getShopProduct(int pageNumber, boolean refrash) {

        WebParams webParams = WebParams.get("shop", "getShopProducts")
                .addParam("shopId", String.valueOf(shopId));
        webParams.addParam("memberId", memberId);
        webParams.addParam("pageNumber", pageNumber);
        new DataHelper("myshop.product."+shopId).setParams(webParams).getData(new NetPageHandler(Product.class) {
            @Override
            public void callback(String msg, Resp resp) {
                swipeRefreshRecyclerView.refreshComplete();
                swipeRefreshRecyclerView.loadMoreComplete();
                Page<Product> page = (Page<Product>) resp.getData();
                // Clearing first makes a refresh replace the list. Load-more appends with no
                // duplicate check.
                if(refrash){
                    listData.clear();
                }
                // Example: page 2 of 3 keeps load-more enabled, while page 3 of 3 turns it off.
                if(page.getPageNumber() < page.getTotalPage())
                    swipeRefreshRecyclerView.setHaveMore(true);
                else
                    swipeRefreshRecyclerView.setHaveMore(false);
                listData.addAll(page.getList());
                productPage = page;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        swipeRefreshRecyclerView.refresh();
    }
    @Override
    public void onRefresh() {
        getShopProduct(1, true);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one received.
        getShopProduct(productPage.getPageNumber() + 1, false);
    }
}
