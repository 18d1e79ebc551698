/*
 * Lists a shop's orders in a pull-to-refresh, paged list and lets the owner act on orders not yet
 * handled. getData requests a page, and onGetData merges it into listData, the same list the inner
 * adapter reads. Each bound row calls setAction, which picks a ship or verify button from the
 * order's type and flags. A button click reaches onClick, which opens FHFragment or HXFragment as
 * a child fragment in the fragment_dialog container. hideDialog closes that container and rebinds
 * every row. Each onStart reloads page 1.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.OrderStatus;
import cn.valsania.android.pet.helper.OrderType;
import cn.valsania.android.pet.model.Order;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MyShopOrderFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener, View.OnClickListener {
    /**
     * The adapter is given this same list, so changes appear once notifyDataSetChanged is called.
     */
    protected final List<Order> listData = new ArrayList<>();
    /**
     * True for the shop owner, so every unhandled order gets an action button; MyOrderFragment
     * clears it for the buyer's list.
     */
    protected boolean isManager = true;

    SwipeRefreshRecyclerView swipeRefreshRecyclerView;

    private RecyclerView recyclerView;
    private ShopOrderAdapter myAdapter;
    /**
     * The last page received; onLoadMore asks for the page after it, so a refresh must have
     * completed first.
     */
    protected Page<Order> orderPage;
    private String actTag;

    // Read by the ship and verify dialogs shown over this list.
    Long shopId;

    // The shop id is kept in the arguments, so a fragment the system recreates still has it.
    public MyShopOrderFragment() {
    }

    public MyShopOrderFragment(Long shopId) {
        this.shopId = shopId;
        Bundle args = new Bundle();
        args.putSerializable("shopId", shopId);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shop id is read back from the arguments, so it is present even after the system
        // recreates the fragment.
        shopId = (Long) requireArguments().getSerializable("shopId");
        root = inflater.inflate(R.layout.fragment_refreshlist, container, false);
        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Gray background with fg_line dividers between the order rows.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.fg_line));
        recyclerView.addItemDecoration(itemDecoration);

        swipeRefreshRecyclerView.setCustomRefreshListener(this);
        // The adapter holds a reference to listData, not a copy.
        myAdapter = new ShopOrderAdapter(getContext());
        myAdapter.setListData(listData);
        recyclerView.setAdapter(myAdapter);

        return root;
    }

    public void setActTag(String tag) {
        this.actTag = tag;
    }

    /**
     * position indexes listData. For the owner, an undelivered product order gets a green "去发货"
     * button and an unverified order of any other type gets a red "去核销" button; every other case,
     * and every row in the buyer's list, hides the button.
     */
    public void setAction(int position, TextView action) {
        Order order = listData.get(position);
        OrderType orderType = OrderType.valueOf(order.getType());

        if (isManager) {
            if (orderType == OrderType.product) {
                if (order.isIsdelivery()) {
                    action.setVisibility(View.GONE);
                } else {
                    action.setText("去发货");
                    actTag = "delivery";
                    action.setBackground(getContext().getResources().getDrawable(R.drawable.tag_circle_green));
                    action.setVisibility(View.VISIBLE);
                }
            } else {
                if (order.isIsverify()) {
                    action.setVisibility(View.GONE);
                } else {
                    actTag = "valid";
                    action.setText("去核销");
                    action.setBackground(getContext().getResources().getDrawable(R.drawable.tag_circle_red));
                    action.setVisibility(View.VISIBLE);
                }
            }
        } else {
            action.setVisibility(View.GONE);
        }

        // The position is stored as the tag even when the button is hidden, and onClick uses it to
        // find the order.
        action.setTag(position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from page 1 every time the fragment starts, for example when the user returns
        // from another screen.
        swipeRefreshRecyclerView.refresh();
    }

    public void getData(int pageNumber) {
        WebParams webParams = WebParams.get("shop", "getShopOrders")
                .addParam("shopId", String.valueOf(shopId))
                .addParam("memberId", PetsApp.getInstance().getMemberId());

        webParams.addParam("pageNumber", pageNumber);
        // The DataHelper key contains the shop id, for example "myshop.order.42".
        DataHelper dataHelper = new DataHelper("myshop.order." + shopId).setParams(webParams);
        dataHelper.getData(new NetPageHandler<Order>(Order.class) {
            @Override
            public void callback(String requestFlag, Resp<Page<Order>> result) {
                // This local shadows the field; onGetData stores the page in the field.
                Page<Order> orderPage = result.getData();
                onGetData(orderPage);
            }
        });
    }

    /**
     * Both spinners are stopped before the list changes. Pages are numbered from 1, and page 1
     * replaces the list instead of adding to it.
     */
    protected void onGetData(Page<Order> orderPage) {
        swipeRefreshRecyclerView.loadMoreComplete();
        swipeRefreshRecyclerView.refreshComplete();
        if (orderPage.getPageNumber() == 1) {
            listData.clear();
            if (orderPage.getList().isEmpty()) {
                // The empty view is requested only when the first page has no orders.
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        }
        // More pages remain while pageNumber < totalPage. For example, page 2 of 3 allows loading
        // more, and page 3 of 3 does not.
        if (orderPage.getPageNumber() < orderPage.getTotalPage()) {
            swipeRefreshRecyclerView.setHaveMore(true);
        } else {
            swipeRefreshRecyclerView.setHaveMore(false);
        }
        listData.addAll(orderPage.getList());
        this.orderPage = orderPage;
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one received; for example, after page 2 it asks for
        // page 3.
        getData(orderPage.getPageNumber() + 1);
    }

    public void showFH(Order order) {
        LinearLayout dialogLayout = findViewById(R.id.fragment_dialog);
        // The container's old views are removed so only the new dialog shows. The order is set on
        // the fragment before the transaction is committed.
        dialogLayout.removeAllViews();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FHFragment fragment = new FHFragment();
        fragment.setOrder(order);
        ft.add(R.id.fragment_dialog, fragment);
        ft.show(fragment);
        ft.commit();

        dialogLayout.setVisibility(View.VISIBLE);
    }

    public void showHX(Order order) {
        LinearLayout dialogLayout = findViewById(R.id.fragment_dialog);
        dialogLayout.removeAllViews();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        HXFragment fragment = new HXFragment();
        fragment.setOrder(order);
        ft.add(R.id.fragment_dialog, fragment);
        ft.show(fragment);
        ft.commit();
        dialogLayout.setVisibility(View.VISIBLE);
    }

    public void hideDialog() {
        // Rebinding every row makes setAction read each order's flags again, so a row whose order
        // has changed gets the right button.
        findViewById(R.id.fragment_dialog).setVisibility(View.GONE);
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the row action button is handled; its tag is the list position set in setAction.
        if (v.getId() == R.id.order_action_received) {
            int position = (int) v.getTag();
            Order order = listData.get(position);
            OrderType orderType = OrderType.valueOf(order.getType());
            if (orderType == OrderType.product) {
                showFH(order);
            } else {
                showHX(order);
            }
        }
    }

    /**
     * Binds each order row from the list given to setListData.
     */
    public class ShopOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        List<Order> listData;

        public ShopOrderAdapter(Context context) {
            this.context = context;
        }

        public void setListData(List<Order> listData) {
            this.listData = listData;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
            return new OrderHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OrderHolder orderHolder = (OrderHolder) holder;
            orderHolder.init(position);
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        private class OrderHolder extends RecyclerView.ViewHolder {
            private ImageView productImage;
            private TextView productName;
            private TextView productPrice;
            private TextView orderStatusTxt;
            private TextView orderActionCancel;
            private TextView orderActionReceived;

            public OrderHolder(@NonNull View itemView) {
                super(itemView);
                productImage = itemView.findViewById(R.id.product_image);
                productName = itemView.findViewById(R.id.product_title);
                productPrice = itemView.findViewById(R.id.product_price);
                orderStatusTxt = itemView.findViewById(R.id.order_status);
                orderActionCancel = itemView.findViewById(R.id.order_action_cancel);
                // The cancel button is always hidden in this list, while the action area is always
                // shown.
                orderActionCancel.setVisibility(View.GONE);
                orderActionReceived = itemView.findViewById(R.id.order_action_received);
                // Button clicks are sent to the fragment's onClick, which opens the matching
                // dialog.
                orderActionReceived.setOnClickListener(v -> MyShopOrderFragment.this.onClick(v));

                itemView.findViewById(R.id.order_item_action).setVisibility(View.VISIBLE);
            }

            public void init(int position) {
                Order order = listData.get(position);
                Product product = order.getProduct();
                productName.setText(product.getName());
                Glide.with(context).load(NetUtil.getImg(product.getCover())).into(productImage);

                // The formatted price is followed by the item count; for example, 3 items add
                // "(共3件)".
                String price = Mc.getPrice(product.getPrice()) + "(共" + order.getProductNum() + "件)";
                productPrice.setText(price);

                // A gray status label followed by the status title in green, rendered from HTML.
                StringBuffer orderInfo = new StringBuffer("<font color='#bbbbbb'>当前状态:</font>");
                orderInfo.append("<font color='#1ba548'>").append(OrderStatus.valueOf(order.getStatus()).getTitle()).append("</font>");
                orderStatusTxt.setText(Html.fromHtml(orderInfo.toString()));

                // Runs on every bind, so a recycled row gets the visibility and position tag of
                // its current order.
                MyShopOrderFragment.this.setAction(position, orderActionReceived);
            }
        }
    }
}
