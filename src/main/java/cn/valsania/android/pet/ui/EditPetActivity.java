/*
 * Reuses the AddPetActivity form to edit an existing pet. init loads the pet's details and its
 * photo list in two separate requests; each reply fills its own part of the form and the nine
 * image slots. Submitting goes through updateInfo, which checks the fields, normalises the
 * birthday and sends the update. Its callback then starts the cover upload, the new-photo uploads
 * and the photo deletion. Every request is counted in reqIndex, and reqToast closes the screen
 * when the count returns to zero. delImage records the ids of server photos the user removes.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Pet;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.TitleBar;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditPetActivity
        extends AddPetActivity{
    private Long petId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra gives -1, which is rejected before super.onCreate runs.
        this.petId = getIntent().getLongExtra("_intent_data_", -1);
        if (this.petId == -1){
            toast("宠物信息错误");
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void init(){
        super.init();
        initTitleBar().setStyle(TitleBar.TitleStyle.transparent)
                .setTitle("编辑宠物").setTitleListener(this);
        WebParams p = WebParams.get("pet", "getPetInfo")
                .addParam("petId", petId);

        // The details request and the photo request are independent, and either reply may arrive
        // first.
        NetUtil.api(p, new NetDataHandler<Pet>(Pet.class) {
            @Override
            public void callback(String msg, Resp resp) {
                pet = (Pet)resp.getData();
                initData();
            }
        });
        WebParams params = WebParams.get("pet", "getPetPhoto")
                .addParam("petId", petId);
        NetUtil.api(params, new NetPageHandler<Affix>(Affix.class) {
            @Override
            public void callback(String msg, Resp resp) {
                // The photos are appended to affixList, and affixList indexes line up with slot
                // positions for delImage.
                page = (Page<Affix>) resp.getData();
                affixList.addAll(page.getList());
                initImage();
            }
        });
    }

    Page<Affix> page;
    final List<Affix> affixList = new ArrayList<>();
    private void initImage() {
        // At most nine slots are filled. With 3 photos, slots 0 to 2 get images, row1 appears
        // because n >= 2, and slot 3 is shown empty for adding; with 9 or more photos both rows
        // show and there is no spare slot.
        int n = affixList.size();
        if (n>9){
            n = 9;
        }
        for (int i=0; i<n; i++){
            Affix a = affixList.get(i);
            // Server photos are stored by slot as URLs; uploadCover skips paths starting with
            // "http:", so these are not uploaded again.
            imagePathMap.put(i, a.getRealUrl());
            Glide.with(this).load(a.getRealUrl()).into(imageViews[i]);
            imageViews[i].setVisibility(View.VISIBLE);
            delViews[i].setVisibility(View.VISIBLE);
        }
        n = affixList.size();
        if (n<9){
            if (n>=5){
                row2.setVisibility(View.VISIBLE);
            }
            if (n>=2){
                row1.setVisibility(View.VISIBLE);
            }
            imageViews[n].setVisibility(View.VISIBLE);
            delViews[n].setVisibility(View.VISIBLE);
        } else {
            row2.setVisibility(View.VISIBLE);
            row1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void delImage(int pos) {
        super.delImage(pos);
        // Only positions inside affixList are server photos with an id; a higher position is a
        // local pick and has nothing to delete. The contains check keeps each id once.
        if (affixList.size()>pos){
            Long aid = affixList.get(pos).getId();
            if (!delList.contains(aid)){
                delList.add(aid);
            }
        }
    }

    Pet pet;
    private void initData(){
        Glide.with(this).load(NetUtil.getImg(pet.getCover()))
                .into(coverImage);

        nicknameEdt.setText(pet.getNickname());
        birthEdt.setText(pet.getBirthday());
        idcodeEdt.setText(pet.getIdCode());
        statsTxt.setText(pet.getStatus());
        breedEdt.setText(pet.getBreeds());

        // "1" selects sexG; any other value, including null, selects sexM.
        if ("1".equals(pet.getSex())){
            sexG.setChecked(true);
        } else {
            sexM.setChecked(true);
        }
    }

    @Override
    public void submit() {
        // The update request already carries petId; updateInfo adds the form fields.
        updateInfo(WebParams.get("pet", "updateInfo")
                .addParam("petId", petId));
    }

    @Override
    public void uploadCover(Long petId) {
        setLoadingMsg("正在上传图片/视频");
        // A cover is uploaded only when coverPath is set, which means a new cover was picked.
        if (coverPath != null){
            WebParams params = WebParams.getUpload(ObjType.pet, petId)
                    .setAffix(false)
                    .setFiled("cover");
            params.addParam("memberId", PetsApp.getInstance().getMemberId());
            params.addParam("type", "pet");
            params.addParam("linkId", petId);
            params.addParam("area", PetsApp.getInstance().getCity());
            File f = new File(coverPath);
            reqIndex++;
            NetUtil.upload(params, f, new NetDataHandler<String>(String.class){
                @Override
                public void callback(String msg, Resp resp) {
                    coverUrl = (String) resp.getData();
                    reqIndex--;
                    reqToast();
                }
            });
        }
        // Only local file paths are uploaded; null entries and URLs from the server are skipped.
        if (imagePathMap.size()>0) {

            WebParams params = WebParams.getUpload(ObjType.pet, petId).setAffix(true);
            // The counter goes up for each upload started and down in its callback.
            for (int i = 0; i < imagePathMap.size(); i++) {
                String ipath = imagePathMap.valueAt(i);
                if (ipath != null && !ipath.startsWith("http:")) {
                    reqIndex++;
                    NetUtil.upload(params, new File(ipath), new NetDataHandler<String>(String.class){
                        @Override
                        public void callback(String msg, Resp resp) {
                            reqIndex--;
                            reqToast();
                        }
                    });
                }
            }
        }
        if (!delList.isEmpty()){
            reqIndex ++;
            WebParams params = WebParams.get("pet", "delPetImage");
            params.addParam("memberId", PetsApp.getInstance().getMemberId());
            params.addParam("petId", petId);
            // All removed ids go in one request as a JSON array string, for example [12,15].
            params.addParam("affixIds", JSON.toJSONString(delList));
            NetUtil.api(params, new NetDataHandler<String>(String.class) {
                @Override
                public void callback(String msg, Resp resp) {
                    reqIndex --;
                    reqToast();
                }
            });
        }

    }
    /**
     * Every callback decrements reqIndex before calling this method, so only the last request to
     * finish hides the loading view and closes the screen.
     */
    private void reqToast(){
        if (reqIndex == 0){
            hideLoading();
            toast("资料已更新");
            finish();
        }
    }

    /**
     * Ids of server photos the user removed, with no duplicates; the list is sent in one request
     * by uploadCover.
     */
    List<Long> delList = new ArrayList<>();
    /**
     * The number of update, upload and delete requests still in flight.
     */
    int reqIndex = 0;

    @Override
    protected void updateInfo(WebParams params) {
        // idCode may be empty; only the other four fields are required.
        String nickname = nicknameEdt.getText().toString();
        String birthday = birthEdt.getText().toString();
        String idCode = idcodeEdt.getText().toString();
        String brief = statsTxt.getText().toString();
        String breed = breedEdt.getText().toString();
        // A checked sexM sends 0 and anything else sends 1, matching initData, which shows "1" as
        // sexG.
        int sex = sexM.isChecked()?0:1;

        if (TextUtils.isEmpty(nickname)
                ||TextUtils.isEmpty(birthday)
                ||TextUtils.isEmpty(brief)
                ||TextUtils.isEmpty(breed)){
            toast("请将资料填写完整");
            return;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing and then formatting normalises the date; for example, "2020-3-5" becomes
            // "2020-03-05" and is written back to the field. A parse failure returns before the
            // loading view is shown.
            Date bd = sdf.parse(birthday);
            birthday = sdf.format(bd);
            birthEdt.setText(birthday);
        } catch (ParseException e) {
            toast("生日设置格式错误");
            return;
        }
        showLoading("正在更新资料");
        // This counts the update request itself.
        reqIndex ++;
        params.addParam("memberId", getMemberId());
        params.addParam("nickname",nickname)
                .addParam("birthday", birthday)
                .addParam("sex", sex)
                .addParam("cover", pet.getCover());
        params.addParam("idCode", idCode)
                .addParam("breeds", breed)
                .addParam("status", brief);


        NetUtil.api(params, new NetDataHandler<Pet>(Pet.class) {
            @Override
            public void callback(String msg, Resp resp) {
                Pet pet = (Pet)resp.getData();
                // The uploads are counted first, so the screen finishes only after the last one.
                uploadCover(pet.getId());
                // Example: with a new cover, two new photos and some deletions, the count goes
                // from 1 to 5 inside uploadCover, then to 4 here, and the last of the four
                // remaining callbacks brings it to 0. With nothing to upload, it goes from 1 to 0
                // here and the screen closes.
                reqIndex--;
                reqToast();
            }
        });
    }
}
