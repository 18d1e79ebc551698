/*
 * Lets a user compose and publish a post made of text, one of sixteen board checkboxes, an
 * optional product or donation link, a location, and up to six picked images or videos.
 * onMenuClick runs release, which checks the form and sends an addDynamic request. Only after the
 * server returns the Dynamic are its media files uploaded against that id. Images go through
 * NetUtil.upload, and videos go through TXUGCPublish followed by a video create request. Each
 * finished file calls checkRelease, which counts down reqIndex and closes the screen at zero.
 * imageFiles holds every picked path, images and videos alike, while videoFiles marks which of
 * them are videos.
 */
package cn.valsania.android.pet.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DynamicModuel;
import cn.valsania.android.pet.helper.ISys;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.helper.OnProductSelected;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.model.Dynamic;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.model.Video;
import cn.valsania.android.pet.upload.TXUGCPublish;
import cn.valsania.android.pet.upload.TXUGCPublishTypeDef.ITXVideoPublishListener;
import cn.valsania.android.pet.upload.TXUGCPublishTypeDef.TXPublishParam;
import cn.valsania.android.pet.upload.TXUGCPublishTypeDef.TXPublishResult;
import cn.valsania.android.pet.util.GlideEngine;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.VideoUtils;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.ProductSelectFragment;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ReleaseDynamicActivity extends BaseActivity implements OnProductSelected, CompoundButton.OnCheckedChangeListener {

    EditText dynamicContent;
    TextView linkProduct;
    Location location;
    EditText donateEdt;
    TextView addressTxt;
    View selectProduct;
    RecyclerView medioView;
    final int moneySize = 5;
    /**
     * Maps keys 0 to 5 to picked file paths, video paths included. The adapter and the delete
     * handler address it by index through valueAt and removeAt, so after a deletion an index no
     * longer equals its key.
     */
    final SparseArray<String> imageFiles;
    /**
     * Holds the subset of imageFiles paths that are videos. uploadImage uses it to send those
     * paths to the video publisher instead of the plain upload, and a delete removes the path from
     * it by value.
     */
    List<String> videoFiles;
    private CheckBox linkDonateBox;
    private CheckBox linkProductBox;
    private View pLink;
    private View dLink;

    private Product product;
    private Dynamic dynamic;
    private Area releaseArea;
    /**
     * Becomes true once the user picks a location, and from then on onResume stops replacing
     * releaseArea with the app's current area.
     */
    private boolean areaPicked;

    /**
     * Base request code for the media picker. pickImage adds the tapped tile's position to it, so
     * onActivityResult treats any code of 1000 or more as a media result.
     */
    private int intent_reqcode_sltfile = 1000;
    /**
     * Is null until a board is checked. After that it is donate for the lyjz board and product for
     * every other board, and release sends only the link fields of this type.
     */
    private ObjType linkType;

    /**
     * Read once in onCreate and handed to every video publish in txvUpload.
     */
    private String mSignature;

    /**
     * Index i ties together modelIds[i], modelBox[i] and moduels[i], and each box stores i as its
     * tag so the enum name can be found again. The setup loop runs over all sixteen ids, so
     * DynamicModuel needs at least sixteen values or onCreate throws.
     */
    private int[] modelIds = new int[]{R.id.release_model0, R.id.release_model1, R.id.release_model2,
            R.id.release_model3, R.id.release_model4, R.id.release_model5,
            R.id.release_model6, R.id.release_model7, R.id.release_model8, R.id.release_model9,
            R.id.release_model10, R.id.release_model11, R.id.release_model12, R.id.release_model13,
            R.id.release_model14, R.id.release_model15};

    private CheckBox[] modelBox = new CheckBox[16];
    DynamicModuel[] moduels = DynamicModuel.values();

    /**
     * The board box checked last. release refuses to submit while this is null.
     */
    private CheckBox selectModel;

    public ReleaseDynamicActivity() {
        imageFiles = new SparseArray<>();
        videoFiles = new ArrayList<>();
    }

    private ImageAdapter imageAdapter;
    private Boolean isVedio = null;//是否已选视频，为空时图片视频都可选
    /**
     * True from the moment release passes its first checks until the addDynamic reply or error
     * arrives, so a second tap in between only shows a toast.
     */
    private boolean isrelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSignature = PetsApp.getInstance().getUploadSign();
        int flags = getIntent().getFlags();
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes
        // before any view is set up.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        releaseArea = PetsApp.getInstance().getCurrentArea();
        setContentView(R.layout.activity_release_dynamic);
        initTitleBar();
        titleBar.setTitle("动态").isShowMenu(true).setMenuName("发布").setTitleListener(this);
        dynamicContent = findViewById(R.id.release_dynamic_content);
        linkProduct = findViewById(R.id.release_dynamic_product);
        linkProduct.setOnClickListener(this);
        pLink = findViewById(R.id.release_dynamic_plink);
        dLink = findViewById(R.id.release_dynamic_dlink);
        donateEdt = findViewById(R.id.release_dynamic_donate);
        linkDonateBox = findViewById(R.id.release_dynamic_chk_donate);
        linkProductBox = findViewById(R.id.release_dynamic_chk_product);
        linkDonateBox.setOnCheckedChangeListener(this::onCheckedChanged);
        linkProductBox.setOnCheckedChangeListener(this::onCheckedChanged);
        addressTxt = findViewById(R.id.release_dynamic_location);
        addressTxt.setOnClickListener(this::onClick);
        selectProduct = findViewById(R.id.release_select_product);
        medioView = findViewById(R.id.release_dynamic_medio);
        medioView.setNestedScrollingEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        medioView.setLayoutManager(linearLayoutManager);
        medioView.setAdapter(imageAdapter = new ImageAdapter());
        // Each box shows the title of the enum value at its index and starts unchecked. Its index
        // tag is what onCheckedChanged and release read back.
        for (int i = 0; i < modelIds.length; i++) {
            modelBox[i] = findViewById(modelIds[i]);
            modelBox[i].setText(moduels[i].getTitle());
            modelBox[i].setChecked(false);
            modelBox[i].setOnCheckedChangeListener(this::onCheckedChanged);
            modelBox[i].setTag(i);
        }

        titleBar.setTitle("动态").isShowMenu(true).setMenuName("发布").setTitleListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, // 宽度
                LinearLayout.LayoutParams.WRAP_CONTENT // 高度
        ); // 外边距
        layoutParams.setMargins(10, 5, 10, 5);

        donateEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty amount checks the donation box. That in turn unchecks the product
                // box and drops a chosen product.
                if (!TextUtils.isEmpty(editable)) {
                    linkDonateBox.setChecked(true);
                }

                String temp = donateEdt.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    int pos = temp.indexOf(".");
                    int len = temp.length();
                    // Calling setText here runs this watcher again, and the trimmed text then
                    // passes both checks. For example, "123456789" becomes "12345678". "12.345"
                    // has its dot at 2 and length 6, and since 6 - 2 = 4 > 3 it becomes "12.34".
                    if (len > 8) {
                        toast("不能超过8位数");
                        donateEdt.setText(temp.substring(0, 8));
                        donateEdt.setSelection(8);
                    } else if (pos != -1 && (len - pos) > 3) {
                        donateEdt.setText(temp.substring(0, pos + 3));
                        donateEdt.setSelection(pos + 3);
                        toast("只能保留两位小数");
                    }

                }
            }
        });
        // Shows the app area's address as is. setAddress in onResume then rewrites it with "中国"
        // removed.
        addressTxt.setText(releaseArea.getAddress());
    }

    @Override
    public void onSelected(Product product) {
        // A null product is ignored. Otherwise the product is kept, the picker panel is hidden,
        // and the product box is checked, which also unchecks the donation box and clears its
        // amount.
        if (product != null) {
            this.product = product;
            hideProduct();
            linkProductBox.setChecked(true);
            linkProduct.setText(product.getName());
        }


    }

    /**
     * Serves the two link boxes and all sixteen board boxes. Checking one link box unchecks the
     * other, and that box's unchecked branch clears its donation text or product, so at most one
     * link value is kept.
     */
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        if (checked) {
            if (view.getId() == R.id.release_dynamic_chk_donate) {
                linkDonateBox.setBackground(getResources().getDrawable(R.drawable.release_link));
                linkProductBox.setChecked(false);
            } else if (view.getId() == R.id.release_dynamic_chk_product) {
                linkProductBox.setBackground(getResources().getDrawable(R.drawable.release_link));
                linkDonateBox.setChecked(false);
            } else {
                // Makes the boards a single choice: every box is unchecked, then the tapped one is
                // checked again. Board boxes that arrive unchecked fall through the else branch
                // and change nothing.
                for (int i = 0; i < modelBox.length; i++) {
                    modelBox[i].setChecked(false);
                }
                view.setChecked(true);
                int postion = (Integer) view.getTag();
                // The lyjz board shows the donation link and its tips, and every other board shows
                // the product link. linkType is set to match, so release sends the right link
                // fields.
                if (moduels[postion] == DynamicModuel.lyjz) {
                    dLink.setVisibility(View.VISIBLE);
                    pLink.setVisibility(View.GONE);
                    linkType = ObjType.donate;
                    findViewById(R.id.release_dynamic_dlink_tips).setVisibility(View.VISIBLE);
                } else {
                    linkType = ObjType.product;
                    pLink.setVisibility(View.VISIBLE);
                    findViewById(R.id.release_dynamic_dlink_tips).setVisibility(View.GONE);
                    dLink.setVisibility(View.GONE);
                }
                selectModel = (CheckBox) view;

            }

        } else {
            if (view.getId() == R.id.release_dynamic_chk_donate) {
                linkDonateBox.setBackground(null);
                donateEdt.setText("");
            } else if (view.getId() == R.id.release_dynamic_chk_product) {
                linkProductBox.setBackground(null);
                product = null;
                linkProduct.setText("");
            }
        }

    }

    /**
     * Does nothing when there is no area or its address is empty. Otherwise it shows the address
     * with "中国" removed.
     */
    private void setAddress() {
        if (releaseArea != null) {
            if (!TextUtils.isEmpty(releaseArea.getAddress())) {
                addressTxt.setText(releaseArea.getAddress().replace("中国", ""));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // intent_req_address_select is the location picker started from the address view.
        if (requestCode == ISys.intent_req_address_select) {
            if (data != null) {
                // The picked Area comes in the "_intent_data_" extra. Setting areaPicked keeps
                // onResume from overwriting it.
                releaseArea = (Area) data.getSerializableExtra("_intent_data_");
                areaPicked = true;
                setAddress();
            }
        } else if (requestCode >= intent_reqcode_sltfile && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && !selectList.isEmpty()) {
                for (int i = 0; i < selectList.size(); i++) {
                    LocalMedia media = selectList.get(i);
                    String mimeType = media.getMimeType();
                    String path = media.getPath();
                    // Paths given as content URIs are swapped for the file path the picker
                    // provides through getAndroidQToPath.
                    if (path.startsWith("content:/")){
                        path = media.getAndroidQToPath();
                    }
                    // A video path is also recorded in videoFiles. After the loop, isVedio
                    // reflects only the last item of the batch.
                    if (PictureMimeType.isHasVideo(mimeType)) {
                        isVedio = true;
                        videoFiles.add(path);
                    } else {
                        isVedio = false;
                    }
                    // Each path goes under the lowest free key from 0 to 5. With keys 0 and 2
                    // taken it lands on key 1, and when all six are taken it is not stored in
                    // imageFiles.
                    for (int j = 0; j < 6; j++) {
                        if (imageFiles.get(j) == null) {
                            imageFiles.put(j, path);
                            break;
                        }

                    }
                }
                onFileSelected();
            } else {
                // An empty or missing selection only shows a cancel toast and leaves the lists
                // unchanged.
                toast("取消选择");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The area is re-read from the app on every resume until the user picks a location; a
        // picked one stays.
        if (!areaPicked) releaseArea = PetsApp.getInstance().getCurrentArea();
        setAddress();
    }

    private void onFileSelected() {
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.release_dynamic_product) {
            showProducts();
        } else if (view.getId() == R.id.item_img_delete) {
            // The tag is the adapter position, which is an index into imageFiles rather than a
            // key. Removing the path from videoFiles does nothing when the path is an image.
            int pos = (Integer) view.getTag();
            videoFiles.remove(imageFiles.valueAt(pos));
            imageFiles.removeAt(pos);
            imageAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.release_dynamic_location) {
            Intent intent = new Intent(this, AreaSelectActivity.class);
            startActivityForResult(intent, ISys.intent_req_address_select);
        } else if (view.getId() == R.id.item_img) {
            int pos = (Integer) view.getTag();
            pickImage(intent_reqcode_sltfile + pos);
        }

    }

    @Override
    public void pickImage(int requestCode) {
        try {
            // Without write-storage permission this only asks for it and returns, so the user must
            // tap again once it is granted.
            int per = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (per != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            } else {
                PictureSelector pictureSelector = PictureSelector.create(this);
                // With isVedio null the gallery offers every media type. Once a pick has set it,
                // the filter is chosen from its value.
                PictureSelectionModel model = isVedio == null ? pictureSelector.openGallery(PictureMimeType.ofAll()) :
                        isVedio ? pictureSelector.openGallery(PictureMimeType.ofImage()) :
                                pictureSelector.openGallery(PictureMimeType.ofVideo());
                model.imageEngine(GlideEngine.createGlideEngine())
                        .isPageStrategy(true, 30, true)
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(6)// 最大图片选择数量
                        .isPreviewVideo(true)
                        .isPreviewEggs(true)
                        .isPreviewImage(true)
                        .isCamera(true)
                        .forResult(requestCode);
            }
        } catch (Exception e) {
            // Any picker failure is only printed, and nothing else changes.
            e.printStackTrace();
        }

    }

    @Override
    public void onMenuClick() {
        release();
    }

    /**
     * The checks run in order and each one returns with a toast. dynamic is set once the post is
     * created, so a later tap is refused even while uploads are still running.
     */
    public void release() {
        if (isrelease) {
            toast("正在提交...");
            return;
        }
        if (dynamic != null) {
            toast("内容已发布，不能重复提交");
            return;
        }
        if (selectModel == null) {
            toast("请选择发布板块");
            return;
        }
        if (releaseArea == null) {
            toast("请选择发布地址");
            return;
        }
        String content = dynamicContent.getText().toString();
        Integer tag = (Integer) selectModel.getTag();
        String model = moduels[tag].name();
        // The flag is raised before the length check, which is why that check has to lower it
        // again.
        isrelease = true;
        // Content of 1000 characters or more is rejected: 999 passes and 1000 fails.
        if (!TextUtils.isEmpty(content) && content.length() >= 1000) {
            isrelease = false;
            toast("动态内容不能超过1000个字符");
            return;
        }
        // Emoji are stripped only after the length check, so they still count toward the
        // 1000-character limit.
        content = Mc.filterEmoji(content, "");

        WebParams params = WebParams.get("dynamic", "addDynamic")
                .addParam("memberId", getMemberId());
        params
                .addParam("content", content)
                .addParam("model", model)
                .addParam("address", releaseArea.getAddress())
                .addParam("areaCode", releaseArea.getCodeCity())
                .addParam("latlng", releaseArea.getLatLng().toString());
        // Link fields go out only when a link of the board's type has a value. A product board
        // without a chosen product, or a donation board with an empty amount, posts with no link.
        if (linkType == ObjType.product) {
            if (product != null) {
                params.addParam("linkType", linkType.name());
                params.addParam("linkId", product.getId());
            }
        } else if (linkType == ObjType.donate) {
            if (!TextUtils.isEmpty(donateEdt.getText())) {
                params.addParam("linkType", linkType.name());
                params.addParam("donate", donateEdt.getText().toString());
            }
        }
        showLoading("正在提交动态内容");
        // On success the flag is cleared, the returned Dynamic is kept and uploads start, while
        // the loading view stays up until checkRelease or an error hides it. On error dynamic
        // stays null, so the user can submit again.
        NetUtil.api(params, new NetDataHandler<Dynamic>(Dynamic.class) {
            @Override
            public void callback(String errCode, Resp<Dynamic> resp) {
                isrelease = false;
                dynamic = resp.getData();
                uploadImage(dynamic);
            }

            @Override
            public void onErr(String errCode, String errMsg) {
                super.onErr(errCode, errMsg);
                isrelease = false;
                hideLoading();
            }
        });
    }

    private void uploadImage(Dynamic dynamic) {
        // reqIndex starts at the number of all picked files. With none, checkRelease brings it to
        // -1 and the screen closes at once. For example, three images and one video give 4, and
        // three upload callbacks plus one createVideo callback bring it to 0.
        reqIndex = imageFiles.size();
        if (reqIndex == 0) {
            checkRelease();
        } else {
            setLoadingMsg("正在上传图片/视频文件...");
            WebParams params = WebParams.get("common", "upload");
            params.addParam("memberId", PetsApp.getInstance().getMemberId());
            params.addParam("type", ObjType.dynamic.name());
            params.addParam("linkId", dynamic.getId()).addParam("model", dynamic.getModel());
            params.addParam("area", PetsApp.getInstance().getCity());
            // All image uploads share one params object carrying the dynamic's id, model and city,
            // with one request per non-video path.
            if (imageFiles != null && imageFiles.size() > 0) {
                for (int i = 0; i < imageFiles.size(); i++) {
                    String file = imageFiles.valueAt(i);
                    if (videoFiles == null || !videoFiles.contains(file)) {//非视频文件
                        NetUtil.upload(params, new File(file), new NetDataHandler<String>(String.class) {
                            @Override
                            public void callback(String errCode, Resp<String> resp) {
                                checkRelease();
                            }
                        });
                    }
                }
            }
            if (videoFiles != null && !videoFiles.isEmpty()) {
                for (int i = 0; i < videoFiles.size(); i++) {
                    String video = videoFiles.get(i);
                    VideoUtils videoUtils = VideoUtils.getInstance();
                    // A thumbnail of each video is saved under the video's base file name and used
                    // as the cover for its publish.
                    String cover = videoUtils.saveBitmap(videoUtils.getVideoThumbnail(video, 2), FilenameUtils.getBaseName(video));
                    txvUpload(new ITXVideoPublishListener() {
                        @Override
                        public void onPublishProgress(long uploadBytes, long totalBytes) {
                            // Shows the percentage with two decimals. For example, 512 of 2048
                            // bytes gives "25.00%".
                            setLoadingMsg(String.format("正在上传图片/视频文件(%.2f%%)",(float)uploadBytes*100/(float)totalBytes));
                        }

                        @Override
                        public void onPublishComplete(TXPublishResult result) {
                            // Only a zero return code goes on to register the video; other codes
                            // show the error and hide the loading view, as a failed register does.
                            if (result.retCode == 0) {
                                createVideo(dynamic, result);
                            } else {
                                toast("视频上传失败，错误码：" + result.retCode);
                                hideLoading();
                            }
                        }
                    }, video, cover);
                }
            }

        }
    }

    /**
     * Registers the uploaded video with the URL, cover URL and video id from the publish result,
     * plus the dynamic's id, model and content. Success counts one file through checkRelease. An
     * error only hides the loading view without decrementing, so the screen stays open.
     */
    private void createVideo(Dynamic dynamic, TXPublishResult result) {
        WebParams params = WebParams.get("video", "create");
        params.addParam("dynamicId", dynamic.getId()).addParam("memberId", PetsApp.getInstance().getMemberId());
        params.addParam("url", result.videoURL).addParam("model", dynamic.getModel()).addParam("cover", result.coverURL);
        params.addParam("videoId", result.videoId).addParam("content", dynamic.getContent());
        NetUtil.api(params, new NetDataHandler<Video>(Video.class) {
            @Override
            public void callback(String errCode, Resp<Video> resp) {
                checkRelease();
            }

            @Override
            public void onErr(String errCode, String errMsg) {
                super.onErr(errCode, errMsg);
                hideLoading();
            }
        });
    }

    /**
     * Number of file uploads still outstanding. It is set in uploadImage and decremented by
     * checkRelease.
     */
    int reqIndex;

    /**
     * Each finished file calls this once. When the count reaches zero or below, the loading view
     * is hidden, a published toast is shown, and the activity finishes.
     */
    private void checkRelease() {
        reqIndex--;
        if (reqIndex <= 0) {
            hideLoading();
            toast("已发布");
            finish();
        }
    }

    /**
     * Binds one tile of the horizontal media strip. Position equal to imageFiles.size() is the add
     * tile.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;
        int postion;
        String item;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_img);
            deleteView = itemView.findViewById(R.id.item_img_delete);
        }

        public void init(int position) {
            postion = position;
            deleteView.setTag(position);
            imageView.setTag(position);
            // With two files, positions 0 and 1 show those paths with a delete button, and
            // position 2 shows the add picture without one.
            if (position == imageFiles.size()) {
                Glide.with(ReleaseDynamicActivity.this).
                        load(getResources().getDrawable(R.drawable.image_add2)).into(imageView);
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
                item = imageFiles.valueAt(position);
                Glide.with(ReleaseDynamicActivity.this).load(item).into(imageView);
            }
            // Both views carry the position as their tag, so the activity's onClick can find the
            // file index.
            imageView.setOnClickListener(ReleaseDynamicActivity.this::onClick);
            deleteView.setOnClickListener(ReleaseDynamicActivity.this::onClick);

        }
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_release_img_item, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            holder.init(position);
        }


        @Override
        public int getItemCount() {
            // Adds one slot for the add tile until six files are held. 0 files give 1 tile, 5 give
            // 6, and 6 give 6 with no add tile.
            int size = imageFiles.size();
            if (size < 6) {
                size++;
            } else {
                size = 6;
            }
            return size;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public void showProducts() {
        // Only members with a shop id can link a product, and others get a toast.
        Long shopId = PetsApp.getInstance().getMember(this).getShopId();
        if (shopId == null) {
            toast("你还不是店主，无法关联商品");
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The picker fragment is added once under the tag "release_link_product". Later calls only
        // make its container visible again, and onSelected hides it.
        if (fragmentManager.findFragmentByTag("release_link_product") == null) {
            ProductSelectFragment fragment = new ProductSelectFragment(shopId, this);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.release_select_product, fragment, "release_link_product");
            transaction.commit();

        }
        selectProduct.setVisibility(View.VISIBLE);
    }

    public void hideProduct() {
        selectProduct.setVisibility(View.GONE);
    }

    public void showEditor() {

    }

    //TX 视频发布SDK
    public void txvUpload(ITXVideoPublishListener listener, String videoPath, String coverPath) {
        // Each call builds its own publisher with the given listener and the signature read in
        // onCreate.
        TXUGCPublish mVideoPublish = new TXUGCPublish(getApplicationContext(), "cn.valsania.pets.v1");
        mVideoPublish.setListener(listener); //设置发布视频的监听器

        TXPublishParam param = new TXPublishParam();
        param.signature = mSignature;
        param.videoPath = videoPath;       //视频地址
        param.coverPath = coverPath;             //视频封面图片地址

        int result = mVideoPublish.publishVideo(param);
        // A nonzero return from publishVideo only shows its code in a toast.
        if (result != 0) {
            //发布失败，可以从错误码中查看具体的失败原因
            toast("发布失败，错误码：" + result);
        }
    }
}
