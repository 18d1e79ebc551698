/*
 * Sets the inherited webParams to the getDynamics request of type last, starting at page number 0.
 */
package cn.valsania.android.pet.view;

import cn.valsania.android.pet.util.WebParams;

public class LastFragment extends DynamicRefreshListFragment {
    public LastFragment() {
        webParams = WebParams.get("dynamic", "getDynamics")
                .addParam("type", "last")
                .addParam("pageNumber", String.valueOf(0));
    }
}
