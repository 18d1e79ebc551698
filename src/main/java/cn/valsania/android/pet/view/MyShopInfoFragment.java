/*
 * Edits a shop's profile: the shop is loaded by id, its address, work time, service text, name and
 * up to three images fill the form, and a submit request writes the changes back. onCreateView
 * reads the shop id from the arguments before initView binds the views, and initView ends by
 * calling getData. The shop field stays null until the load callback, and submit refuses to run
 * until then. Images are picked in PictureSelector and the address in AreaSelectActivity, both
 * reported back through onActivityResult. Replaced or cleared images collect in delFileList until
 * the next submit.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.ui.AreaSelectActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyShopInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Image picks use req_img_start + slot + 1, that is 1001 to 1003 for slots 0 to 2, and
     * onActivityResult treats every code from 1000 up as an image pick. req_addr is 100, below
     * that range, so the two kinds of result cannot be confused.
     */
    int req_img_start = 1000;
    int req_addr = 100;

    /**
     * Stays null until getData's callback delivers a shop; submit checks this before sending
     * anything.
     */
    Shop shop;
    Long shopId;

    ImageEdit[] imageEdits;
    TextView txtShopName;
    EditText edtService;
    EditText edtWorkTime;
    TextView edtAddress;
    TextView txtZlxk;
    TextView txtYyzz;

    /**
     * Affixes replaced or cleared since the last submit. delImages skips null entries and entries
     * without an id, sends the remaining ids, then empties the list.
     */
    List<Affix> delFileList = new ArrayList<>();

    // The shop id is kept in the arguments, so a fragment the system recreates still has it.
    public MyShopInfoFragment() {
        // Always three image slots; every loop in this class assumes this length.
        imageEdits = new ImageEdit[3];
    }

    public MyShopInfoFragment(Long shopId) {
        this();
        this.shopId = shopId;
        Bundle args = new Bundle();
        // The key "shopId" must match the one onCreateView reads back.
        args.putSerializable("shopId", shopId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment has no arguments, so it must be created with a
        // shop id or restored by the system with its saved arguments.
        shopId = (Long) requireArguments().getSerializable("shopId");
        root = inflater.inflate(R.layout.fragment_myshop_info, container, false);

        // Runs after root is inflated, so the view lookups in initView have a layout to search.
        initView();

        return root;
    }

    public void getData() {
        WebParams webParams = WebParams.get("shop", "getShopInfo")
                .addParam("shopId", String.valueOf(shopId))
                .addParam("memberId", PetsApp.getInstance().getMemberId());

        // The DataHelper key contains the shop id, for example "shop.detail.42", so each shop gets
        // its own key.
        DataHelper dataHelper = new DataHelper("shop.detail." + shopId).setParams(webParams);
        dataHelper.getData(new NetDataHandler<Shop>(Shop.class) {
            @Override
            public void callback(String requestFlag, Resp<Shop> result) {
                shop = result.getData();
                // A null result leaves the form as it was, and shop stays null, so submit keeps
                // refusing.
                if (shop != null)
                    initData();
            }
        });
    }

    private void initData() {
        edtAddress.setText(shop.getAddress());
        edtWorkTime.setText(shop.getWorktime());
        edtService.setText(shop.getService());
        txtShopName.setText(shop.getShopName());

        List<Affix> affixes = shop.getAffixes();
        if (affixes != null) {
            // At most three affixes are shown, and each filled slot makes the next one visible so
            // another image can be added. With two affixes, i=0 fills slot 0 and shows slot 1, and
            // i=1 fills slot 1 and shows an empty slot 2.
            for (int i = 0; i < affixes.size() && i < 3; i++) {
                imageEdits[i].setAffix(affixes.get(i));
                if (i < 2) {
                    imageEdits[i + 1].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void initView() {
        imageEdits[0] = findViewById(R.id.shop_info_image0);
        imageEdits[1] = findViewById(R.id.shop_info_image1);
        imageEdits[2] = findViewById(R.id.shop_info_image2);
        txtShopName = findViewById(R.id.shop_info_name);
        edtService = findViewById(R.id.shop_info_service);
        edtWorkTime = findViewById(R.id.shop_info_time);

        edtAddress = findViewById(R.id.shop_info_address);
        txtZlxk = findViewById(R.id.shop_info_zlstatus);
        txtYyzz = findViewById(R.id.shop_info_zzstatus);

        findViewById(R.id.shop_info_submit).setOnClickListener(this::onClick);
        findViewById(R.id.shop_info_address).setOnClickListener(this::onClick);

        // Each slot gets its array position as its index; onClick takes the index back from the
        // clicked view's tag, so the two must agree.
        for (int i = 0; i < 3; i++) {
            imageEdits[i].setOnClickListener(this::onClick);
            imageEdits[i].setIndex(i);
        }

        // A load request is sent each time the view is created.
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked here; a cancelled pick is detected only by an empty or null
        // media list.
        if (requestCode >= req_img_start) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            if (medias != null && !medias.isEmpty()) {
                LocalMedia media = medias.get(0);
                String path = media.getPath();
                // uploadImages later builds a File from this url, so a content URI is replaced by
                // the picker's copied file path.
                if (path.startsWith("content:/")) {
                    path = media.getAndroidQToPath();
                }
                // image request codes are req_img_start + index + 1
                int index = requestCode - req_img_start - 1;

                // For example, request code 1002 gives index 1. The affix already in that slot is
                // queued so its server copy is deleted on the next submit.
                Affix affix = imageEdits[index].getAffix();
                if (affix != null) {
                    delFileList.add(affix);
                }
                // Marked as local so that uploadImages uploads it on the next submit.
                affix = new Affix();
                affix.setUrl(path);
                affix.setIsloc(true);

                imageEdits[index].setAffix(affix);
                if (index < 2) {
                    imageEdits[index + 1].setVisibility(View.VISIBLE);
                }
            } else {
                toast("取消选择");
            }
        } else if (requestCode == req_addr) {
            // No data means no area was chosen, and the address text stays as it was.
            if (data == null)
                return;
            Area addr = (Area) data.getSerializableExtra("_intent_data_");
            if (addr != null) {
                // Only the displayed text changes; submit reads the address from this view.
                edtAddress.setText(addr.getFullName());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag holds the slot index. For example, tag 0 opens the picker with
        // code 1001.
        if (view.getId() == R.id.image_img) {
            int index = (int) view.getTag();
            pickImage(req_img_start + index + 1);
        } else if (view.getId() == R.id.image_del) {
            int index = (int) view.getTag();
            delImage(index);
        } else if (view.getId() == R.id.shop_info_submit) {
            submit();
        } else if (view.getId() == R.id.shop_info_address) {
            startActivityForResult(new Intent(getContext(), AreaSelectActivity.class), req_addr);
        }
    }

    private void delImage(int index) {
        ImageEdit imageEdit = imageEdits[index];
        imageEdit.reset();
        // The slot is queued for deletion and only removed on the server at the next submit.
        delFileList.add(imageEdit.getAffix());
    }

    private void submit() {
        // Nothing to save until the shop has loaded.
        if (shop == null) {
            toast("店铺信息错误");
            return;
        }
        // Deletion, uploads and the text update are separate async requests fired one after
        // another without waiting. The "saved" toast only follows the updateInfo callback.
        delImages();
        uploadImages();

        String address = edtAddress.getText().toString();
        String worktime = edtWorkTime.getText().toString();
        String service = edtService.getText().toString();

        WebParams webParams = WebParams.get("shop", "updateInfo")
                .addParam("shopId", shopId)
                .addParam("memberId", shop.getMemberId());
        webParams.addParam("address", address).addParam("worktime", worktime).addParam("service", service);

        NetUtil.api(webParams, new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String requestFlag, Resp<String> result) {
                toast("资料已保存");
            }
        });
    }

    private void uploadImages() {
        for (int i = 0; i < imageEdits.length; i++) {
            ImageEdit imageEdit = imageEdits[i];
            Affix affix = imageEdit.getAffix();
            if (affix != null) {
                if (affix.isIsloc()) {
                    // Each local image is uploaded on its own request to the shop upload target
                    // for this shop id.
                    NetUtil.upload(WebParams.getUpload(ObjType.shop, shopId), new File(affix.getUrl()), new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String requestFlag, Resp<String> result) {
                            // Uploaded: a later submit does not send it again.
                            affix.setIsloc(false);
                        }
                    });
                }
            }
        }
    }

    private void delImages() {
        List<Long> idlist = new ArrayList<>(delFileList.size());
        for (int i = 0; i < delFileList.size(); i++) {
            Affix affix = delFileList.get(i);
            if (affix != null) {
                Long id = affix.getId();
                if (id != null)
                    idlist.add(id);
            }
        }
        // Sent once: a later submit does not delete them again.
        delFileList.clear();

        if (idlist.size() > 0) {
            // The ids go as one JSON array string, for example [5,9].
            String ids = JSON.toJSONString(idlist);
            WebParams webParams = WebParams.get("shop", "delShopImages")
                    .addParam("memberId", shop.getMemberId());
            webParams.addParam("imageIds", ids).addParam("shopId", shopId);
            // The shared default handler is used, so this response is not checked here.
            NetUtil.api(webParams, NetDataHandler.def);
        }
    }
}
