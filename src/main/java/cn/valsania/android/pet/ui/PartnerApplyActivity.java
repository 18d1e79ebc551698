/*
 * Collects a city partner application: name, phone, SMS code, ID number, address, area and two ID
 * card photos. getCode checks the phone, requests an SMS code, and starts a one-second Timer that
 * counts down on the button and blocks repeat requests. The area comes back from
 * AreaSelectActivity and the photos from PictureSelector, both through onActivityResult. submit
 * first creates the partner record, then uploadInfo sends both photos against its id. The shared
 * upload counter lets onSubmited close the screen only after both uploads report success.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.model.Partner;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.CitySelectFragment;
import cn.valsania.android.pet.view.TitleBar;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PartnerApplyActivity extends BaseActivity
        implements CitySelectFragment.ICitySelected {

    /**
     * Request codes for the two photo picks. onActivityResult tells them apart from req_city.
     */
    int req_pick_sfzz = 101;
    int req_pick_sfzf = 102;
    /**
     * Local file paths of the picked photos. submit requires both to be non-null.
     */
    private String sfzf;
    private String sfzz;
    ImageView sfzfImage;
    ImageView sfzzImage;
    EditText usernameEdt, phoneEdt, addressEdt, idcodeEdt, smsEdt;
    TextView areaTxt, getCodeV;
    private String city;
    private LatLng latLng;
    private Timer timer;
    Area selectArea;
    private int req_city = 110;
    /**
     * Seconds shown on the code button. updateTime counts it down from 60 and resets it to 60 when
     * the countdown ends.
     */
    int counter = 60;
    /**
     * Set once the approve call succeeds. After that, submit refuses to send again even if an
     * upload later fails.
     */
    Partner partner;
    /**
     * Number of photo uploads not yet confirmed. uploadInfo raises it and onSubmited lowers it.
     */
    int upload = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_apply);
        initTitleBar().setStyle(TitleBar.TitleStyle.transparent).setTitleListener(this)
                .setTitle("申请城市合伙人");

        usernameEdt = findViewById(R.id.partner_apply_username);
        phoneEdt = findViewById(R.id.partner_apply_phone);
        smsEdt = findViewById(R.id.partner_apply_smscode);
        addressEdt = findViewById(R.id.partner_apply_address);
        idcodeEdt = findViewById(R.id.partner_apply_idcode);

        sfzfImage = findViewById(R.id.partner_apply_sfz_f);
        sfzzImage = findViewById(R.id.partner_apply_sfz_z);

        areaTxt = findViewById(R.id.partner_apply_area);
        getCodeV = findViewById(R.id.partner_apply_getcode);

        sfzzImage.setOnClickListener(this::onClick);
        sfzfImage.setOnClickListener(this::onClick);
        findViewById(R.id.partner_apply_submit).setOnClickListener(this);
        findViewById(R.id.partner_apply_getcode).setOnClickListener(this);
        findViewById(R.id.partner_apply_area).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.partner_apply_submit) {
            submit();
        } else if (v.getId() == R.id.partner_apply_area) {
            selectCity();
        } else if (v.getId() == R.id.partner_apply_getcode) {
            getCode();
        } else if (v.getId() == R.id.partner_apply_sfz_f) {
            pickImage(req_pick_sfzf);
        } else if (v.getId() == R.id.partner_apply_sfz_z) {
            pickImage(req_pick_sfzz);
        }
    }

    private void selectCity() {
        Intent intent = new Intent(this, AreaSelectActivity.class);
        this.startActivityForResult(intent, req_city);
    }

    private void hideCity() {
        findViewById(R.id.partner_apply_cityselect).setVisibility(View.GONE);
    }

    private void getCode() {
        String phone = phoneEdt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        if (!Mc.isPhone(phone)) {
            toast("请输入正确的手机号");
            return;
        }
        if (Mc.isPhone(phone)) {
            // Only one Timer runs at a time. The first run is immediate and the period is 1000 ms,
            // so the label changes at once and then every second.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        updateTime();
                    }
                }, 0, 1000);
            }
            // Removing the listener stops repeat code requests until updateTime restores it when
            // the countdown ends.
            getCodeV.setOnClickListener(null);
            NetUtil.getInstance();
            NetUtil.api(WebParams.get("common", "getSms").addParam("phone", phone),
                    new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String extra, Resp resp) {
                            toast("验证码已发送请注意查收");
                        }
                    });
        } else {
            toast("手机号格式错误");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void updateTime() {
        // TimerTask runs on the Timer's own thread, so the label, listener and timer fields are
        // only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCodeV.setText("获取验证码（" + counter + "）");
                // The label shows the value before the post-decrement. The shown values run 60, 59
                // … 0, which is 61 ticks, and the tick that shows 0 resets counter, restores the
                // plain label and listener, and stops the timer.
                if ((counter--) == 0) {
                    counter = 60;
                    getCodeV.setText("获取验证码");
                    getCodeV.setOnClickListener(PartnerApplyActivity.this);
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    private void submit() {
        if (partner != null) {
            toast("资料已提交，不能重复提交");
            return;
        }
        String username = usernameEdt.getText().toString();
        String phone = phoneEdt.getText().toString();
        String sms = smsEdt.getText().toString();
        String idcode = idcodeEdt.getText().toString();
        String address = addressEdt.getText().toString();
        String area = areaTxt.getText().toString();
        // Phone format is checked before completeness, so an empty phone gets the format message.
        if (!Mc.isPhone(phone)) {
            toast("请输入正确的手机号");
            return;
        }
        // both ID card photos are uploaded after the record is created
        if (Mc.isBlank(username, phone, sms, idcode, address, area) || sfzf == null || sfzz == null) {
            toast("请将资料填写完整");
            return;
        }
        showLoading("正在上传资料");
        WebParams params = WebParams.get("partner", "approve");
        params.addParam("username", username);
        params.addParam("phone", phone);
        params.addParam("sms", sms);
        params.addParam("idcode", idcode);
        params.addParam("address", address);
        params.addParam("memberId", getMemberId());
        // Sends the county code of selectArea. That field is set by the area picker in
        // onActivityResult or by onSelected.
        params.addParam("areaCode", selectArea.getCodeCoun());
        params.addParam("area", area);
        NetUtil.api(params, new NetDataHandler<Partner>(Partner.class) {
            @Override
            public void callback(String extra, Resp resp) {
                partner = (Partner) resp.getData();
                // The server-assigned partner id ties both photo uploads to this record.
                uploadInfo(partner.getId());
            }

            @Override
            public void onErr(String tag, String msg) {
                super.onErr(tag, msg);
                hideLoading();
            }
        });
    }

    private void uploadInfo(Long partnerId) {
        // The count is raised before each request. With both requests sent, it stands at 2, and
        // the screen closes only when both success callbacks have lowered it back to 0.
        upload++;
        // The photo picked with req_pick_sfzf goes under field name "sfz1", and the one from
        // req_pick_sfzz under "sfz0".
        NetUtil.upload(WebParams.getUpload(ObjType.partner, partnerId).setAffix(false).setFiled("sfz1"),
                new File(sfzf), new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String extra, Resp resp) {
                onSubmited();
            }

            @Override
            public void onErr(String tag, String msg) {
                super.onErr(tag, msg);
                hideLoading();
            }
        });
        upload++;
        NetUtil.upload(WebParams.getUpload(ObjType.partner, partnerId).setAffix(false).setFiled("sfz0"),
                new File(sfzz), new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String extra, Resp resp) {
                onSubmited();
            }

            @Override
            public void onErr(String tag, String msg) {
                super.onErr(tag, msg);
                hideLoading();
            }
        });
    }

    /**
     * Only the last finished upload closes the screen. A failed upload never calls this: its error
     * is shown, loading is hidden, and the screen stays.
     */
    private void onSubmited() {
        upload--;
        if (upload == 0) {
            hideLoading();
            toast("资料已上传，等待管理员审核");
            finish();
        }
    }

    @Override
    public void onSelected(Area area) {
        // Updates only selectArea. The area label and coordinates are set only on the
        // activity-result path.
        selectArea = area;
        hideCity();
    }

    @Override
    public void onCancel() {
        hideCity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than req_city is treated as a photo pick.
        if (requestCode == req_city) {
            if (data != null) {
                // The picked area may be null; then selectArea and the label both keep the last
                // pick.
                Area area = (Area) data.getSerializableExtra("_intent_data_");
                if (area != null) {
                    selectArea = area;
                    areaTxt.setText(area.getFullName());
                    latLng = area.getLatLng();
                    city = area.getNameCity();
                }
            }
        } else {
            // A cancelled pick gives a null or empty list here and shows the cancel toast.
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            if (result != null && !result.isEmpty()) {
                LocalMedia media = result.get(0);
                String path = media.getPath();
                // A content URI is not a file path, and the path is later wrapped in new File for
                // upload, so the Android Q file copy path is used instead.
                if (path.startsWith("content:/")) {
                    path = media.getAndroidQToPath();
                }
                if (requestCode == req_pick_sfzf) {
                    sfzf = path;
                    Glide.with(this).load(path).into(sfzfImage);
                } else if (requestCode == req_pick_sfzz) {
                    Glide.with(this).load(path).into(sfzzImage);
                    sfzz = path;
                }
            } else {
                toast("取消选择");
            }
        }
    }
}
