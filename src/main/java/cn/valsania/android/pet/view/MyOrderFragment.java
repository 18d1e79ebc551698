/*
 * Lists the signed-in member's own orders by reusing MyShopOrderFragment's paging view in
 * non-manager mode. getData fetches one page through a DataHelper and hands the Page to onGetData.
 */
package cn.valsania.android.pet.view;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Order;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

public class MyOrderFragment extends MyShopOrderFragment {

    private Long memberId;

    /**
     * The given id only names the DataHelper key; the request itself uses the app's signed-in
     * member id.
     */
    public MyOrderFragment(Long memberId) {
        super(null);
        this.memberId = memberId;
        isManager = false;
    }

    @Override
    public void getData(int page) {
        WebParams params = WebParams.get("order", "getMyOrders")
                .addParam("memberId", PetsApp.getInstance().getMemberId());
        params.addParam("pageNumber", Integer.valueOf(page));
        // For example, memberId 7 gives the key "member.order.7".
        new DataHelper("member.order." + memberId)
                .setParams(params)
                .getData(new NetPageHandler(Order.class) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        Page data = (Page) resp.getData();
                        onGetData(data);
                    }
                });
    }
}
