/*
 * Handles a password reset. The user requests an SMS code for a phone number, and a
 * once-per-second timer counts down on the send button, which stays unclickable until the count
 * reaches zero. The user then submits the phone, the code and the new password twice. onClick
 * dispatches between the two buttons, and updateTime, called on the timer's thread, moves every
 * view change onto the UI thread. onDestroy cancels any running timer.
 */
package cn.valsania.android.pet.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends BaseActivity {
    EditText phoneEdt;
    EditText vcodeEdt;
    EditText passwordEdt;
    EditText password2Edt;
    TextView smsTimer;
    /**
     * Countdown in seconds, starting at 180 for the first request. After it reaches zero it is
     * reset to 60, so later countdowns are shorter.
     */
    int counter = 60 * 3;
    /**
     * Null means no countdown is running. It is checked before a new timer is created and cleared
     * when a countdown ends.
     */
    Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initTitleBar().setTitle("忘记密码");
        phoneEdt  = findViewById(R.id.forget_phone);
        vcodeEdt = findViewById(R.id.forget_code);
        passwordEdt = findViewById(R.id.forget_password);
        password2Edt = findViewById(R.id.forget_password2);
        smsTimer = findViewById(R.id.forget_sms);
        smsTimer.setOnClickListener(this);
        findViewById(R.id.forget_login).setOnClickListener(this);
    }

    private void resetPwd() {
        final String phone = phoneEdt.getText().toString();
        final String password = passwordEdt.getText().toString();
        final String password2 = password2Edt.getText().toString();
        final String vcode = vcodeEdt.getText().toString();
        // All four fields must be non-empty before the two passwords are compared.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(password2) || TextUtils.isEmpty(vcode)) {
            toast("请将资料填写完整");
        } else if (!password.equals(password2)) {
            toast("两次设置密码不一致");
        } else {
            // Only the result of Mc.md5To32 is sent, never the typed password.
            String des = Mc.md5To32(password);
            WebParams webParams = WebParams.get("common", "forget");
            webParams.addParam("phone", phone)
                    .addParam("password", des)
                    .addParam("vcode", vcode);
            NetUtil.api(webParams, new NetDataHandler<String>(String.class) {
                @Override
                public void callback(String msg, Resp resp) {
                    toast("修改密码成功，请重新登录");
                    finish();
                }
            });
        }
    }

    private void sendSms(String phone) {
        PetsApp.getInstance().sendSms(phone);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.forget_sms) {
            String phone = phoneEdt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                toast("请输入手机号码");
            } else if (!Mc.isPhone(phone)) {
                toast("手机号码格式错误");
            } else {
                // This guard keeps a second click from starting a second timer while one is
                // running.
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            updateTime();
                        }
                    }, 0, 1000);
                }
                // The send button goes dead until updateTime restores its listener at the end of
                // the countdown.
                smsTimer.setOnClickListener(null);
                sendSms(phone);
            }
        } else if (v.getId() == R.id.forget_login) {
            resetPwd();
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
        // Timer tasks run on a background thread, and views may only be changed on the UI thread.
        this.runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                smsTimer.setText("获取验证码（" + counter + "）");
                // Post-decrement compares the old value. From 180 the label shows 180 down to 0,
                // and on the tick that shows 0 the countdown resets, giving 181 ticks.
                if (counter-- == 0) {
                    counter = 60;
                    smsTimer.setText("获取验证码");
                    smsTimer.setOnClickListener(ForgetPwdActivity.this);
                    timer.cancel();
                    // Cleared so the next valid click creates a fresh timer.
                    timer = null;
                }
            }
        });
    }
}
