/*
 * Runs the order form for a single product: pick quantity, address, delivery mode and payment
 * method, submit, then hand off to payment. onCreate reads the product from the launching Intent,
 * binds the views and starts loading the member's default address. The address can be replaced
 * through MyAddressActivity, and initAddress redraws it either way. submit checks the inputs,
 * posts them to the order service, and passes the returned order string to onSubmited. onSubmited
 * then sends it to the balance, Alipay-style or WeChat-style payment path.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.ProductDelivery;
import cn.valsania.android.pet.model.Address;
import cn.valsania.android.pet.model.Order;
import cn.valsania.android.pet.model.Product;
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
import com.bumptech.glide.Glide;

public class OrderSubmitActivity extends PayActivity {
    /**
     * Set only in onSubmited, when the balance payment reply is parsed into an Order. While
     * non-null, submit refuses to send again.
     */
    Order order;
    private Product product;
    RadioButton ktBtn, ztBtn;
    View haveAddress;
    TextView addressTxt, usernameTxt, phoneTxt, nullAddressTxt;
    TextView productNametxt, priceTxt, numTxt, pTotalTxt, oTotalTxt;
    CheckBox zfbBox, wxBox, yeBox;
    ImageView productImage;
    Address address;
    /**
     * Quantity ordered. It starts at 1, and decrease keeps it at 1 or more.
     */
    int num = 1;
    String from;
    String orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or non-Product extra leaves product null. The screen then finishes before
        // setContentView, so no view field is ever bound.
        product = (Product) getIntent().getSerializableExtra("_intent_data_");
        from = getIntent().getStringExtra("_intent_from_");
        if (product == null) {
            toast("商品信息错误");
            this.finish();
            return;
        }
        setContentView(R.layout.activity_order_submit);
        initTitleBar().setTitle("提交订单").setTitleListener(this::onClick);
        addressTxt = findViewById(R.id.order_submit_address);
        usernameTxt = findViewById(R.id.order_submit_username);
        phoneTxt = findViewById(R.id.order_submit_phone);
        nullAddressTxt = findViewById(R.id.order_noaddress);
        haveAddress = findViewById(R.id.order_submit_haveaddress);
        haveAddress.setOnClickListener(this::onClick);
        productNametxt = findViewById(R.id.product_title);
        priceTxt = findViewById(R.id.product_price);
        // The same onClick handles both address views and all three payment boxes. It dispatches
        // on view id.
        nullAddressTxt.setOnClickListener(this);
        numTxt = findViewById(R.id.order_num);
        pTotalTxt = findViewById(R.id.order_product_price);
        oTotalTxt = findViewById(R.id.order_detail_ordertotal);
        productImage = findViewById(R.id.product_image);

        ktBtn = findViewById(R.id.order_delivery_kd);
        ztBtn = findViewById(R.id.order_delivery_zt);
        wxBox = findViewById(R.id.order_pay_wx);
        zfbBox = findViewById(R.id.order_pay_zfb);
        yeBox = findViewById(R.id.order_pay_ye);
        wxBox.setOnClickListener(this);
        zfbBox.setOnClickListener(this);
        yeBox.setOnClickListener(this);
        productNametxt.setText(product.getName());
        priceTxt.setText(Mc.getPrice(product.getPrice()));
        // Fills the quantity and both totals before the address arrives, because the totals depend
        // only on product and num.
        setTotalPrice();
        Glide.with(this).load(NetUtil.getImg(product.getCover())).into(productImage);
        getDefAddress();
    }

    private void setTotalPrice() {
        numTxt.setText(String.valueOf(num));
        // Computed in float from unit price times quantity. For example, price 12.5 with num 3
        // gives 37.5, and the same figure goes into both the product total and the order total.
        float total = product.getPrice() * num;
        pTotalTxt.setText(Mc.getPrice(total));
        oTotalTxt.setText(Mc.getPrice(total));
    }

    private void getDefAddress() {
        WebParams params
                = WebParams.get("member", "getMyDefAddres").addParam("memberId", getMemberId());
        // The reply data may be null when there is no default address. initAddress then shows the
        // empty-address prompt instead.
        new DataHelper("member.defaddress").setParams(params).getData(new NetDataHandler<Address>(Address.class) {
            @Override
            public void callback(String extra, Resp resp) {
                address = (Address) resp.getData();
                initAddress();
            }
        });
    }

    public void increase(View v) {
        num++;
        setTotalPrice();
    }

    public void decrease(View v) {
        // Decrementing first and then clamping means tapping at 1 leaves the quantity at 1. With
        // num at 1, num becomes 0 and is reset to 1.
        num--;
        if (num <= 1) num = 1;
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

    /**
     * Makes the three boxes act as one radio group. All are cleared, then the tapped one is set,
     * so exactly one stays checked. Tapping the box that is already checked leaves it checked.
     */
    public void selectPayWay(CheckBox checked) {
        zfbBox.setChecked(false);
        wxBox.setChecked(false);
        yeBox.setChecked(false);
        checked.setChecked(true);
    }

    public void submit(View view) {
        String payway = "";
        String delivery = "";
        // Checked in the order Alipay, WeChat, balance. Because selectPayWay keeps only one box
        // checked, at most one branch can match.
        if (zfbBox.isChecked()) {
            payway = "zfb";
        } else if (wxBox.isChecked()) {
            payway = "wx";
        } else if (yeBox.isChecked()) {
            payway = "ye";
        }
        // Address is validated before payment method, so with neither set the user first sees the
        // address prompt.
        if (address == null) {
            toast("请设置收货地址");
            return;
        }
        ProductDelivery productDelivery
                = ktBtn.isChecked() ? ProductDelivery.delivery : ProductDelivery.self;
        delivery = productDelivery.name();
        if (TextUtils.isEmpty(payway)) {
            toast("请选择支付方式");
            return;
        }
        if (TextUtils.isEmpty(delivery)) {
            toast("请选择配送方式");
            return;
        }
        if (order != null) {
            toast("订单已经提交");
            return;
        }
        // payway is one of "zfb", "wx" or "ye" here, which match the PayWay constants used in
        // onSubmited, so valueOf finds a constant.
        PayWay payWay = PayWay.valueOf(payway);
        WebParams params
                = WebParams.get("order", "orderSubmit").addParam("memberId", getMemberId());
        params.addParam("productId", product.getId()).addParam("num", num)
                .addParam("addressId", address.getId());
        params.addParam("payway", payway).addParam("delivery", delivery);
        NetUtil.api(params, new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String extra, Resp resp) {
                toast("订单已提交");
                // The reply data is kept as a raw string. How it is read depends on the payment
                // way: JSON for an Order, an Alipay order string, or a JSON object for WeChat.
                orderInfo = (String) resp.getData();
                onSubmited(payWay, orderInfo);
            }
        });
    }

    private void onSubmited(PayWay payWay, String orderInfo) {
        if (payWay == PayWay.ye) {//余额支付
            // For balance payment the server reply is the order itself. Storing it blocks a repeat
            // submit before the screen moves on to the order list through onZfbPaid.
            this.order = JSON.parseObject(orderInfo, Order.class);
            onZfbPaid();
        } else if (payWay == PayWay.zfb) {
            toZfb(orderInfo);
        } else if (payWay == PayWay.wx) {
            toWx(orderInfo);
        }
    }

    private void toZfb(String orderInfo) {
        new ZfbPayUtil(this).payV2(orderInfo);
    }

    private void toWx(String orderInfo) {
        // The WeChat branch expects orderInfo to be a JSON object. Its fields go straight to
        // WxPayUtil.pay.
        JSONObject jobj = JSON.parseObject(orderInfo);
        WxPayUtil.pay(jobj);
    }

    public void selectAddress() {
        Intent intent = new Intent(this, MyAddressActivity.class);
        intent.putExtra("_intent_model_", "_intent_model_select_");
        // Request code 10001 ties this launch to the matching branch in onActivityResult.
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without the address extra, such as a cancelled pick, leaves the current address
        // unchanged.
        if (requestCode == 10001 && data != null && data.hasExtra("_address_select_")) {
            address = (Address) data.getSerializableExtra("_address_select_");
            initAddress();
        }
    }

    /**
     * Exactly one of the two address areas is visible at a time. The text fields are only
     * refreshed when an address exists.
     */
    private void initAddress() {
        if (address == null) {
            nullAddressTxt.setVisibility(View.VISIBLE);
            haveAddress.setVisibility(View.GONE);
        } else {
            haveAddress.setVisibility(View.VISIBLE);
            nullAddressTxt.setVisibility(View.GONE);
            addressTxt.setText(address.getAddress());
            usernameTxt.setText(address.getUsername());
            phoneTxt.setText(address.getPhone());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so later getIntent calls see the new extras. product is not
        // read again.
        setIntent(intent);
    }
}
