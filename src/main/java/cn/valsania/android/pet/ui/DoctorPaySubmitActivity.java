/*
 * Pays a doctor a fixed amount: the doctor id and the amount come from the intent, and a missing
 * or invalid value closes the screen at once. The user checks exactly one of three pay-way boxes,
 * and submit posts the choice to the "doctor"/"pay" endpoint. onSubmited routes the reply: ye
 * counts as paid at once, zfb hands the returned string to ZfbPayUtil, and wx parses it, keeps the
 * prepayid and starts WxPayUtil. For wx, onResume asks for the pay status when the user comes
 * back. Completion goes through onZfbPaid, which returns result code 1 with the amount and
 * finishes.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.DonateItem;
import cn.valsania.android.pet.pay.PayWay;
import cn.valsania.android.pet.pay.ali.ZfbPayUtil;
import cn.valsania.android.pet.pay.wx.WxPayUtil;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DoctorPaySubmitActivity extends PayActivity {
    CheckBox zfbBox,wxBox,yeBox;
    TextView pTotalTxt,oTotalTxt;
    int num=1;
    /**
     * Read from the intent, rejected unless above zero, then shown, sent to the server and
     * returned in the result intent.
     */
    private float money;
    /**
     * Used only as an in-flight marker for submit; set before the request and cleared in both
     * callbacks.
     */
    DonateItem order;
    /**
     * orderSn is set only on the wx path, and onResume needs it before it checks the pay status.
     */
    String orderSn,from;
    private PayWay payWay;
    Long doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which is rejected below.
        doctorId = getIntent().getLongExtra("_intent_data_", -1L);
        // A missing money extra yields -1f; the money<=0 check rejects both that and an amount of
        // zero.
        money=getIntent().getFloatExtra("money",-1f);
        if(doctorId == null|| doctorId == -1L){
            toast("医生信息错误");
            finish();
            // Returning here skips setContentView and the view lookups on a screen that is already
            // finishing.
            return;
        }
        if(money<=0){
            toast("支付金额必须大于零");
            finish();
            return;
        }
        setContentView(R.layout.activity_doctor_pay_submit);
        initTitleBar().setTitle("提交订单").setTitleListener(this::onClick);
        pTotalTxt = findViewById(R.id.order_product_price);
        oTotalTxt = findViewById(R.id.order_detail_ordertotal);
        wxBox = findViewById(R.id.order_pay_wx);
        zfbBox = findViewById(R.id.order_pay_zfb);
        yeBox = findViewById(R.id.order_pay_ye);
        // All three boxes share onClick, which passes the tapped box to selectPayWay.
        wxBox.setOnClickListener(this);
        zfbBox.setOnClickListener(this);
        yeBox.setOnClickListener(this);

        setTotalPrice();
    }

    private void setTotalPrice() {
        pTotalTxt.setText(Mc.getPrice(money));
        oTotalTxt.setText(Mc.getPrice(money));
    }

    public void increase(View view) {
        num++;
        setTotalPrice();
    }

    public void decrease(View view) {
        num--;
        if (num <= 1) {
            num = 1;
        }
        setTotalPrice();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.order_noaddress) {
            selectAddress();
        } else if (v.getId() == R.id.order_submit_haveaddress) {
            selectAddress();
        } else if (v.getId() == R.id.order_pay_wx) {
            selectPayWay((CheckBox) v);
        } else if (v.getId() == R.id.order_pay_zfb) {
            selectPayWay((CheckBox) v);
        } else if (v.getId() == R.id.order_pay_ye) {
            selectPayWay((CheckBox) v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the wx flow is checked here: after the app returns to the foreground, the prepayid
        // is looked up, and a paid result takes the same completion path as the other pay ways.
        if (orderSn != null && payWay != null && payWay == PayWay.wx) {
            checkPayStatus(orderSn, payWay, new OnGetPayStatus() {
                @Override
                public void onCheck(boolean paid) {
                    if (paid){
                        onZfbPaid();
                    }
                }
            });
        }
    }

    public void selectPayWay(CheckBox box) {
        // Clearing all three boxes first keeps exactly one checked. A tap on an already checked
        // box, which the CheckBox itself unchecks, ends checked again.
        zfbBox.setChecked(false);
        wxBox.setChecked(false);
        yeBox.setChecked(false);
        box.setChecked(true);
    }

    public void submit(View view){
        // The boxes are tested in the order zfb, wx, ye. Each string matches a PayWay constant
        // name, so the valueOf below maps, for example, "wx" to PayWay.wx.
        String payWay = "";
        if (zfbBox.isChecked()) {
            payWay = "zfb";
        } else if (wxBox.isChecked()) {
            payWay = "wx";
        } else if (yeBox.isChecked()) {
            payWay = "ye";
        }
        if (TextUtils.isEmpty(payWay)) {
            toast("请选择支付方式");
            return;
        }
        // order is set while the request is on its way, so a second tap sends no second payment.
        if (this.order != null) {
            toast("订单已经提交");
            return;
        }
        this.payWay = PayWay.valueOf(payWay);
        WebParams params=WebParams.get("doctor","pay").addParam("doctorId", doctorId);
        params.addParam("money", money).addParam("payway", this.payWay.name());
        // Creating a placeholder blocks a second submit until the request ends. Both callbacks
        // reset it, so the user can submit again after a failure or a reply.
        order = new DonateItem();
        NetUtil.api(params, new NetDataHandler(String.class) {
            @Override
            public void callback(String p, Resp resp) {
                order = null;
                String json = (String)resp.getData();
                onSubmited(DoctorPaySubmitActivity.this.payWay, json);
            }

            @Override
            public void onErr(String key, String err) {
                order = null;
                super.onErr(key, err);
            }
        });
    }

    private void onSubmited(PayWay payWay, String json){
        // For ye the reply string is not used and the payment is treated as done.
        if(payWay==PayWay.ye){
            onZfbPaid();
        }else if(payWay==PayWay.zfb){
            toZfb(json);
        }else if(payWay==PayWay.wx){
            toWx(json);
        }
    }

    private void toZfb(String json){
        new ZfbPayUtil(this).payV2(json);
    }

    private void toWx(String wxJson){
        JSONObject jsonObject = JSON.parseObject(wxJson);
        // The prepayid is kept as orderSn so onResume can check the pay status after WeChat
        // returns.
        orderSn = jsonObject.getString("prepayid");
        WxPayUtil.pay(jsonObject);
    }

    @Override
    public void onZfbPaid() {
        toast("已完成支付");
        // The result reuses the current intent with "money" added and result code 1.
        Intent intent = getIntent();
        intent.putExtra("money", money);
        setResult(1, intent);
        finish();
    }

    public void selectAddress() {
        Intent intent = new Intent(this, MyAddressActivity.class);
        intent.putExtra("_intent_model_", "_intent_model_select_");
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent, which onZfbPaid uses for the result, return the
        // newest intent.
        setIntent(intent);
    }
}
