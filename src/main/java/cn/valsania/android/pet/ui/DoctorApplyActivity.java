/*
 * Collects a doctor's certification form and sends it to the doctor/approve endpoint, or prefills
 * the form from a Doctor passed in the intent so it can be edited. Images are picked through
 * PictureSelector into local paths. Those images are uploaded against the returned doctor id only
 * after the form request succeeds. The upload counter and the isSubmit flag are shared by the form
 * request and every image upload, and the screen finishes only when all of them have succeeded. A
 * separate countdown Timer throttles SMS code requests by detaching the button's click listener
 * for about a minute.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ApproveStatus;
import cn.valsania.android.pet.helper.ObjType;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.CitySelectFragment;
import cn.valsania.android.pet.view.TitleBar;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 申请大咖认证(也用于修改医生资料)
 */
public class DoctorApplyActivity extends BaseActivity {

    EditText usernameEdt;
    EditText phoneEdt;
    EditText smsEdt;
    View smsContainer;
    TextView getCodeV;
    EditText goodAtEdt;
    EditText idcodeEdt;
    EditText introEdt;
    EditText feeEdt;
    EditText cyjgEdt;

    ImageView syzzImage;
    ImageView sfzfImage;
    ImageView sfzzImage;


    /**
     * Local file paths of newly picked images (ID back, ID front, qualification certificate). They
     * are null until the user picks one, and only non-empty ones are uploaded, so images already
     * on the server in edit mode are not sent again.
     */
    String sfzf, sfzz, syzz;
    Doctor doctor;

