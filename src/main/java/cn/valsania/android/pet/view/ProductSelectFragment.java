/*
 * Reuses the parent's product list for the given shop id and passes the product on a tapped row to
 * the OnProductSelected callback supplied at construction. The row's tag must hold a Product, or
 * the cast throws ClassCastException.
 */
package cn.valsania.android.pet.view;

import android.view.View;

import cn.valsania.android.pet.helper.OnProductSelected;
import cn.valsania.android.pet.model.Product;

public class ProductSelectFragment extends MyShopProductFragment implements View.OnClickListener {
    private OnProductSelected onProductSelected;

    public ProductSelectFragment(Long shopId, OnProductSelected onProductSelected) {
        super(shopId);
        this.onProductSelected = onProductSelected;
    }

    @Override
    protected void init() {
        super.init();
        adapter.setOnItemClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        Product p = (Product) v.getTag();
        onProductSelected.onSelected(p);
    }
}
