/*
 * Shows Product rows in a RecyclerView hosted by a fragment, inflating a caller-chosen layout for
 * each row. Each ProductHolder looks up its child views once. On every bind it loads the cover
 * through Glide, resizes the image to a square, and fills in the name, listing status and two
 * prices. A click goes first to an external listener if one is set. Without one, the edit button
 * calls MyShopProductFragment.toEdit, and a row click inside a ShopProductFragment opens
 * ProductDetailActivity. setListData must run before the RecyclerView asks for the item count,
 * because getItemCount reads listData directly.
 */
package cn.valsania.android.pet.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.ui.ProductDetailActivity;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.view.MyShopProductFragment;
import cn.valsania.android.pet.view.ShopProductFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * Product adapter
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {
    private boolean isEdit = false;
    private int itemId;
    private Fragment fragment;
    private List<Product> listData;
    private View.OnClickListener onItemClickListener;

    /**
     * itemId is a layout resource that must contain every view id ProductHolder looks up. isEdit
     * is read when each holder is created, so changing it later has no effect.
     */
    public ProductAdapter(Fragment fragment, int itemId, boolean isEdit) {
        this.fragment = fragment;
        this.itemId = itemId;
        this.isEdit = isEdit;
    }

    /**
     * When non-null, this listener takes every row and edit-button click, and the built-in
     * navigation never runs. The clicked view's tag carries the bound Product.
     */
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stores the caller's list reference and does not notify the adapter, so the caller must call
     * a notify method after replacing or changing the list.
     */
    public void setListData(List<Product> listData) {
        this.listData = listData;
    }

    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemId, parent, false);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        holder.init(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids simply equal positions, so an item's id changes whenever it moves in the list.
        return position;
    }

    class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Product item;
        ImageView icon;
        TextView name;
        TextView price;
        TextView tbprice;

        TextView statusTxt;
        TextView editBtn;

        public ProductHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.product_image);
            name = view.findViewById(R.id.product_title);
            price = view.findViewById(R.id.product_price);
            tbprice = view.findViewById(R.id.product_tbprice);

            statusTxt = view.findViewById(R.id.product_status);
            editBtn = view.findViewById(R.id.product_edit);

            // The edit button gets a click handler only in edit mode, so the edit branch in
            // onClick can only be reached when isEdit is true.
            if(isEdit) {
                editBtn.setVisibility(View.VISIBLE);
                editBtn.setOnClickListener(this::onClick);
            }else {
                editBtn.setVisibility(View.GONE);
            }

            view.setOnClickListener(this::onClick);
        }

        public void init(Product item) {
            this.item = item;

            // Both tags hold the current Product so that onClick, or an external listener, can
            // recover it from whichever view was clicked.
            editBtn.setTag(item);
            itemView.setTag(item);

            // Rounds the corners with a 6-pixel radius and decodes the bitmap at 200 x 200 before
            // it is displayed.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(6)).override(200, 200);
            Glide.with(fragment.getActivity()).asBitmap().load(NetUtil.getImg(item.getCover())).apply(requestOptions).into(new BitmapImageViewTarget(icon) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    //图片宽高均设为半个屏幕宽度减去边距
                    int srcW = PetsApp.getInstance().getScreenWidth() / 2 - 50;
                    // For a 1080-pixel-wide screen, srcW is 1080 / 2 - 50 = 490, so the image view
                    // becomes 490 x 490 once the bitmap arrives.
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.height = srcW;
                    params.width = srcW;
                    icon.setLayoutParams(params);
                    icon.setImageBitmap(resource);
                }
            });

            name.setText(item.getName());
            // Compares the enum's name, so only the exact string "online" shows the on-sale label.
            // Any other status, including null, shows the off-sale label, and calling equals on
            // the constant avoids a null dereference.
            if(ProductStatus.online.toString().equals(item.getStatus())) {
                statusTxt.setText("当前状态：上架中");
            }else {
                statusTxt.setText("当前状态：下架中");
            }
            price.setText(Mc.getPrice(item.getPrice()));
            tbprice.setText(Mc.getPrice(item.getTbprice()));
        }

        @Override
        public void onClick(View v) {
            // Once an external listener is set, it replaces both the edit and the detail
            // navigation below.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v);
            } else {
                // The tag was set in init, so it is the Product currently bound to this row.
                Product item = (Product) v.getTag();
                // This cast requires that an adapter built with isEdit true be owned by a
                // MyShopProductFragment.
                if(v.getId() == R.id.product_edit) {
                    //跳转编辑页面
                    ((MyShopProductFragment)fragment).toEdit(item);
                }else if (fragment instanceof ShopProductFragment) {
                    //查看内容
                    Intent intent = new Intent(fragment.getContext(), ProductDetailActivity.class);
                    // The detail screen receives only the product id, under the key
                    // "_intent_data_". Row clicks in any fragment other than ShopProductFragment
                    // do nothing.
                    intent.putExtra("_intent_data_", item.getId());
                    fragment.getActivity().startActivity(intent);
                }
            }
        }
    }
}
