/*
 * Reuses the application form to edit an existing doctor identified by a long id in the intent.
 * After the parent builds the form, the doctor is fetched and its values fill the fields. Submits
 * pass through the parent's checks with doctorId added. The SMS row stays hidden unless the phone
 * number is changed.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.view.View;

import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.bumptech.glide.Glide;

/**
 * 合作医生个人资料
 */
public class DoctorInfoActivity extends DoctorApplyActivity {

    Long doctorId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("医生资料");

        doctorId = getIntent().getLongExtra("_intent_data_", -1);
        if (doctorId == -1) {
            toast("医生信息错误");
            finish();
        } else {
            getDoctorInfo();
        }

        smsContainer.setVisibility(View.GONE);

        phoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    String phone = phoneEdt.getText().toString();
                    // Compared on focus loss against the loaded doctor's phone, matching the rule
                    // in submit that requires a code only when the phone has changed.
                    if (!doctor.getPhone().equals(phone)) {
                        // 如果修改了手机号，则必须有验证码
                        smsContainer.setVisibility(View.VISIBLE);
                    } else {
                        smsContainer.setVisibility(View.GONE);
                    }
                }
            }
        });


    }

    private void getDoctorInfo() {
        NetUtil.api(WebParams.get("doctor", "getDoctorInfo").addParam("doctorId", doctorId), new NetDataHandler<Doctor>(Doctor.class) {
            @Override
            public void callback(String str, Resp r) {

                // Setting doctor here is what makes the parent's submit compare the phone against
                // the loaded value.
                doctor = (Doctor) r.getData();
                init(doctor);
            }
        });
    }

    @Override
    protected void doSubmit(WebParams params) {
        // doctorId is added before the parent sends, so every submit from this screen carries the
        // id.
        params.addParam("doctorId", doctorId);
        super.doSubmit(params);
    }

    private void init(Doctor data) {

        usernameEdt.setText(data.getUsername());
        phoneEdt.setText(data.getPhone());
        cyjgEdt.setText(data.getCyjg());
        idcodeEdt.setText(data.getIdCode());

        goodAtEdt.setText(data.getGoodAt());
        introEdt.setText(data.getIntro());
        feeEdt.setText(Mc.getPrice(data.getPrice()));


        Glide.with(this).load(NetUtil.getImg(data.getSfz0())).into(sfzzImage);
        Glide.with(this).load(NetUtil.getImg(data.getSfz1())).into(sfzfImage);
        Glide.with(this).load(NetUtil.getImg(data.getSyzz())).into(syzzImage);
    }
}
