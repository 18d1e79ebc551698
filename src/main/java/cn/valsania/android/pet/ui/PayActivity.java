/*
 * Shared base for screens that take payment. onZfbPaid moves to the order list and closes the
 * current screen. checkPayStatus asks the pay service whether an order number was paid with a
 * given method and reports a boolean to the callback.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;

import cn.valsania.android.pet.pay.PayWay;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

public abstract class PayActivity extends BaseActivity {


    /**
     * Used after a successful payment and also by OrderSubmitActivity for balance payment. The
     * current screen finishes, so Back leads away from it.
     */
    public void onZfbPaid() {
        Intent intent = new Intent(this, MyOrderActivity.class);
        startActivity(intent);
        finish();
    }

    public void checkPayStatus(String sn, PayWay way, OnGetPayStatus onGetPayStatus) {
        NetUtil.api(WebParams.get("pay", "checkPayStatus").addParam("sn", sn).addParam("payway", way.name()), new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String extra, Resp resp) {
                // Boolean.parseBoolean is true only for the text "true" in any letter case. Any
                // other reply, including null, counts as unpaid.
                boolean success = Boolean.parseBoolean((String) resp.getData());
                onGetPayStatus.onCheck(success);
            }

            @Override
            public void onErr(String tag, String msg) {
                super.onErr(tag, msg);
                // A failed request is reported as unpaid, so the callback runs on every outcome.
                onGetPayStatus.onCheck(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnGetPayStatus {
        void onCheck(boolean success);
    }
}
