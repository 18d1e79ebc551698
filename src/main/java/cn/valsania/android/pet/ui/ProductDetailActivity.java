/*
 * Shows one product, given by a long id in "_intent_data_": it fetches the details from the server
 * and fills a banner, a column of images, and the price and text fields. getInfo sends the
 * request, and its callback stores product and calls initInfo, so product stays null until the
 * response arrives. Buying opens OrderSubmitActivity with the product; share and collect only show
 * a toast.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;

import java.util.List;

public class ProductDetailActivity extends BaseActivity {

    ScrollView scrollView;
    ImageView contentImage;
    ImageView homeBanner;
    TextView txtName, txtPrice, txtContent, txtTbPrice;
    View btnSc, btnShare, btnBuy;
    LinearLayout container;

    long productId;
    protected Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getIntent().getLongExtra("_intent_data_", -1);
        // Rejects the -1 default for a missing extra and any other id below 1, before the layout
        // is set.
        if (productId < 1) {
            toast("商品信息错误");
            finish();
            return;
        }
        setContentView(R.layout.activity_product_detail);
        initTitleBar().setTitle("商品详情").isShowMenu(true).setMenuName("购买").setTitleListener(this);
        btnSc = findViewById(R.id.product_detail_collection);
        btnShare = findViewById(R.id.product_detail_share);
        btnBuy = findViewById(R.id.product_detail_buy);
        txtName = findViewById(R.id.product_detail_title);
        txtPrice = findViewById(R.id.product_detail_price);
        txtTbPrice = findViewById(R.id.product_detail_tbprice);
        container = findViewById(R.id.product_detail_container);

        txtContent = findViewById(R.id.product_detail_content);
        scrollView = findViewById(R.id.scrollView);

        contentImage = findViewById(R.id.product_detail_image);
        homeBanner = findViewById(R.id.product_detail_banner);

        getInfo();
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // onBuy never uses its View argument, so passing null works.
        onBuy(null);
    }

    public void onBuy(View view) {
        final Intent intent = new Intent(this, OrderSubmitActivity.class);
        intent.putExtra("_intent_data_", product);
        // Marks the order screen's source as "product".
        intent.putExtra("_intent_from_", "product");
        startActivity(intent);
    }

    public void onShare(View view) {
        toast("分享");
    }

    public void onCollected(View view) {
        toast("收藏");
    }


    public void getInfo() {
        WebParams webParams = WebParams.get("product", "getProductInfo").addParam("productId", String.valueOf(productId));
        // The DataHelper key contains the id, so each product gets its own key.
        new DataHelper("product.detail." + productId).setParams(webParams).getData(new NetDataHandler<Product>(Product.class) {
            @Override
            public void callback(String key, Resp resp) {
                product = (Product) resp.getData();
                initInfo();
            }
        });
    }

    private void initInfo() {
        Glide.with(this).load(NetUtil.getImg(product.getCover())).into(homeBanner);
        List<Affix> affixes = product.getAffixes();
        if (affixes != null && !affixes.isEmpty()) {
            // Index 0 fills the layout's own contentImage; each later affix gets a new ImageView
            // appended to container. A null affix is skipped but still uses up its index. For
            // example, with affixes [null, a, b], contentImage stays empty and a and b each get a
            // new view.
            for (int i = 0; i < affixes.size(); i++) {
                Affix affix = affixes.get(i);
                if (affix != null) {
                    if (i == 0) {
                        Glide.with(this).load(affix.getRealUrl()).into(contentImage);
                    } else {
                        ImageView iv = new ImageView(this);
                        // New views reuse contentImage's layout params, so they get the same size
                        // and margins. The cast requires contentImage to sit inside a
                        // LinearLayout.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentImage.getLayoutParams();
                        container.addView(iv, layoutParams);
                        Glide.with(this).load(affix.getRealUrl()).into(iv);
                    }
                }
            }
        }

        txtPrice.setText(Mc.getPrice(product.getPrice()));
        // The tbprice value is shown with the 原价 label, next to the current price.
        txtTbPrice.setText("原价 " + Mc.getPrice(product.getTbprice()));
        txtName.setText(product.getName());
        txtContent.setText(product.getIntro());
    }

}
