/*
 * Callback that receives a list of Affix images to display.
 */
package cn.valsania.android.pet.helper;

import cn.valsania.android.pet.model.Affix;

import java.util.List;

/**
 * On Image View
 */
public interface OnImageView {
    void view(List<Affix> images);
}
