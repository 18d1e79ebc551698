/*
 * Reuses the add-product form to edit an existing product. initView reads the product id from the
 * intent, getData fetches that product from the server, and initData fills the inherited fields,
 * image slots and radio buttons. Images the user deletes are collected in delImageArray as delete
 * runs. The menu action then submits the form as an update and sends a separate request to remove
 * those images.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.view.View;

import cn.valsania.android.pet.helper.ProductStatus;
import cn.valsania.android.pet.helper.ProductType;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class EditProductActivity extends AddProductActivity {
    /**
     * Read from the intent in initView. It is -1 when the extra is missing, which makes the screen
     * close at once.
     */
    private Long productId;
    /**
     * Images removed during this edit. Only entries with a non-null id reach the server, in
     * delImages.
     */
    List<Affix> delImageArray = new ArrayList<Affix>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("编辑商品");
    }

    public void getData() {
        WebParams webParams = WebParams.get("product", "getProductInfo")
                .addParam("productId", productId);
        NetUtil.api(webParams, new NetDataHandler<Product>(Product.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // The fetched product replaces the current one, and the form is filled from it.
                product = (Product) resp.getData();
                initData();
            }
        });
    }

    @Override
    public void initView() {
        productId = getIntent().getLongExtra("productId", -1L);
        // Any id below 1, including the -1 default, counts as invalid. super.initView is skipped
        // in that case, so the form is never built before finishing.
        if (productId < 1) {
            toast("商品信息错误");
            finish();
        } else {
            super.initView();
            getData();
        }
    }

    @Override
    public void onMenuClick() {
        WebParams webParams = WebParams.get("product", "updateProduct")
                .addParam("productId", productId);
        // The update is submitted first, and the delete request is sent right after. The code does
        // not wait for the update's reply before sending it.
        submit(webParams);
        delImages();
    }

    private void delImages() {
        if (delImageArray != null && !delImageArray.isEmpty()) {
            // Sized to the whole list, but null affixes or ids are skipped, so it can end up
            // shorter. If it ends up empty, no request is sent.
            List<Object> imageIds = new ArrayList<Object>(delImageArray.size());
            for (Affix affix : delImageArray) {
                if (affix != null && affix.getId() != null) {
                    imageIds.add(affix.getId());
                }
            }
            if (!imageIds.isEmpty()) {
                WebParams webParams = WebParams.get("product", "delImages")
                        .addParam("productId", productId).addParam("imageIds", JSON.toJSONString(imageIds));
                NetUtil.api(webParams, NetDataHandler.def);
            }
        }
    }

    @Override
    protected void delete(int n) {
        // The affix at slot n is recorded before super.delete runs, so the recorded entry is the
        // one that was shown in that slot.
        delImageArray.add(imageArray.get(n));
        super.delete(n);
    }

    private void initData() {
        productName.setText(product.getName());
        productIntro.setText(product.getIntro());
        productPrice.setText(Mc.getPrice(product.getPrice()));
        productTbProice.setText(Mc.getPrice(product.getTbprice()));
        Glide.with(this).load(NetUtil.getImg(product.getCover())).into(coverImage);
        List<Affix> affixes = product.getAffixes();
        if (affixes != null) {
            // At most five images are loaded. Each one also reveals the next slot, so two images
            // make slots 0, 1 and 2 visible, and imageViews must hold at least six views.
            for (int i = 0; i < affixes.size() && i < 5; i++) {
                imageViews[i + 1].setVisibility(View.VISIBLE);
                imageViews[i].setVisibility(View.VISIBLE);
                delViews[i].setVisibility(View.VISIBLE);
                imageArray.put(i, affixes.get(i));

                Glide.with(this).load(affixes.get(i).getRealUrl()).into(imageViews[i]);
            }
        }
        String status = product.getStatus();
        // Any status other than online, including null, checks the offline button.
        if (ProductStatus.online.name().equals(status)) {
            onlineBtn.setChecked(true);
            offlineBtn.setChecked(false);
        } else {
            onlineBtn.setChecked(false);
            offlineBtn.setChecked(true);
        }
        // Enum valueOf throws for a null or unknown type name, so the server must send an exact
        // ProductType name.
        ProductType type = ProductType.valueOf(product.getType());
        if (type == ProductType.product) {
            goodsBtn.setChecked(true);
            serviceBtn.setChecked(false);
        } else {
            goodsBtn.setChecked(false);
            serviceBtn.setChecked(true);
        }
    }
}
