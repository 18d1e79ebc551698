/*
 * Shows one doctor's profile, loaded by the long id passed in the intent, and lets the user follow
 * or unfollow the doctor and open a consultation chat. getDoctor fills the doctor field and then
 * the views through initData. The follow menu and the chat button do nothing until that field is
 * set. Follow state is kept in isFollow and re-derived from an id list each time it is set: either
 * the one the current member holds or the one the server returns.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ApproveStatus;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.TitleBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 医生详情
 */
public class DoctorDetailActivity extends BaseActivity {

    TextView auth;
    TextView intro;
    TextView location;
    TextView duty;
    TextView goodAt;
    TextView username;
    TextView startIM;
    TextView cyjgTxt;


    ImageView userIcon; //  头像
    Doctor doctor;
    Long doctorId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        // A value of -1 means the extra was missing, and the screen closes before any view or
        // request is set up.
        doctorId = getIntent().getLongExtra("_intent_data_", -1);
        if (doctorId == -1) {
            toast("医生身份信息错误");
            finish();
            return;
        }
        initTitleBar()
                .setTitleListener(this)
                .setTitle("")
                .setMenuName("关注")
                .setStyle(TitleBar.TitleStyle.transparent)
                ;

        // init binds the views inside the doctor_detail layout, so it must run before getDoctor's
        // callback calls initData.
        init(findViewById(R.id.doctor_detail));

        startIM = findViewById(R.id.start_request);
        startIM.setOnClickListener(this);
        getDoctor();
    }
    public void init(View view) {
        cyjgTxt = view.findViewById(R.id.doctor_cyjg);
        userIcon = view.findViewById(R.id.doctor_cover);

        username = view.findViewById(R.id.doctor_username);
        intro = view.findViewById(R.id.doctor_intro);
        location = view.findViewById(R.id.doctor_city);
        duty = view.findViewById(R.id.doctor_duty);
        auth = view.findViewById(R.id.doctor_auth);
        goodAt = view.findViewById(R.id.doctor_sc);

    }
    public void getDoctor() {
        DataHelper dh = new DataHelper("my.doctor");

        WebParams params = WebParams.get("doctor", "getDoctorInfo").addParam("doctorId", doctorId);
        dh.setParams(params).getData(new NetDataHandler<Doctor>(Doctor.class) {
            @Override
            public void callback(String str, Resp r) {
                doctor = (Doctor) r.getData();
                initData(doctor);
            }
        });
    }
    /**
     * The follow label comes from whether the current member's followIds contain the doctor's
     * member id, not from the doctor record. Only an approval status equal to pass's name shows as
     * certified; any other value, null included, gets the grey unverified style. goodAt and intro
     * are wrapped in font tags and rendered with Html.fromHtml: a grey label, then a colored
     * value.
     */
    public void initData(Doctor data) {
        RequestOptions options = RequestOptions.circleCropTransform();

        Glide.with(this).load(NetUtil.getImg(data.getCover())).apply(options).into(userIcon);
        username.setText(data.getUsername());

        cyjgTxt.setText("从业机构：" + data.getCyjg());

        boolean flag = getMember().getFollowIds().contains(data.getMemberId());
        initFollow(flag);

        location.setText(data.getArea());
        duty.setText("主治医生");

        String approveStatus = data.getApproveStatus();
        if (ApproveStatus.pass.name().equals(approveStatus)) {
            auth.setText("已认证");

        } else {
            auth.setText("未认证");
            auth.setBackgroundResource(R.color.bg_gray);
            auth.setTextColor(getResources().getColor(R.color.nav_txt));
        }

        String html = "<font color='#888888'>" + "擅长:" + "</font>"
                + "<font color='#1ba548'>" + data.getGoodAt() + "</font>";
        goodAt.setText(Html.fromHtml(html));

        html = "<font color='#888888'>" + "简介:" + "</font>"
                + "<font color='#333333'>" + data.getIntro() + "</font>";
        intro.setText(Html.fromHtml(html));
    }

    boolean isFollow = false;
    /**
     * Stores the state and relabels the title menu together, so the menu text matches isFollow
     * after every call.
     */
    private void initFollow(boolean isFollow) {
        this.isFollow = isFollow;
        if (isFollow) {
            getTitleBar().setMenuName("取消关注");
        } else {
            getTitleBar().setMenuName("关注");
        }
    }
    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // 医生资料还没加载时不处理
        if (doctor == null) {
            return;
        }
        // 关注或取消关注医生
        DataHelper dh = new DataHelper();
        // Sends the opposite of the current state: isFollow false sends true, which asks to
        // follow.
        WebParams params = WebParams.get("common", "follow")
                .addParam("followId", doctor.getMemberId())
                .addParam("isFollow", !isFollow);

        dh.setParams(params).getData(new NetDataHandler<Long>(Long.class,true) {
            @Override
            public void callback(String str, Resp r) {

                // The reply is treated as the member's whole followed-id list. It replaces the app
                // member's list, and the menu state is read back from it rather than flipped, so
                // it matches what the server reports.
                List<Long> ids = (List<Long>) r.getData();
                PetsApp.getInstance().getMember().setFollowIds(ids);
                initFollow(ids.contains(doctor.getMemberId()));
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.start_request) {

            startIm();
        }
    }

    /**
     * Does nothing until the doctor has loaded, since its member is passed to the chat screen; isdr
     * marks the chat as a doctor consultation.
     */
    private void startIm() {
        if (doctor == null) {
            return;
        }
        Intent intent = new Intent(this, IMActivity.class);
        intent.putExtra("_intent_data_", doctor.getMember());
        intent.putExtra("isdr", true);
        startActivity(intent);
    }
}
