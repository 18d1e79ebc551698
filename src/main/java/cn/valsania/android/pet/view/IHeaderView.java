/*
 * Describes a pull-to-refresh header: callbacks for its pulling, release-ready, refreshing and
 * normal states, plus layout accessors a host uses to resize it.
 */
package cn.valsania.android.pet.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public interface IHeaderView {


    public void onPullToRefresh(int py);

    public void onRefreshing();

    public void onNormal();

    public void onReleaseToRefresh(int py);

    public void setLayoutParams(LinearLayout.LayoutParams llp);

    public void requestLayout();

    ViewGroup.LayoutParams getLayoutParams();

    int getMeasuredHeight();
}
