/*
 * A form for marking an order as shipped, with fields for the carrier and the tracking number.
 * Once both are filled, it posts order/setDelivery with the parent's shop id. In the callback it
 * updates the same Order object in place and asks the parent to hide the dialog. It must be a
 * child of MyShopOrderFragment, and setOrder must be called before OK is pressed.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.OrderStatus;
import cn.valsania.android.pet.model.Order;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

public class FHFragment extends BaseFragment implements View.OnClickListener {
    EditText deliveryCorporator, deliverySn;
    TextView cancelBtn, okBtn;
    /**
     * Updated in place once delivery is set, so other holders of the same object see the new
     * state.
     */
    Order order;

    public void setOrder(Order order) {
        this.order = order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.dialog_fh, container, false);

        deliveryCorporator = findViewById(R.id.order_delivery_kdgs);
        deliverySn = findViewById(R.id.order_delivery_kdsn);
        cancelBtn = findViewById(R.id.order_delivery_cancel);
        okBtn = findViewById(R.id.order_delivery_ok);

        cancelBtn.setOnClickListener(v -> onClick(v));
        okBtn.setOnClickListener(v -> onClick(v));
        return this.root;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id rather than by field, so it works for any view carrying these ids.
        if (v.getId() == R.id.order_delivery_ok) {
            fh();
        } else if (v.getId() == R.id.order_delivery_cancel) {
            hide();
        }
    }

    private void hide() {
        // The cast requires the parent fragment to be a MyShopOrderFragment.
        MyShopOrderFragment parent = (MyShopOrderFragment) getParentFragment();
        parent.hideDialog();
    }

    private void fh() {
        // The tracking number is checked first, so when both fields are empty only its toast
        // appears.
        if (TextUtils.isEmpty(deliverySn.getText())) {
            toast("请填写物流单号");
        } else if (TextUtils.isEmpty(deliveryCorporator.getText())) {
            toast("请填写物流公司");
        } else {
            String sn = deliverySn.getText().toString();
            String corporator = deliveryCorporator.getText().toString();

            // The shop is the one whose orders the parent list shows.
            WebParams webParams = WebParams.get("order", "setDelivery")
                    .addParam("shopId", ((MyShopOrderFragment) getParentFragment()).shopId);
            webParams.addParam("orderId", order.getId()).addParam("deliveryCorp", corporator).addParam("deliverySn", sn);
            NetUtil.api(webParams, new NetDataHandler(String.class) {
                @Override
                public void callback(String url, Resp resp) {
                    // Local fields are set to the values sent, and the status becomes the name of
                    // OrderStatus.delivery.
                    order.setDeliveryCorp(corporator);
                    order.setDeliverySn(sn);
                    order.setIsdelivery(true);
                    order.setStatus(OrderStatus.delivery.name());
                    toast("已发货");
                    hide();
                }
            });
        }
    }
}
