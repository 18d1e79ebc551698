/*
 * Collects a new pet's details on one screen, posts them to the pet service, then uploads a cover
 * and up to nine photos before closing. Breed and status are chosen in picker fragments swapped
 * into one shared container, and setBreed and setStatus store and display the chosen values.
 * Picked photos are kept in imagePathMap by grid slot and shown in a three-by-three grid whose
 * rows open as slots fill. Submitting runs updateInfo, whose server callback stores the pet and
 * calls uploadCover. The upload counter then tracks pending uploads until onSubmited closes the
 * activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.PetBreedFragment;
import cn.valsania.android.pet.view.PetStatusFragment;
import cn.valsania.android.pet.view.TitleBar;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Views are looked up once in init and cached in fields, so onClick and onActivityResult can reach
 * them by slot index.
 */
public class AddPetActivity extends BaseActivity {

    ImageView coverImage;
    EditText nicknameEdt, birthEdt, idcodeEdt;
    TextView breedEdt, statsTxt;
    RadioButton sexG, sexM;
    /**
     * coverPath is the local cover file set from onActivityResult and must exist before
     * submitting; coverUrl holds the cover upload's reply. updateInfo reads breed and status from
     * the text views, not from these fields.
     */
    String coverPath, breed, status, coverUrl;

    View row0, row1, row2;
    /**
     * Request codes for the image picker. The cover uses 10000 and grid slot k uses 30000 + k, so
     * onActivityResult treats any code from 30000 up as a grid pick.
     */
    int req_img = 30000, req_cover = 10000;
    /**
     * Slot k's tile and its delete icon are paired by index across these two arrays, in grid order
     * with three per row.
     */
    int[] imageIds = {R.id.shop_info_image0, R.id.shop_info_image1, R.id.shop_info_image2,
            R.id.shop_info_image3, R.id.shop_info_image4, R.id.shop_info_image5,
            R.id.shop_info_image6, R.id.shop_info_image7, R.id.shop_info_image8};
    int[] delIds = {R.id.shop_info_del_image0, R.id.shop_info_del_image1, R.id.shop_info_del_image2,
            R.id.shop_info_del_image3, R.id.shop_info_del_image4, R.id.shop_info_del_image5,
            R.id.shop_info_del_image6, R.id.shop_info_del_image7, R.id.shop_info_del_image8};
    ImageView[] imageViews = new ImageView[9];
    ImageView[] delViews = new ImageView[9];
    /**
     * Maps a slot index 0 to 8 to the local path of the photo in that slot; a missing key means
     * the slot is free. Its size decides which add tile and which rows are shown.
     */
    final SparseArray<String> imagePathMap = new SparseArray<>();

