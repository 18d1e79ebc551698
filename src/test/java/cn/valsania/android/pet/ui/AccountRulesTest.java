/*
 * Robolectric tests of the refusals on the registration, login and password-reset screens, and of
 * an IM signature being fetched when the member holds none. Each test starts from MainActivity and
 * checks the toast shown. It also checks that no further screen opens or that the screen stays
 * open.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;

import com.tencent.imsdk.TIMManager;

import org.junit.Test;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.util.Mc;

/** The checks the account screens make, and the server's refusals they show. */
public class AccountRulesTest extends AppTest {

    @Test
    public void registrationNeedsTheAgreementAllFieldsAndTheRightCode() throws Exception {
        String phone = "13900010021";
        // With no saved username, the start screen hands over to registration.
        build(MainActivity.class, null).setup();
        RegistActivity reg = next(RegistActivity.class);
        type(reg, R.id.regist_phone, phone);
        type(reg, R.id.regist_password, "abc123");
        // The agreement is checked before the fields: phone and password are typed but the box is
        // unticked, and the agreement toast comes first.
        click(reg, R.id.regist_login);
        assertEquals("请阅读并同意平台《隐私政策》", toast());

        ((CheckBox) reg.findViewById(R.id.regist_chk)).setChecked(true);
        click(reg, R.id.regist_login);
        // With the box ticked but no SMS code typed, the form still counts as incomplete.
        assertEquals("请将资料填写完整", toast());

        click(reg, R.id.regist_getcode);
        waitFor("sms", () -> "验证码发送成功".equals(toast()));
        reg.timer.cancel();
        // This wrong code passes the local checks and is refused by the server, so no next screen
        // starts.
        type(reg, R.id.regist_sms, "000000");
        click(reg, R.id.regist_login);
        waitFor("refusal", () -> "验证码错误".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the right code with no password: refused before anything is sent
        type(reg, R.id.regist_sms, server.getSms(phone));
        type(reg, R.id.regist_password, "");
        click(reg, R.id.regist_login);
        assertEquals("请将资料填写完整", toast());
        settle();
        // A login with the MD5 of an empty password must not answer code 1, which shows that no
        // account was created.
        assertFalse(post("common/login", "phone=" + phone + "&password=" + Mc.md5To32("")).contains("\"code\":1"));
    }

    @Test
    public void loginNeedsPhoneAndPassword() throws Exception {
        // A saved username makes the start screen open login instead of registration.
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit().putString("username", "13900010022").commit();
        build(MainActivity.class, null).setup();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.login_login);
        assertEquals("请输入手机号和密码登陆", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void imSignatureIsAskedForWhenTheMemberHasNone() throws Exception {
        loginAs("13900010023");
        Member m = PetsApp.getInstance().getMember();
        // The normal login must first reach the IM SDK. Logging out and clearing the stored
        // signature then forces imLogin to fetch a signature before the member's code is the IM
        // user again.
        waitFor("IM login", () -> m.getCode().equals(TIMManager.getInstance().getLoginUser()));
        TIMManager.getInstance().logout(null);
        m.setTxImSign(null);
        PetsApp.getInstance().imLogin();
        waitFor("IM login with a fetched signature", () -> m.getCode().equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void newPasswordMustBeTypedTwiceAlike() throws Exception {
        // Passwords 654321 and 654320 differ, so the form is refused locally, even with an
        // arbitrary code, and the screen stays open.
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit().putString("username", "13900010024").commit();
        build(MainActivity.class, null).setup();
        click(next(LoginActivity.class), R.id.login_forget);
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        type(forget, R.id.forget_phone, "13900010024");
        type(forget, R.id.forget_code, "123456");
        type(forget, R.id.forget_password, "654321");
        type(forget, R.id.forget_password2, "654320");
        click(forget, R.id.forget_login);
        assertEquals("两次设置密码不一致", toast());
        assertFalse(forget.isFinishing());
    }
}
