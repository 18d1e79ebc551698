/*
 * Registers an account from a phone number, a password and an SMS code. getCode checks the phone
 * number, starts a one-second countdown on the code button and requests the code. The register
 * button submits only when the agreement box is checked. submit sends the phone number, the MD5 of
 * the password and the code to common/regist once all three are non-empty, then opens the login
 * screen. Other links open the login screen and the two policy screens.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends BaseActivity {

    EditText phoneEdt, passwordEdt, passwordEdt2, smsEdt;
    TextView smsTxt, submitTxt;
    Long smsTime = null;
    CheckBox regChb;
    Timer timer = null;
    /**
     * The seconds shown on the code button. The first countdown starts at 180; updateTime resets
     * the value to 60 for every later countdown.
     */
    int counter = 180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        initTitleBar().setTitle("注册").setTitleListener(this);

        phoneEdt = findViewById(R.id.regist_phone);
        passwordEdt = findViewById(R.id.regist_password);
        regChb = findViewById(R.id.regist_chk);

        smsEdt = findViewById(R.id.regist_sms);
        // The method references and the listener set on this both reach the onClick override,
        // which dispatches on the view id.
        findViewById(R.id.myinfo_yszc).setOnClickListener(this::onClick);
        findViewById(R.id.myinfo_yhxy).setOnClickListener(this::onClick);
        findViewById(R.id.regist_tologin).setOnClickListener(this::onClick);

        smsTxt = findViewById(R.id.regist_getcode);
        submitTxt = findViewById(R.id.regist_login);

        smsTxt.setOnClickListener(this);
        submitTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.regist_getcode) {
            getCode();
        } else if (v.getId() == R.id.regist_tologin) {
            startActivity(LoginActivity.class);
        } else if (v.getId() == R.id.myinfo_yhxy) {
            startActivity(YHActivity.class);
        } else if (v.getId() == R.id.myinfo_yszc) {
            startActivity(YSActivity.class);
        } else if (v.getId() == R.id.regist_login) {
            if (regChb.isChecked()) {
                String phone = phoneEdt.getText().toString();
                String password = passwordEdt.getText().toString();
                String code = smsEdt.getText().toString();
                // An empty password stays empty, so submit's check refuses it.
                submit(phone, TextUtils.isEmpty(password) ? "" : Mc.md5To32(password), code);
            } else {
                toast("请阅读并同意平台《隐私政策》");
            }
        }
    }

    private void getCode() {
        String phone = phoneEdt.getText().toString();
        // The phone number must be non-empty and pass Mc.isPhone before any timer starts or
        // request is sent.
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        if (!Mc.isPhone(phone)) {
            toast("手机号码格式错误");
            return;
        }
        // Only one timer runs at a time. Its task fires at once and then every 1000 ms on the
        // timer's own thread.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateTime();
                }
            }, 0, 1000);
        }
        // The button ignores taps until updateTime restores the listener at the end of the
        // countdown. The countdown runs whatever the outcome of the request.
        smsTxt.setOnClickListener(null);
        WebParams webParams = WebParams.get("common", "getSms");
        webParams.addParam("phone", phone);
        NetUtil.api(webParams, new NetDataHandler<String>(String.class) {
            @Override
            public void callback(String key, Resp resp) {
                toast("验证码发送成功");
            }
        });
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
        // Timer tasks run off the main thread, so the view updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                smsTxt.setText("获取验证码（" + counter + "）");
                // The comparison uses the value before it is decremented, so the button counts
                // from 180 down to 0. On the tick that shows 0, the counter resets to 60, the
                // label and listener come back, and the timer is cancelled and set to null so
                // getCode can create a new one.
                if (counter-- == 0) {
                    counter = 60;
                    smsTxt.setText("获取验证码");
                    smsTxt.setOnClickListener(RegistActivity.this);
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    private void submit(String phone, String password, String code) {
        // Any empty field stops the request. The hashed password is empty only when no password
        // was typed.
        if (!TextUtils.isEmpty(phone) &&
                !TextUtils.isEmpty(password) &&
                !TextUtils.isEmpty(code)) {

            WebParams webParams = WebParams.get("common", "regist");
            webParams.addParam("phone", phone).addParam("password", password)
                    .addParam("code", code);
            NetUtil.api(webParams, new NetDataHandler<Member>(Member.class) {
                @Override
                public void callback(String key, Resp resp) {
                    // After a successful registration the user goes to the login screen to sign in
                    // with the new account.
                    toast("注册成功，请登录");
                    startActivity(LoginActivity.class);
                }
            });

        } else {
            toast("请将资料填写完整");
        }
    }


}
