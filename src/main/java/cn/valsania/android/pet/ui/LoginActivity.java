/*
 * Shows the login screen. It prefills the phone number from shared preferences, starts an update
 * check, and routes the three buttons to login, forgot-password and registration. login sends the
 * phone and the hashed password. On success it stores the phone, removes any stored password,
 * passes the member to the app and opens the main screen. Permission results for the request code
 * in Utils are handled here, and activity results are forwarded to the fragment tagged "update".
 */
package cn.valsania.android.pet.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.im.Utils;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

public class LoginActivity extends BaseActivity {
    EditText  phoneEdt;
    EditText passwordEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar().setTitle("登陆").hideBack();
        phoneEdt = findViewById(R.id.login_phone);
        passwordEdt = findViewById(R.id.login_password);
        findViewById(R.id.login_forget).setOnClickListener(this);
        findViewById(R.id.login_login).setOnClickListener(this);
        findViewById(R.id.login_regist).setOnClickListener(this);
        // The same "_user_info_" preferences are written by the login callback. That callback
        // removes "key", so after a successful login the password field is normally prefilled
        // empty.
        SharedPreferences sp =  getSharedPreferences("_user_info_", Context.MODE_PRIVATE);
        String username = sp.getString("username", "");
        String key = sp.getString("key", "");
        phoneEdt.setText(username);
        passwordEdt.setText(key);
        PetsApp.getInstance().checkUpdate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.login_forget) {
            forget();
        } else if (v.getId() == R.id.login_login) {
            String phone = phoneEdt.getText().toString();
            String password = passwordEdt.getText().toString();
            login(phone, password);
        } else if (v.getId() == R.id.login_regist) {
            regist();
        }
    }

    private void login(String phone, String password) {
        // Nothing is sent unless both fields are filled.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            toast("请输入手机号和密码登陆");
        } else {
            // The login button's listener is removed to block repeat submits. Both the success
            // callback and onErr put it back.
            findViewById(R.id.login_login).setOnClickListener(null);
            String passwordMd5 = Mc.md5To32(password);
            WebParams webParams = WebParams.get("common", "login");
            webParams.addParam("phone", phone)
                    .addParam("password", passwordMd5);
            NetUtil.api(webParams, new NetDataHandler<Member>(Member.class) {
                @Override
                public void callback(String msg, Resp resp) {
                    // The listener is restored on success, so the button works again if this
                    // screen is reached before finish takes effect.
                    findViewById(R.id.login_login).setOnClickListener(LoginActivity.this::onClick);
                    SharedPreferences.Editor editor =  getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit();
                    editor.putString("username", phone);
                    // 密码不存本地，也清掉以前存下的
                    editor.remove("key");
                    // commit writes synchronously, so the phone is saved before the main screen
                    // starts.
                    editor.commit();
                    Member user = (Member) resp.getData();
                    // The app is told about the member before MainActivity starts.
                    PetsApp.getInstance().onLogin(user);
                    startActivity(MainActivity.class);
                    finish();
                }

                @Override
                public void onErr(String code, String msg) {
                    super.onErr(code, msg);
                    // Without this restore, a failed login would leave the button dead.
                    findViewById(R.id.login_login).setOnClickListener(LoginActivity.this::onClick);
                }
            });
        }
    }

    private void forget() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    private void regist() {
        startActivity(RegistActivity.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Utils.REQ_PERMISSION_CODE:
                // Only the first entry of grantResults is checked for the request code in Utils.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast("未全部授权，部分功能可能无法使用！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An activity result is passed on only when a fragment tagged "update" is currently
        // attached.
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("update");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loginFast() {}
}
