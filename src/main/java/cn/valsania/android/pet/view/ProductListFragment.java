/*
 * Shows a paged, pull-to-refresh list of products fetched from the server and opens a product's
 * detail screen when a row is tapped. Each refresh or load-more calls getProductList with a page
 * number. Its response callback merges the new page into productList, the single list the adapter
 * reads, and sets the have-more flag from the page counts. onStart triggers a refresh, so the
 * first request goes out once the view exists. webParams must be set through setWebParams or
 * initData before that first refresh, because getProductList adds the page number to it.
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.ui.ProductDetailActivity;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.Mc;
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

public class ProductListFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener {
    SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    RecyclerView recyclerView;
    DynamicAdapter adapter;
    /**
     * Holds the page from the most recent response; onLoadMore asks for the page after it.
     */
    Page<Product> page;
    WebParams webParams;
    private String key;
    /**
     * Shared by the adapter and the network callback. It is never cleared here, so a refresh only
     * adds products the list does not already hold.
     */
    final List<Product> productList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_refreshlist, container, false);
        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        // Registering this fragment sends the widget's refresh and load-more events to onRefresh
        // and onLoadMore.
        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        adapter = new DynamicAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void setWebParams(WebParams webParams) {
        this.webParams = webParams;
    }

    public void initData(WebParams params) {
        webParams = params;
    }

    public void getProductList(final int pageNumber) {
        // Each call adds pageNumber to the same webParams object before sending it.
        webParams.addParam("pageNumber", pageNumber);
        NetUtil.api(webParams, new NetPageHandler(Product.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // Both spinners are stopped because the callback cannot tell whether a refresh or
                // a load-more started the request.
                swipeRefreshRecyclerView.refreshComplete();
                swipeRefreshRecyclerView.loadMoreComplete();
                // The NetPageHandler built for Product yields a Page of Product as the response
                // data, and this cast depends on that.
                page = (Page<Product>) resp.getData();
                if (page.getList().isEmpty()) {
                    swipeRefreshRecyclerView.showEmptyViewIfNecessary();
                } else {
                    // On page 2 of 5, load-more stays on. On page 5 of 5, or any number at or past
                    // the total, it is switched off.
                    if (page.getPageNumber() < page.getTotalPage()) {
                        swipeRefreshRecyclerView.setHaveMore(true);
                    } else {
                        swipeRefreshRecyclerView.setHaveMore(false);
                    }
                    // Every page's products are added, the last page's as well as the others.
                    List<Product> list = page.getList();
                    int index = 0;
                    for (Product product : list) {
                        // Products the list already holds, as judged by Product.equals, are
                        // skipped, so a repeated page or a refresh does not duplicate rows.
                        if (!productList.contains(product)) {
                            // On page 1, new products go in at the front in server order. With a
                            // list [C, D] and page 1 giving [A, B, C], A goes to index 0 and B to
                            // index 1, leaving [A, B, C, D]. Later pages append at the end.
                            if (page.getPageNumber() == 1) {
                                //load first to top index
                                productList.add(index++, product);
                            } else {
                                productList.add(product);
                            }
                        }
                    }
                    // The whole list is redrawn because inserts can land at the front as well as
                    // at the end.
                    adapter.notifyDataSetChanged();
                }
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing here reloads page 1 each time the fragment starts, and through onRefresh this
        // is what sends the first request.
        swipeRefreshRecyclerView.refresh();
    }

    @Override
    public void onRefresh() {
        getProductList(1);
    }

    @Override
    public void onLoadMore() {
        getProductList(page.getPageNumber() + 1);
    }

    class DynamicAdapter extends RecyclerView.Adapter<DynamicHolder> {

        @Override
        public DynamicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
            return new DynamicHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DynamicHolder holder, int position) {
            Product product = productList.get(position);
            holder.init(product);
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it shifts when products are inserted at the
            // front.
            return position;
        }
    }

    class DynamicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView price, name, tbprice;
        Product item;

        public DynamicHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.product_image);
            name = itemView.findViewById(R.id.product_title);
            price = itemView.findViewById(R.id.product_price);
            tbprice = itemView.findViewById(R.id.product_tbprice);
            itemView.setOnClickListener(this);
        }

        public void init(Product product) {
            item = product;
            // The product is stored as the row's tag because onClick reads it back from the
            // clicked view, not from the holder.
            itemView.setTag(product);
            // Covers are cut to 200x200 with 6-pixel rounded corners, and each cover value passes
            // through NetUtil.getImg before Glide loads it.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(6)).override(200, 200);
            Glide.with(getActivity()).load(NetUtil.getImg(product.getCover())).apply(options).into(icon);
            name.setText(product.getName());
            price.setText(Mc.getPrice(product.getPrice()));
            tbprice.setText(Mc.getPrice(product.getTbprice()));
        }

        @Override
        public void onClick(View v) {
            Product p = (Product) v.getTag();
            Intent intent = new Intent(getContext(), ProductDetailActivity.class);
            // The detail screen receives only the product id, under the key _intent_data_.
            intent.putExtra("_intent_data_", p.getId());
            getActivity().startActivity(intent);
        }
    }
}
