package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.OrderStatus;
import cn.valsania.android.pet.model.Order;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

/**
 * Dialog content for marking an order as verified. setOrder must be called before the
 * confirm button is tapped, since verify reads the order's id.
 */
public class HXFragment extends BaseFragment implements View.OnClickListener {
    TextView cancelBtn;
    TextView okBtn;
    Order order;
    public void setOrder(Order order){
        this.order=order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dialog_hx, container, false);
        cancelBtn = findViewById(R.id.order_delivery_cancel);
        okBtn = findViewById(R.id.order_delivery_ok);
        cancelBtn.setOnClickListener(this::onClick);
        okBtn.setOnClickListener(this::onClick);
        return root;
    }

    @Override
    public void onClick(View view) {
        // The ok button sends the verify request; the cancel button only closes the dialog.
        if (view.getId() == R.id.order_delivery_ok) {
            verify();
        }else if(view.getId()==R.id.order_delivery_cancel){
            hide();
        }
    }
    /**
     * Assumes the parent fragment is a MyShopOrderFragment; any other parent throws
     * ClassCastException.
     */
    private void hide(){
        ((MyShopOrderFragment)getParentFragment()).hideDialog();
    }

private void verify(){
    // The shop is the one whose orders the parent list shows.
    NetUtil.api(WebParams.get("order", "orderVerify")
                    .addParam("shopId", ((MyShopOrderFragment)getParentFragment()).shopId)
                    .addParam("orderId", order.getId()),
            new NetDataHandler(String.class) {
                @Override
                public void callback(String data, Resp resp) {
                    // The local order object is updated only inside the success callback, so a
                    // failed request leaves it unchanged.
                    order.setIsverify(true);
                    order.setStatus(OrderStatus.finish.name());
                    toast("已核销");
                    hide();
                }
            });
}
}
