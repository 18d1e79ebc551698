/*
 * Callback that is handed the Dynamic record to delete.
 */
package cn.valsania.android.pet.helper;

import cn.valsania.android.pet.model.Dynamic;

/**
 * On Dynamic Delete
 */
public interface OnDynamicDelete {
    void delete(Dynamic data);
}
