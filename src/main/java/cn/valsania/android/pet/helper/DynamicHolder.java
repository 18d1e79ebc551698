/*
 * Base RecyclerView holder that keeps the Dynamic bound to its row and that row's position for
 * subclasses; both stay null until setDynamic.
 */
package cn.valsania.android.pet.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.model.Dynamic;

public class DynamicHolder extends RecyclerView.ViewHolder {

    protected Dynamic dynamic;

    protected Integer position;

    public DynamicHolder(View itemView) {
        super(itemView);
    }

    public void setDynamic(Dynamic dynamic, int position) {
        this.dynamic = dynamic;
        this.position = position;
    }
}
