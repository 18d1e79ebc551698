/*
 * A RelativeLayout that fills the IHeaderView role with empty bodies for every pull-to-refresh
 * state (normal, pull, release, refreshing), so it holds space but never changes as those states
 * fire.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CustomHeaderView extends RelativeLayout implements IHeaderView {
    public CustomHeaderView(Context context) {
        super(context);
    }

    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onNormal() {

    }

    @Override
    public void onReleaseToRefresh(int headViewHeight) {

    }

    @Override
    public void onPullToRefresh(int headViewHeight) {

    }

    @Override
    public void onRefreshing() {

    }

    /**
     * This overload is more specific than View's setLayoutParams(ViewGroup.LayoutParams), so a
     * call whose argument is typed LinearLayout.LayoutParams lands here and leaves the view's
     * layout params unchanged.
     */
    @Override
    public void setLayoutParams(LinearLayout.LayoutParams layoutParams) {

    }
}
