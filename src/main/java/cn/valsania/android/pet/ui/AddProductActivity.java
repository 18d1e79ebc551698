/*
 * Product form that saves in stages. The `upload` counter tracks every request still waiting:
 * submit adds one for the form, and uploadImages adds one for the cover and one for each local
 * image. Each answer, success or failure, goes through onSubmited, which counts down and closes
 * the screen with result code 1 at zero. isSubmit blocks a second submit while any request is
 * open. Because submit takes its WebParams from the caller, onMenuClick picks the endpoint, and
 * the protected members let the same flow run elsewhere.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.helper.ProductStatus;
import cn.valsania.android.pet.helper.ProductType;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * 添加商品: name, intro, price, cover, up to 6 images, online/offline and goods/service. The
 * title-bar menu submits; the form goes first, then the cover and the new images are uploaded under
 * the returned product id, and the product is handed back in `_intent_data_`.
 */
public class AddProductActivity extends BaseActivity {
    /**
     * Slot images use req_img plus the slot index, 3000 to 3005; for example, tapping slot 2
     * requests code 3002, and onActivityResult turns that back into 2.
     */
    int req_cover = 2000, req_img = 3000;

    /**
     * Index-aligned with delIds, imageViews and delViews: index i is one image slot and its delete
     * button.
     */
    int[] imageIds = {R.id.add_product_image0, R.id.add_product_image1, R.id.add_product_image2,
            R.id.add_product_image3, R.id.add_product_image4, R.id.add_product_image5};
    int[] delIds = {R.id.add_product_del0, R.id.add_product_del1, R.id.add_product_del2,
            R.id.add_product_del3, R.id.add_product_del4, R.id.add_product_del5};

    protected Product product;
    protected Long shopId;

    EditText productName, productIntro, productPrice, productTbProice;
    ImageView coverImage;
    /**
     * Length 6 matches the six ids above.
     */
    ImageView[] imageViews = new ImageView[6];
    ImageView[] delViews = new ImageView[6];
    RadioButton onlineBtn, offlineBtn, goodsBtn, serviceBtn;

    /**
     * Slot index -> image; picked images are local affixes (isloc) that still need uploading.
     */
    final SparseArray<Affix> imageArray = new SparseArray<>();
    /**
     * Local path of a newly picked cover; it is cleared after a successful upload so a later save
     * does not send it again.
     */
    String coverPath;

