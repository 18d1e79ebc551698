/*
 * Shows the shop opening intro, pre-fills the phone from the logged-in member, and sends the name,
 * phone and address to the server. The lookup in check sets the shop field, which decides whether
 * a tap on the apply button shows a toast or calls apply. After a successful application the page
 * opens MyShopActivity and closes.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

/**
 * Intro page for opening a shop; the apply button stays blocked until the member's shop lookup has
 * answered, and a member who already has a shop cannot apply again.
 */
public class ShopApplyIntroActivity extends BaseActivity {
    TextView introTxt, applyBtn;
    EditText nameEdt, phoneEdt, addressEdt;
    /**
     * Null means no shop has been found yet; it is filled by the lookup in check and again by a
     * successful apply.
     */
    Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_apply_intro);
        // The method reference routes title bar clicks to this activity's onClick, the same as
        // passing this.
        initTitleBar().setTitle("开通店铺").isShowMenu(false).setTitleListener(this::onClick);
        introTxt = findViewById(R.id.shop_apply_intro);
        nameEdt = findViewById(R.id.shop_apply_name);
        phoneEdt = findViewById(R.id.shop_apply_phone);
        addressEdt = findViewById(R.id.shop_apply_address);
        applyBtn = findViewById(R.id.shop_apply_submit);
        applyBtn.setOnClickListener(this);

        Member member = getMember();
        if (member != null) {
            phoneEdt.setText(member.getPhone());
        }
        getIntro();
        // Runs after setOnClickListener, which makes the view clickable, so the
        // setClickable(false) inside check is not undone.
        check();
    }

    public void getIntro() {
        WebParams params = WebParams.get("shop", "getIntro").addParam("memberId", getMemberId());
        NetUtil.api(params, new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String extra, Resp resp) {
                String data = (String) resp.getData();
                // The server text is HTML and is rendered through Html.fromHtml; null data leaves
                // the intro empty.
                if (data != null)
                    introTxt.setText(Html.fromHtml(data));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(applyBtn)) {
            if (shop != null) {
                toast("你已经申请店铺认证，不能再次申请");
            } else {
                apply();
            }
        }
    }

    private void check() {
        // Blocks taps until the lookup answers, so a tap cannot reach apply while shop is still
        // unknown.
        applyBtn.setClickable(false);
        NetUtil.api(WebParams.get("shop", "getShopInfo").addParam("memberId",
                String.valueOf(getMemberId())), new NetDataHandler<Shop>(Shop.class) {
            @Override
            public void callback(String extra, Resp resp) {
                shop = (Shop) resp.getData();
                applyBtn.setClickable(true);
            }
        });
    }

    private void apply() {
        String name = nameEdt.getText().toString();
        String phone = phoneEdt.getText().toString();
        String address = addressEdt.getText().toString();
        // All three fields are required, and any empty one stops here without sending a request.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            toast("请将资料填写完整");
            return;
        }
        // blocks a second tap while the request is out
        applyBtn.setClickable(false);
        WebParams params = WebParams.get("shop", "apply").addParam("memberId", getMemberId());
        params.addParam("shopName", name).addParam("phone", phone).addParam("address", address);
        NetUtil.api(params, new NetDataHandler<Shop>(Shop.class) {
            @Override
            public void callback(String extra, Resp resp) {
                shop = (Shop) resp.getData();
                applyBtn.setClickable(true);
                toast("店铺已开通");
                // Opens the shop console, which finds the new shop through PetsApp or its own
                // lookup.
                startActivity(MyShopActivity.class);
                finish();
            }

            @Override
            public void onErr(String key, String err) {
                super.onErr(key, err);
                // Re-enables the button after a failed request so the user can retry; the base
                // handler runs first.
                applyBtn.setClickable(true);
            }
        });
    }
}
