/*
 * Callback that is handed the Product the user selected.
 */
package cn.valsania.android.pet.helper;

import cn.valsania.android.pet.model.Product;

/**
 * On Product Selected
 */
public interface OnProductSelected {
    void onSelected(Product data);
}