    /**
     * True from the moment the form is sent until the counter reaches zero or the form request
     * fails.
     */
    boolean isSubmit = false;
    /**
     * Number of requests that have not answered yet.
     */
    int upload = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        initTitleBar().setTitle("添加商品").isShowMenu(true).setMenuName("提交")
                .setTitleListener(this);
        // getLongExtra returns -1 when the extra is missing, and that value is then sent as the
        // shopId.
        shopId = getIntent().getLongExtra("_intent_data_", -1L);
        initView();
    }

    public void initView() {
        productName = findViewById(R.id.add_product_name);
        productIntro = findViewById(R.id.add_product_intro);
        productPrice = findViewById(R.id.add_product_price);
        productTbProice = findViewById(R.id.add_product_tbprice);
        coverImage = findViewById(R.id.add_product_cover);
        onlineBtn = findViewById(R.id.add_product_online);
        offlineBtn = findViewById(R.id.add_product_offline);
        goodsBtn = findViewById(R.id.add_product_goods);
        serviceBtn = findViewById(R.id.add_product_service);

        coverImage.setOnClickListener(this);
        for (int i = 0; i < imageIds.length; i++) {
            imageViews[i] = findViewById(imageIds[i]);
            delViews[i] = findViewById(delIds[i]);
            imageViews[i].setOnClickListener(this);
            delViews[i].setOnClickListener(this);
            // only the first slot shows at start; each filled slot reveals the next
            imageViews[i].setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            delViews[i].setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuClick() {
        WebParams webParams = WebParams.get("product", "addProduct")
                .addParam("shopId", shopId);
        submit(webParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == coverImage) {
            pickImage(req_cover);
            return;
        }
        // Each slot is checked against both its image and its delete button; the first match
        // handles the click.
        for (int i = 0; i < imageViews.length; i++) {
            if (v == imageViews[i]) {
                // The request code carries the slot index back to onActivityResult.
                pickImage(req_img + i, true);
                return;
            }
            if (v == delViews[i]) {
                delete(i);
                return;
            }
        }
    }

    /**
     * Empties slot n; the slot stays visible with the add placeholder.
     */
    protected void delete(int n) {
        // Removing the entry also removes any local image still waiting to upload from that slot.
        imageArray.remove(n);
        imageViews[n].setImageDrawable(getResources().getDrawable(R.drawable.image_add2));
        delViews[n].setVisibility(View.GONE);
    }

    protected void submit(WebParams params) {
        // Stops a second tap from sending the form twice while requests are still pending.
        if (isSubmit) {
            toast("正在提交，请稍候");
            return;
        }
        String name = productName.getText().toString();
        String intro = productIntro.getText().toString();
        String price = productPrice.getText().toString();
        String tbprice = productTbProice.getText().toString();
        // Name and price are required; intro and original price may be empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(price)) {
            toast("请将商品信息填写完整");
            return;
        }
        // a new product needs a cover; an edited one keeps its own
        if (product == null && coverPath == null) {
            toast("请设置商品封面");
            return;
        }
        float p, tp;
        try {
            // the edit screen fills the prices in with the currency sign (Mc.getPrice)
            p = Float.parseFloat(price.replaceAll("[^0-9.]", ""));
            // A missing original price falls back to the price; for example "¥12.50" becomes 12.5
            // for both. Input with no digits, such as "¥", becomes "" and parseFloat("") throws,
            // which shows the format toast.
            tp = TextUtils.isEmpty(tbprice) ? p : Float.parseFloat(tbprice.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            toast("价格格式错误");
            return;
        }

        params.addParam("memberId", getMemberId());
        params.addParam("name", name).addParam("intro", intro);
        params.addParam("price", p).addParam("tbprice", tp);
        // If neither radio button is checked, the product is saved as offline.
        params.addParam("status", onlineBtn.isChecked() ? ProductStatus.online.name() : ProductStatus.offline.name());
        // Likewise, service is used unless goods is checked.
        params.addParam("type", goodsBtn.isChecked() ? ProductType.product.name() : ProductType.service.name());

        // The flag and the counter are set before the request, so the form itself counts as one
        // pending answer.
        isSubmit = true;
        showLoading("正在提交商品");
        upload++;
        NetUtil.api(params, new NetDataHandler<Product>(Product.class) {
            @Override
            public void callback(String key, Resp resp) {
                // A null data field keeps the product already held.
                Product p = (Product) resp.getData();
                if (p != null) {
                    product = p;
                }
                // uploadImages runs before onSubmited so the upload counts are added before the
                // form's own count is removed; with the other order, a form-only count of 1 would
                // hit zero and close the screen while uploads were still running. Example: a cover
                // and two images take upload from 1 to 4, this onSubmited brings it to 3, and the
                // three uploads bring it to 0.
                uploadImages(product.getId());
                onSubmited();
            }

            @Override
            public void onErr(String key, String err) {
                super.onErr(key, err);
                // Undoes the form's count and unlocks the form so the user can submit again.
                upload--;
                isSubmit = false;
                hideLoading();
            }
        });
    }

    /**
     * Uploads the new cover into the product's cover field and each picked image as an affix.
     */
    private void uploadImages(Long productId) {
        // Changes the message of the dialog opened in submit.
        setLoadingMsg("正在上传图片");
        if (coverPath != null) {
            upload++;
            NetUtil.upload(WebParams.getUpload(ObjType.product, productId).setAffix(false).setFiled("cover"),
                    new File(coverPath), new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String key, Resp resp) {
                            // Stores the server's cover URL in the product that is handed back.
                            product.setCover((String) resp.getData());
                            coverPath = null;
                            onSubmited();
                        }

                        @Override
                        public void onErr(String key, String err) {
                            super.onErr(key, err);
                            // A failed upload still counts as answered, so the screen closes
                            // without that image.
                            onSubmited();
                        }
                    });
        }
        for (int i = 0; i < imageArray.size(); i++) {
            Affix affix = imageArray.valueAt(i);
            // Images already on the server are skipped; only local picks are uploaded.
            if (affix == null || !affix.isIsloc())
                continue;
            upload++;
            NetUtil.upload(WebParams.getUpload(ObjType.product, productId).setAffix(true),
                    new File(affix.getUrl()), new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String key, Resp resp) {
                            // Switching the affix to remote means a later pass will not upload it
                            // again.
                            affix.setIsloc(false);
                            affix.setUrl((String) resp.getData());
                            onSubmited();
                        }

                        @Override
                        public void onErr(String key, String err) {
                            super.onErr(key, err);
                            onSubmited();
                        }
                    });
        }
    }

    /**
     * Closes the screen when the form and every upload have answered.
     */
    private void onSubmited() {
        // Pre-decrement, so the block runs only on the answer that brings the count to zero.
        if (--upload == 0) {
            isSubmit = false;
            hideLoading();
            toast("商品已保存");
            Intent intent = new Intent();
            intent.putExtra("_intent_data_", product);
            // The caller reads the saved product from "_intent_data_" under result code 1.
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without choosing returns no data and leaves the form unchanged.
        if (data == null)
            return;
        if (requestCode == req_cover) {
            // The callback stores the picked path for the next save.
            onGetCover(coverImage, data, path -> coverPath = path);
        } else if (requestCode >= req_img && requestCode < req_img + imageViews.length) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (list == null || list.isEmpty())
                return;
            // the tapped slot gets the first image, the others go into the next free slots
            int n = requestCode - req_img;
            for (LocalMedia media : list) {
                String path = media.getPath();
                // The upload later builds a File from the affix url, so a content:/ URI is swapped
                // for the path the library copied it to.
                if (path.startsWith("content:/")) {
                    path = media.getAndroidQToPath();
                }
                // A filled slot is cleared first, so a new pick replaces the old image.
                if (imageArray.get(n) != null) {
                    delete(n);
                }
                Affix affix = new Affix();
                affix.setUrl(path);
                affix.setIsloc(true);
                imageArray.put(n, affix);
                Glide.with(this).load(path).into(imageViews[n]);
                imageViews[n].setVisibility(View.VISIBLE);
                delViews[n].setVisibility(View.VISIBLE);
                // Shows the next slot so that another image can be added after this one.
                if (n + 1 < imageViews.length) {
                    imageViews[n + 1].setVisibility(View.VISIBLE);
                }
                // Moves on to the next empty slot after n. For example, tapping slot 1 while slot
                // 2 is filled and picking three images fills slots 1, 3 and 4. When no slot is
                // free, the remaining picks are dropped.
                n = nextFree(n);
                if (n < 0)
                    break;
            }
        }
    }

    /**
     * Searches only after from, so an empty slot before it is never reused here; returns -1 when
     * every later slot is filled.
     */
    private int nextFree(int from) {
        for (int i = from + 1; i < imageViews.length; i++) {
            if (imageArray.get(i) == null)
                return i;
        }
        return -1;
    }
}
