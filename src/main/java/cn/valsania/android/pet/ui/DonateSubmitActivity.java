/*
 * Collects a donation amount and a payment choice for one Donate, sends it to the server, then
 * completes payment in a way that depends on the choice. onCreate reads the Donate and the amount
 * from the launching Intent and closes the screen if either is unusable. It then shows the
 * donation's target amount, the progress bar and the chosen amount. The three pay-way checkboxes
 * act as a single-choice group through selectPayWay. submit sends the request and hands the reply
 * to onSubmited, which finishes at once for ye or passes the reply text to the zfb or wx helper;
 * onZfbPaid closes the screen after the zfb payment completes.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Donate;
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

public class DonateSubmitActivity
        extends PayActivity{
    TextView pTotalTxt, oTotalTxt;
    int num = 1;
    CheckBox wxBox, zfbBox, yeBox;
    TextView donateMoney;
    Donate donate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        donate = (Donate)getIntent().getSerializableExtra("_intent_data_");
        // A missing "money" extra falls back to -1, so the check below rejects it the same way as
        // an amount of zero or less.
        money = getIntent().getFloatExtra("money", -1);
        // Both checks return before setContentView, so no views exist on these paths; every later
        // method relies on donate being non-null and money being above zero.
        if (donate == null){
            toast("公益金信息错误");
            finish();
            return;
        }
        if (money <= 0){
            toast("捐赠金额必须大于零");
            finish();
            return;
        }
        setContentView(R.layout.activity_donate_submit);
        initTitleBar().setTitle("提交订单")
                .setTitleListener(this::onClick);

        pTotalTxt = findViewById(R.id.order_product_price);
        oTotalTxt = findViewById(R.id.order_detail_ordertotal);
        donateMoney = findViewById(R.id.dynamic_link_donate_price);
        // This label shows the donation's target amount, not the sum the user is giving; that sum
        // goes to the two total labels.
        donateMoney.setText(Mc.getPrice(donate.getAmount()));

        wxBox = findViewById(R.id.order_pay_wx);
        zfbBox = findViewById(R.id.order_pay_zfb);
        yeBox = findViewById(R.id.order_pay_ye);
        wxBox.setOnClickListener(this);
        zfbBox.setOnClickListener(this);
        yeBox.setOnClickListener(this);
        // setTotalPrice needs pTotalTxt and oTotalTxt, so it must run after they are looked up
        // above.
        setTotalPrice();
        initView();
    }

    private void initView(){
        ProgressBar prog = findViewById(R.id.dynamic_link_donate_progress);
        TextView desc = findViewById(R.id.dynamic_link_donate_progress_txt);
        // Multiplying by 100 before dividing gives a percentage; for example, total 250 and amount
        // 1000 give 25.0, so the bar is set to 25.
        float r = donate.getTotal() * 100;
        r = r /donate.getAmount();
        prog.setProgress((int)r);
        // %.2f prints the raised total and %.1f the percentage; the doubled %% prints a literal
        // percent sign, giving for example "25.0%".
        desc.setText(String.format("已累计筹款：%.2f （%.1f%%）",
                donate.getTotal(), r));
    }

    private float money;
    DonateItem order;
    /**
     * Both labels show money, the amount passed in the Intent, formatted by Mc.getPrice.
     */
    private void setTotalPrice() {
        pTotalTxt.setText(Mc.getPrice(money));
        oTotalTxt.setText(Mc.getPrice(money));
    }

    public void increase(View view) {
        num++;
        setTotalPrice();
    }

    public void decrease(View view) {
        // Clamps the counter at 1: decreasing from 1 gives 0, which is reset to 1.
        num--;
        if (num <= 1) {
            num = 1;
        }
        setTotalPrice();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.order_noaddress){
            selectAddress();
        } else if (v.getId() == R.id.order_submit_haveaddress){
            selectAddress();
        } else if (v.getId() == R.id.order_pay_wx){
            selectPayWay((CheckBox)v);
        } else if (v.getId() == R.id.order_pay_zfb){
            selectPayWay((CheckBox)v);
        } else if (v.getId() == R.id.order_pay_ye){
            selectPayWay((CheckBox)v);
        }
    }

    /**
     * Clears all three boxes and then checks only the tapped one, so at most one pay way is ever
     * selected.
     */
    public void selectPayWay(CheckBox view) {
        zfbBox.setChecked(false);
        wxBox.setChecked(false);
        yeBox.setChecked(false);

        view.setChecked(true);
    }

    public void submit(View view) {
        String pay = "";
        // Boxes are tested in the order zfb, wx, ye, and the first checked one wins; selectPayWay
        // keeps only one checked anyway.
        if (zfbBox.isChecked()){
            pay = "zfb";
        } else if (wxBox.isChecked()){
            pay = "wx";
        } else if (yeBox.isChecked()){
            pay = "ye";
        }
        if (TextUtils.isEmpty(pay)){
            toast("请选择支付方式");
            return;
        }
        // order is set while the request is on its way, so a second tap sends no second donation.
        if (order!= null){
            toast("订单已经提交");
            return;
        }
        // valueOf needs pay to match a PayWay constant name exactly, and it throws
        // IllegalArgumentException otherwise; pay can only be one of the three strings set above.
        PayWay payWay = PayWay.valueOf(pay);
        WebParams params = WebParams.get("donate", "donate")
                    .addParam("donateId", donate.getId());
        params.addParam("money", money)
                .addParam("payway", pay);
        order = new DonateItem();
        NetUtil.api(params, new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // order is cleared in both the success and the error callback, so submit can be
                // tapped again once this request ends.
                order = null;
                // The reply data is taken as a raw String; the pay way used is the one captured
                // before the request was sent.
                String object = (String)resp.getData();
                onSubmited(payWay, object);;
            }

            @Override
            public void onErr(String key, String err) {
                order = null;
                super.onErr(key, err);
            }
        });
    }

    /**
     * ye needs no further step, so the screen closes; zfb passes the raw text to payV2, and wx
     * first parses it into a JSONObject.
     */
    private void onSubmited(PayWay way, String respTxt){
        if (way == PayWay.ye){
            toast("您的爱心已收到，感谢您的捐赠");
            finish();
        } else if (way == PayWay.zfb){
            toZfb(respTxt);
        } else if (way == PayWay.wx){
            toWx(respTxt);
        }
    }
    private void toZfb(String json){
        ZfbPayUtil zfb = new ZfbPayUtil(this);
        zfb.payV2(json);
    }
    private void toWx(String respTxt){
        JSONObject object = JSON.parseObject(respTxt);
        WxPayUtil.pay(object);
    }

    @Override
    public void onZfbPaid() {
        toast("已收款，感谢你的爱心捐赠");
        finish();
    }

    /**
     * Opens MyAddressActivity in select mode with request code 10001.
     */
    public void selectAddress() {
        Intent intent = new Intent(this, MyAddressActivity.class);
        intent.putExtra("_intent_model_", "_intent_model_select_");
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new Intent, but donate and money were
        // read only in onCreate, so they keep their first values.
        setIntent(intent);
    }
}