    /**
     * Request codes passed to pickImage. onActivityResult matches the result's code against them
     * to decide which path field and preview to update.
     */
    int req_pick_sfzz = 10001;
    int req_pick_sfzf = 10002;
    int req_pick_syzz = 10003;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_apply);
        // 子类可能以医生 id 作为同名参数启动，只接受 Doctor 对象
        Serializable intentData = getIntent().getSerializableExtra("_intent_data_");
        doctor = intentData instanceof Doctor ? (Doctor) intentData : null;
        initTitleBar()
                .setStyle(TitleBar.TitleStyle.transparent)
                .setTitleListener(this)
                .setTitle("申请大咖认证");

        usernameEdt = findViewById(R.id.partner_apply_username);
        idcodeEdt = findViewById(R.id.partner_apply_idcode);
        phoneEdt = findViewById(R.id.partner_apply_phone);
        smsEdt = findViewById(R.id.partner_apply_smscode);
        smsContainer = findViewById(R.id.sms_container);
        getCodeV = findViewById(R.id.partner_apply_getcode);
        goodAtEdt = findViewById(R.id.partner_apply_goodat);
        introEdt = findViewById(R.id.partner_apply_intro);
        feeEdt = findViewById(R.id.partner_apply_fee);
        cyjgEdt = findViewById(R.id.partner_apply_cyjg);

        syzzImage = findViewById(R.id.partner_apply_syzz);
        sfzfImage = findViewById(R.id.partner_apply_sfz_f);
        sfzzImage = findViewById(R.id.partner_apply_sfz_z);

        sfzzImage.setOnClickListener(this::onClick);
        sfzfImage.setOnClickListener(this::onClick);
        syzzImage.setOnClickListener(this::onClick);
        findViewById(R.id.partner_apply_submit).setOnClickListener(this);
        findViewById(R.id.partner_apply_getcode).setOnClickListener(this);

        // In edit mode isEdit is sent with the form as a flag, and the fields and server images
        // are prefilled. The sfzf/sfzz/syzz paths stay null, so untouched images are not uploaded
        // again.
        if (doctor != null) {
            isEdit = true;
            usernameEdt.setText(doctor.getUsername());
            idcodeEdt.setText(doctor.getIdCode());
            phoneEdt.setText(doctor.getPhone());
            goodAtEdt.setText(doctor.getGoodAt());
            introEdt.setText(doctor.getIntro());
            feeEdt.setText(Mc.getPrice(doctor.getPrice()));
            cyjgEdt.setText(doctor.getCyjg());

            Glide.with(this).load(NetUtil.getImg(doctor.getSyzz())).into(syzzImage);
            Glide.with(this).load(NetUtil.getImg(doctor.getSfz0())).into(sfzzImage);
            Glide.with(this).load(NetUtil.getImg(doctor.getSfz1())).into(sfzfImage);
        }

    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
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

        } else if (v.getId() == R.id.partner_apply_syzz) {

            pickImage(req_pick_syzz);
        } else if (v.getId() == R.id.partner_apply_sfz_f) {

            pickImage(req_pick_sfzf);
        } else if (v.getId() == R.id.partner_apply_sfz_z) {

            pickImage(req_pick_sfzz);
        }
    }

    /**
     * The city picker fragment is added only once, under the tag city.select, into the
     * partner_apply_cityselect container. Later calls find it by tag and only make the container
     * visible again, which is the state hideCity undoes.
     */
    private void selectCity() {


        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment =  fm.findFragmentByTag("city.select");
        if (fragment == null) {
            fragment = new CitySelectFragment();

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.partner_apply_cityselect, fragment, "city.select");
            transaction.show(fragment);
            transaction.commit();

        } else {
            findViewById(R.id.partner_apply_cityselect).setVisibility(View.VISIBLE);
        }
    }

    int counter = 60;
    private Timer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called once a second from the Timer's background thread, so the view work is posted to the
     * UI thread. The check uses the value before decrementing, so the label shows 60, 59 … 0. On
     * the tick that shows 0, the counter resets, the original label and click listener return, and
     * the timer is cancelled and cleared so the next getCode can start a new one.
     */
    public void updateTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCodeV.setText("获取验证码（" + counter + "）");
                if(counter-- == 0) {
                    counter = 60;
                    getCodeV.setText("获取验证码");
                    getCodeV.setOnClickListener(DoctorApplyActivity.this);
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }
    private void hideCity() {
        findViewById(R.id.partner_apply_cityselect).setVisibility(View.GONE);
    }
    /**
     * Nothing is sent unless Mc.isPhone accepts the number. A timer is created only when none is
     * running, so there is never a parallel countdown. The button's listener is removed until
     * updateTime restores it. The only handling of the reply is the success toast, and no onErr
     * override is given here.
     */
    private void getCode() {

        String phone = phoneEdt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
        } else {

            if (Mc.isPhone(phone)) {
                // 验证码倒计时
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            updateTime();
                        }
                    }, 0,1000);
                }
                getCodeV.setOnClickListener(null);

                // 发送请求
                NetUtil.getInstance().api(WebParams.get("common", "getSms").addParam("phone", phone), new NetDataHandler<String>(String.class) {
                    @Override
                    public void callback(String str, Resp r) {
                        toast("验证码已发送请注意查收");
                    }
                });
            } else {
                toast("手机号格式错误");
            }
        }
    }
    /**
     * isEdit is true only when an existing Doctor was passed in. isSubmit blocks another submit
     * while a request is pending or after success, and either error path clears it.
     */
    boolean isEdit = false;
    boolean isSubmit = false;
    private void submit() {

        if (isSubmit) {
            toast("已提交资料，不能重复提交");
            return;
        }
        String username = usernameEdt.getText().toString();
        String phone = phoneEdt.getText().toString();
        String sms = smsEdt.getText().toString();
        String idcode = idcodeEdt.getText().toString();
        String cyjg = cyjgEdt.getText().toString();

        String fee = feeEdt.getText().toString();

        // An empty fee is sent as is. "免费" is sent as "0". Otherwise the currency sign is stripped
        // (the form shows Mc.getPrice, whose sign follows the locale) and the value is normalised
        // through float, so "￥12" becomes "12.0". Any non-numeric text aborts the submit.
        if (!TextUtils.isEmpty(fee)) {
            if ("免费".equals(fee.trim())) {
                fee = "0";
            } else {
                fee = fee.replaceAll("[^0-9.]", "");
                try {
                    float price = Float.parseFloat(fee);
                    fee = String.valueOf(price);
                } catch (NumberFormatException e) {
                    toast("咨询费用格式错误");
                    return;
                }
            }
        }
        // The required fields are username, phone, ID number and cyjg; goodAt, intro and the fee
        // are not checked here. This runs after fee parsing, so a malformed fee is reported before
        // missing fields.
        if (Mc.isBlank(username, phone, idcode, cyjg)) {
            toast("请将资料填写完整");
            return;
        }

        // On a new application the SMS code is sent but not required here. When editing, it is
        // required only if the phone differs from the loaded doctor's.
        if (doctor != null) {
            if (!doctor.getPhone().equals(phone)) {
                // 如果修改了手机号，则必须有验证码
                if (TextUtils.isEmpty(sms)) {
                    toast("请输入验证码");
                    return;
                }
            }
        }

        // 提交信息


        WebParams params = WebParams.get("doctor", "approve");
        params.addParam("username", username);
        params.addParam("phone", phone);
        params.addParam("sms", sms);
        params.addParam("idcode", idcode);
        params.addParam("memberId", getMemberId());
        params.addParam("goodAt", goodAtEdt.getText().toString());
        params.addParam("intro", introEdt.getText().toString());
        params.addParam("fee", fee);
        params.addParam("cyjg", cyjg);
        params.addParam("isEdit", isEdit);

        doSubmit(params);
    }

    /**
     * Counts the form request as one pending item before sending it. On success the returned
     * Doctor replaces the field and its id keys the image uploads. uploadInfo runs before
     * onSubmited so the image counts are added first. Example: with two new images the count goes
     * 1, then 3 in uploadInfo, then 2 after onSubmited here, then 0 when both uploads succeed,
     * which finishes the screen. With no images, 1 drops straight to 0. Subclasses override this
     * to add parameters.
     */
    protected void doSubmit(WebParams params) {
        upload++;
        isSubmit = true;
        NetUtil.api(params, new NetDataHandler<Doctor>(Doctor.class) {
            @Override
            public void callback(String str, Resp r) {

                doctor = (Doctor) r.getData();
                uploadInfo(doctor.getId());

                onSubmited();

            }

            @Override
            public void onErr(String code, String msg) {
                super.onErr(code, msg);
                // A failed form request undoes its own count and lets the user submit again.
                upload--;
                isSubmit = false;
            }
        });
    }
    /**
     * 上传信息
     */
    private void uploadInfo(Long id) {

        // Each chosen image is its own upload request with its own pending count. All of them
        // target the same doctor record, sent with setAffix(false), and differ only in the name
        // given to setFiled (sfz1, sfz0, syzz).
        if (!TextUtils.isEmpty(sfzf)) {
            // 身份证反面
            upload++;
            NetUtil.upload(
                    WebParams.getUpload(ObjType.doctor, id).setAffix(false).setFiled("sfz1"),
                    new File(sfzf),
                    new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String str, Resp r) {
                            onSubmited();
                        }

                        @Override
                        public void onErr(String code, String msg) {
                            onUploadErr(msg);
                        }
                    }
            );
        }
        if (!TextUtils.isEmpty(sfzz)) {
            // 身份证正面
            upload++;
            NetUtil.upload(
                    WebParams.getUpload(ObjType.doctor, id).setAffix(false).setFiled("sfz0"),
                    new File(sfzz),
                    new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String str, Resp r) {
                            onSubmited();
                        }

                        @Override
                        public void onErr(String code, String msg) {
                            onUploadErr(msg);
                        }
                    }
            );
        }
        if (!TextUtils.isEmpty(syzz)) {
            // 资质证书
            WebParams params = WebParams.getUpload(ObjType.doctor, id).setAffix(false).setFiled("syzz");
            upload++;
            NetUtil.upload(
                    params,
                    new File(syzz),
                    new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String str, Resp r) {
                            onSubmited();
                        }

                        @Override
                        public void onErr(String code, String msg) {
                            onUploadErr(msg);
                        }
                    }
            );
        }
    }

    /**
     * Number of requests still pending for the current submit: the form plus each image upload.
     */
    int upload = 0;
    /**
     * Closes the screen once the last pending request (the form or an image) has reported success,
     * unless an image upload failed on the way.
     */
    private void onSubmited() {
        upload--;
        if (upload == 0 && isSubmit) {
            toast("资料已上传，等待管理员审核");
            finish();
        }
    }

    /**
     * A failed image upload rolls back its count and the submit flag, as a failed form does, so
     * the user can submit again.
     */
    private void onUploadErr(String msg) {
        toast(msg);
        upload--;
        isSubmit = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every activity result, canceled ones included. A null or empty selection is
        // reported as a cancel, and only the first item is used.
        List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
        if (list != null && !list.isEmpty()) {
            LocalMedia media = list.get(0);
            String path = media.getPath();
            // uploadInfo builds a java.io.File from this path, so a content URI path is replaced
            // with the library's Android Q path.
            if (path.startsWith("content:/")) {
                path = media.getAndroidQToPath();
            }

            // The request code decides which field and preview receive the path. An unmatched code
            // leaves all three untouched.
            if (requestCode == req_pick_sfzf) {
                // 身份证反面
                sfzf = path;
                Glide.with(this).load(sfzf).into(sfzfImage);

            } else if (requestCode == req_pick_syzz) {
                // 资质证书
                syzz = path;
                Glide.with(this).load(syzz).into(syzzImage);

            } else if (requestCode == req_pick_sfzz) {
                // 身份证正面
                sfzz = path;
                Glide.with(this).load(sfzz).into(sfzzImage);

            }
        } else {
            toast("取消选择");
        }
    }
    /** 检查是否可以申请认证：
     *  如果没有申请，或者被拒绝，则可以申请
     *  已通过，或者正在审核、不能申请
     * */
    private void check() {
        // An already loaded Doctor ends the check locally, without a request.
        if (doctor != null) {
            toast("你已经申请店铺认证，不能再次申请");
            return;
        }
        NetUtil.api(WebParams.get("doctor", "getMyDoctor").addParam("memberId", getMemberId()), new NetDataHandler<Shop>(Shop.class) {
            @Override
            public void callback(String str, Resp r) {

                doctor = (Doctor) r.getData();
                if (doctor != null) {
                    // Enum valueOf needs the status string to match a constant name exactly. Only
                    // pass and waiting produce the refusal toast; any other status produces no
                    // message.
                    ApproveStatus status = ApproveStatus.valueOf(doctor.getStatus());
                    if (status == ApproveStatus.pass || status == ApproveStatus.waiting) {

                        toast("你已经申请店铺认证，不能再次申请");
                    }
                }
            }
        });
    }
}
