/*
 * Shows a shop's products in a two-column pull-to-refresh grid, loaded page by page into listData,
 * the list ProductAdapter reads. The add button opens AddProductActivity with the shop id, and
 * toEdit opens EditProductActivity with a product id. Both use the same request code. onStart
 * empties the list and starts a refresh each time the fragment starts. A Product returned from
 * either screen is put at the top of the list.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.Grid2ItemDecoration;
import cn.valsania.android.pet.helper.ProductAdapter;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.ui.AddProductActivity;
import cn.valsania.android.pet.ui.EditProductActivity;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.ArrayList;
import java.util.List;

public class MyShopProductFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener {
    /**
     * The add screen and the edit screen both use this request code, so onActivityResult handles
     * their results the same way.
     */
    protected int req_add_product = 1001;

    protected final List<Product> listData = new ArrayList<>();

    protected RecyclerView recyclerView;
    protected Page<Product> productPage;
    protected ProductAdapter adapter;
    SwipeRefreshRecyclerView swipeRefreshLayout;

    protected Long shopId;

    // The shop id is kept in the arguments, so a fragment the system recreates still has it.
    public MyShopProductFragment() {
    }

    public MyShopProductFragment(Long shopId) {
        this.shopId = shopId;
        Bundle args = new Bundle();
        args.putSerializable("shopId", shopId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shop id is read back from the arguments, so it is present even after the system
        // recreates the fragment.
        shopId = (Long) requireArguments().getSerializable("shopId");
        root = inflater.inflate(R.layout.fragment_myshop_product, container, false);
        swipeRefreshLayout = findViewById(R.id.fragment_refrash);
        View btnAdd = findViewById(R.id.shop_product_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddProductActivity.class);
                // The add screen receives the shop id under "_intent_data_".
                intent.putExtra("_intent_data_", shopId);
                startActivityForResult(intent, req_add_product);
            }
        });

        recyclerView = swipeRefreshLayout.getRecyclerView();
        // A vertical grid with two columns.
        GridLayoutManager gm = new GridLayoutManager(getContext(), 2);
        gm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gm);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        recyclerView.addItemDecoration(new Grid2ItemDecoration(10));
        swipeRefreshLayout.setCustomRefreshListener(this);
        init();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is emptied before the refresh, so the grid shows nothing until the first page
        // arrives.
        listData.clear();
        swipeRefreshLayout.refresh();
    }

    /**
     * The adapter is created and attached once; later calls only redraw it.
     */
    protected void init() {
        if (adapter == null) {
            adapter = new ProductAdapter(this, R.layout.item_my_product, true);
            adapter.setListData(listData);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A refresh passes refrash=true, and the list is cleared inside the callback so old items stay
     * visible until the new page arrives. More pages remain while pageNumber < totalPage; for
     * example, page 1 of 1 stops loading more.
     */
    public void getShopProduct(int pageNumber, boolean refrash) {
        WebParams webParams = WebParams.get("shop", "getShopProducts")
                .addParam("shopId", String.valueOf(shopId))
                .addParam("memberId", PetsApp.getInstance().getMemberId());
        webParams.addParam("pageNumber", pageNumber);
        DataHelper dataHelper = new DataHelper("myshop.product." + shopId).setParams(webParams);
        dataHelper.getData(new NetPageHandler<Product>(Product.class) {
            @Override
            public void callback(String requestFlag, Resp<Page<Product>> result) {
                swipeRefreshLayout.refreshComplete();
                swipeRefreshLayout.loadMoreComplete();
                Page<Product> tmpPage = result.getData();
                if (refrash) {
                    listData.clear();
                }
                if (tmpPage.getPageNumber() < tmpPage.getTotalPage()) {
                    swipeRefreshLayout.setHaveMore(true);
                } else {
                    swipeRefreshLayout.setHaveMore(false);
                }
                listData.addAll(tmpPage.getList());
                productPage = tmpPage;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        getShopProduct(1, true);
    }

    @Override
    public void onLoadMore() {
        // productPage is set by the last callback, so a first page must have loaded before this
        // runs.
        getShopProduct(productPage.getPageNumber() + 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == req_add_product) {
            if (data == null)
                return;
            // Any result that carries a Product under "_intent_data_" is inserted at position 0,
            // whichever screen returned it.
            Product product = (Product) data.getSerializableExtra("_intent_data_");
            if (product != null) {
                listData.add(0, product);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void toEdit(Product item) {
        Intent toEditProduct = new Intent(getContext(), EditProductActivity.class);
        // The edit screen receives the product id under "productId".
        toEditProduct.putExtra("productId", item.getId());
        startActivityForResult(toEditProduct, req_add_product);
    }
}