    /**
     * The picker fragment now shown in addpet_container, so the next selection or hideFragment can
     * hide it.
     */
    Fragment currentFragment;
    /**
     * Count of uploads started whose callbacks have not yet returned; onSubmited closes the screen
     * when it drops back to zero.
     */
    int upload = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_pet);
        initTitleBar().setStyle(TitleBar.TitleStyle.transparent).setTitle("添加宠物")
                .setTitleListener(this);
        init();
    }

    protected void init() {
        coverImage = findViewById(R.id.add_pet_cover);

        nicknameEdt = findViewById(R.id.addpet_nickname);
        birthEdt = findViewById(R.id.addpet_birthday);
        breedEdt = findViewById(R.id.addpet_sort);
        breedEdt.setOnClickListener(this);
        statsTxt = findViewById(R.id.addpet_status);
        statsTxt.setOnClickListener(this);
        idcodeEdt = findViewById(R.id.addpet_idcode);

        findViewById(R.id.addpet_submit).setOnClickListener(this);
        sexG = findViewById(R.id.addpet_sex_m);
        sexM = findViewById(R.id.addpet_sex_w);

        coverImage.setOnClickListener(this);

        row0 = findViewById(R.id.addpet_images_row0);
        row1 = findViewById(R.id.addpet_images_row1);
        row2 = findViewById(R.id.addpet_images_row2);
        // Only the first row is visible at the start.
        findViewById(R.id.addpet_images_row1).setVisibility(View.GONE);
        findViewById(R.id.addpet_images_row2).setVisibility(View.GONE);

        int w = PetsApp.getInstance().getScreenWidth();
        // Each square tile is a third of the screen width minus 40 px, so a 1080 px screen gives
        // 1080 / 3 - 40 = 320 px tiles.
        w = w / 3 - 40;

        for (int i = 0; i < imageIds.length; i++) {

            ImageView imageView = findViewById(imageIds[i]);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = w;
            params.height = w;
            imageView.setLayoutParams(params);

            imageViews[i] = imageView;
            delViews[i] = findViewById(delIds[i]);

            imageViews[i].setOnClickListener(this);
            delViews[i].setOnClickListener(this);

            // Only slot 0 starts visible, as the first add tile; later slots appear as photos are
            // picked.
            if (i == 0) {
                imageViews[i].setVisibility(View.VISIBLE);
                delViews[i].setVisibility(View.VISIBLE);
            } else {
                imageViews[i].setVisibility(View.GONE);
                delViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the chosen breed, shows it in the breed field, and closes the picker container.
     */
    public void setBreed(String breed) {
        this.breed = breed;
        breedEdt.setText(breed);
        hideFragment();
    }

    /**
     * Hides the current picker, if any, and then the container; the container is hidden even when
     * no fragment was ever shown.
     */
    public void hideFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            transaction.commit();
        }
        findViewById(R.id.addpet_container).setVisibility(View.GONE);
    }

    /**
     * Shows the breed picker in addpet_container. It is created under the tag "breed" on first use
     * and found by that tag afterwards, and any other shown picker is hidden in the same
     * transaction.
     */
    public void selectBreed() {

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("breed");
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment == null) {
            fragment = new PetBreedFragment();
            transaction.add(R.id.addpet_container, fragment, "breed");
        }

        transaction.show(fragment);
        if (currentFragment != null && !currentFragment.equals(fragment)) {
            transaction.hide(currentFragment);
        }

        transaction.commit();
        currentFragment = fragment;
        findViewById(R.id.addpet_container).setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as selectBreed, for the status picker under the tag "status".
     */
    public void selectStatus() {

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("status");
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment == null) {
            fragment = new PetStatusFragment();
            transaction.add(R.id.addpet_container, fragment, "status");
        }

        transaction.show(fragment);
        if (currentFragment != null && !currentFragment.equals(fragment)) {
            transaction.hide(currentFragment);
        }

        transaction.commit();
        currentFragment = fragment;

        findViewById(R.id.addpet_container).setVisibility(View.VISIBLE);
    }

    /**
     * Stores and shows the status; unlike setBreed, it leaves the picker container open.
     */
    public void setStatus(String status) {
        this.status = status;
        statsTxt.setText(status);
    }

    public void setCover() {
        pickImage(req_cover);
    }

    /**
     * Starts the add-pet request to the pet service's addPet action; the uploads follow from
     * updateInfo's callback.
     */
    public void submit() {
        WebParams params = WebParams.get("pet", "addPet");
        updateInfo(params);
    }

    /**
     * Runs once the pet exists on the server and uses its id to attach files: the cover first,
     * then every photo in imagePathMap. Each upload raises upload before it starts, and each
     * callback lowers it through onSubmited. With a cover and two photos, three uploads start, and
     * three onSubmited calls bring the count back to zero.
     */
    public void uploadCover(Long petId) {

        if (coverPath == null) {
            toast("请设置头像");
            return;
        }

        setLoadingMsg("正在上传图片/视频");

        if (coverPath != null) {

            WebParams params = WebParams.getUpload(ObjType.pet, petId).setAffix(false).setFiled("cover");
            File file = new File(coverPath);
            upload++;

            NetUtil.upload(params, file, new NetDataHandler<String>(String.class) {
                @Override
                public void callback(String json, Resp resp) {

                    // The reply data is taken as the cover URL and set on the pet returned by
                    // updateInfo.
                    coverUrl = (String) resp.getData();
                    pet.setCover(coverUrl);

                    onSubmited();
                }
            });
        }

        // With no photos only the cover upload runs, so its callback alone closes the screen.
        if (imagePathMap.size() == 0)
            return;

        for (int i = 0; i < imagePathMap.size(); i++) {

            File file = new File(imagePathMap.valueAt(i));
            upload++;

            NetUtil.upload(WebParams.getUpload(ObjType.pet, petId).setAffix(true), file, new NetDataHandler(String.class) {
                @Override
                public void callback(String json, Resp resp) {
                    onSubmited();
                }
            });
        }
    }

    /**
     * Called once per finished upload. Because of the pre-decrement, only the call that brings the
     * count to zero hides the loading view, shows the success toast and closes the activity.
     */
    private void onSubmited() {
        if (--upload == 0) {
            hideLoading();
            toast("添加宠物成功");

            finish();
        }
    }

    /**
     * Pet returned by the add request. It is assigned only in updateInfo's callback, and once set
     * it turns any further submit into a toast.
     */
    private Pet pet;

    /**
     * Validates the form, adds its fields to params and posts them. On the reply it records the
     * pet and passes its id to uploadCover. The checks run in this order: duplicate submit,
     * missing cover, empty required fields, bad birthday.
     */
    protected void updateInfo(WebParams params) {

        if (pet != null) {
            toast("正在提交资料，请勿重复添加");
            return;
        }

        if (coverPath == null) {
            toast("请设置头像");
            return;
        }

        final String nn = nicknameEdt.getText().toString();
        String bd = birthEdt.getText().toString();
        String id = idcodeEdt.getText().toString();
        String st = statsTxt.getText().toString();
        String bt = breedEdt.getText().toString();
        // The value is 0 when sexM, bound to addpet_sex_w, is checked, and 1 otherwise.
        final int se = sexM.isChecked() ? 0 : 1;

        // The id code is the only field allowed to be empty.
        if (TextUtils.isEmpty(nn) || TextUtils.isEmpty(bd) || TextUtils.isEmpty(st) || TextUtils.isEmpty(bt)) {
            toast("请将资料填写完整");
            return;
        }

        String birth = null;
        try {

            // Parsing and then formatting normalises the birthday, so "2020-1-5" becomes
            // "2020-01-05" and is written back to the field. Text that does not parse stops the
            // submit with a toast.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(bd);
            birth = sdf.format(date);
            birthEdt.setText(birth);

        } catch (ParseException e) {
            toast("生日设置格式错误");
            return;
        }

        // The submit listener is removed while the request runs and restored in the callback, so
        // repeated taps cannot send a second request in the meantime.
        findViewById(R.id.addpet_submit).setOnClickListener(null);
        showLoading("正在上传资料");

        params.addParam("memberId", getMemberId());
        params.addParam("nickname", nn).addParam("birthday", birth).addParam("sex", se);
        params.addParam("idCode", id).addParam("breeds", bt).addParam("status", st);

        NetUtil.api(params, new NetDataHandler<Pet>(Pet.class) {
            @Override
            public void callback(String json, Resp resp) {
                pet = (Pet) resp.getData();
                findViewById(R.id.addpet_submit).setOnClickListener(AddPetActivity.this);
                uploadCover(pet.getId());
            }
        });
    }

    /**
     * Routes taps. The breed and status fields open pickers, submit and cover start their flows,
     * each grid tile opens the image picker with its own request code, and each delete icon clears
     * its slot.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.addpet_sort:
                selectBreed();
                break;
            case R.id.addpet_status:
                selectStatus();
                break;
            case R.id.addpet_submit:
                submit();
                break;
            case R.id.add_pet_cover:
                setCover();
                break;

            case R.id.shop_info_image0:
                pickImage(req_img, true);
                break;
            case R.id.shop_info_image1:
                pickImage(req_img + 1, true);
                break;
            case R.id.shop_info_image2:
                pickImage(req_img + 2, true);
                break;
            case R.id.shop_info_image3:
                pickImage(req_img + 3, true);
                break;
            case R.id.shop_info_image4:
                pickImage(req_img + 4, true);
                break;
            case R.id.shop_info_image5:
                pickImage(req_img + 5, true);
                break;
            case R.id.shop_info_image6:
                pickImage(req_img + 6, true);
                break;
            case R.id.shop_info_image7:
                pickImage(req_img + 7, true);
                break;
            case R.id.shop_info_image8:
                pickImage(req_img + 8, true);
                break;

            case R.id.shop_info_del_image0:
                delImage(0);
                break;
            case R.id.shop_info_del_image1:
                delImage(1);
                break;
            case R.id.shop_info_del_image2:
                delImage(2);
                break;
            case R.id.shop_info_del_image3:
                delImage(3);
                break;
            case R.id.shop_info_del_image4:
                delImage(4);
                break;
            case R.id.shop_info_del_image5:
                delImage(5);
                break;
            case R.id.shop_info_del_image6:
                delImage(6);
                break;
            case R.id.shop_info_del_image7:
                delImage(7);
                break;
            case R.id.shop_info_del_image8:
                delImage(8);
                break;
        }
    }

    /**
     * Frees slot n and resets its tile to the add image. The tile and its delete icon stay
     * visible, and the free slot is the first one refilled by the next pick.
     */
    protected void delImage(int n) {

        if (imagePathMap.get(n) != null) {
            imagePathMap.remove(n);
        }

        imageViews[n].setImageDrawable(getResources().getDrawable(R.drawable.image_add2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cover pick with no data is ignored. The lambda keeps the delivered path in coverPath,
        // which updateInfo and uploadCover require.
        if (requestCode == req_cover) {
            if (data != null)
                onGetCover(coverImage, data, (coverPath) -> {
                    this.coverPath = coverPath;
                });
        } else if (requestCode >= req_img) {

            if (data == null)
                return;

            // The offset in the grid request code is not read here; picked items fill the free
            // slots in order. If all nine slots are taken, any remaining picked items are dropped.
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);

            // each picked image goes into the first free slot
            for (int i = 0; i < list.size(); i++) {
                for (int n = 0; n < 9; n++) {

                    if (imagePathMap.get(n) != null)
                        continue;

                    LocalMedia local = list.get(i);

                    String path = local.getPath();
                    // For a content URI the path from getAndroidQToPath is stored instead, because
                    // uploadCover builds a File from each stored string.
                    if (path.startsWith("content:/")) {
                        path = local.getAndroidQToPath();
                    }

                    ImageView imageView = imageViews[n];
                    ImageView delView = delViews[n];
                    Glide.with(this).load(path).into(imageView);

                    imageView.setVisibility(View.VISIBLE);
                    delView.setVisibility(View.VISIBLE);

                    imagePathMap.put(n, path);
                    break;
                }
            }

            // The add slot after the filled slots shows. Three slots fit per row: 3 or more
            // filled show row1, and 6 or more show row2.
            int size = imagePathMap.size();
            // With 4 photos the add tile at index 4 is shown and row1 opens; with 9 every slot is
            // full and no add tile is shown. Rows are only shown here and are never hidden again.
            if (size < 9) {
                imageViews[size].setVisibility(View.VISIBLE);
            }

            if (size >= 6) {
                row2.setVisibility(View.VISIBLE);
            }
            if (size >= 3) {
                row1.setVisibility(View.VISIBLE);
            }
        }
    }

}
