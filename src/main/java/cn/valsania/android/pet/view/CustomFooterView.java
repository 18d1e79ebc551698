/*
 * A RelativeLayout with the three standard view constructors and two footer hooks, onNoData and
 * onRefreshing, whose bodies are empty, so calling them changes nothing.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomFooterView extends RelativeLayout {

    public CustomFooterView(Context context) {
        super(context);
    }

    public CustomFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onNoData() {

    }

    public void onRefreshing() {

    }
}
