/*
 * Robolectric tests of the account flows that start from MainActivity, run against the test
 * server. They cover registering with a real SMS code and logging in, and the IM and upload
 * sign-ins together with the remembered phone. They also cover resetting a forgotten password, the
 * agreement WebView pages, exit from the profile screen, and the one-time privacy dialog. Because
 * logins, SMS sends and logouts finish asynchronously, the tests poll with waitFor rather than
 * asserting at once.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.upload.impl.TXUGCPublishOptCenter;

/** Account jobs from the app's start: register, log in, reset the password, the agreement pages, exit, privacy consent. */
public class AccountTest extends AppTest {

    @Test
    public void registerThenLogIn() throws Exception {
        String phone = "13900010001";
        // No saved username, so the start screen opens registration.
        build(MainActivity.class, null).setup();
        RegistActivity reg = next(RegistActivity.class);
        type(reg, R.id.regist_phone, phone);
        click(reg, R.id.regist_getcode);
        waitFor("sms", () -> "验证码发送成功".equals(toast()));
        reg.timer.cancel();
        type(reg, R.id.regist_password, "abc123");
        // The code the server recorded for this phone is typed, so the server accepts the
        // registration.
        type(reg, R.id.regist_sms, server.getSms(phone));
        ((CheckBox) reg.findViewById(R.id.regist_chk)).setChecked(true);
        click(reg, R.id.regist_login);
        waitFor("regist", () -> "注册成功，请登录".equals(toast()));

        // A successful registration hands on to the login screen.
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_login);
        // Login finishes asynchronously and counts as done once the app holds a member.
        waitFor("login", () -> PetsApp.getInstance().getMember() != null);
        assertEquals(phone, PetsApp.getInstance().getMember().getPhone());
        next(MainActivity.class);
    }

    @Test
    public void logInSignsIntoImAndUploadAndRemembersTheUser() throws Exception {
        String phone = "13900010002";
        loginAs(phone);
        Member m = PetsApp.getInstance().getMember();
        // IM login counts as done when the IM SDK's login user equals the member's code.
        waitFor("IM login", () -> m.getCode().equals(TIMManager.getInstance().getLoginUser()));
        assertEquals("IM已成功登陆", toast());
        // The upload signature arrives on its own. Once it is non-empty, the upload center's
        // transport for that key must carry the same signature.
        waitFor("upload sign", () -> !PetsApp.getInstance().getUploadSign().isEmpty());
        String sign = PetsApp.getInstance().getUploadSign();
        assertEquals(sign, TXUGCPublishOptCenter.getInstance().getTransport(sign).getSignature());
        // the next login screen is filled in with the saved phone; the password is not kept
        PetsApp.getInstance().setMember(null);
        build(MainActivity.class, null).setup();
        LoginActivity again = next(LoginActivity.class);
        assertEquals(phone, ((TextView) again.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.login_password)).getText().toString());
        assertFalse(app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).contains("key"));
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String phone = "13900010003";
        // register gives the account the password 123456, which the old-password attempt below
        // relies on.
        register(phone);
        // A saved username makes the start screen open login, from where the reset is reached.
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit().putString("username", phone).commit();
        build(MainActivity.class, null).setup();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.login_forget);
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        type(forget, R.id.forget_phone, phone);
        click(forget, R.id.forget_sms);
        waitFor("sms", () -> "验证码已发送，请注意查收".equals(toast()));
        forget.timer.cancel();
        type(forget, R.id.forget_code, server.getSms(phone));
        type(forget, R.id.forget_password, "654321");
        type(forget, R.id.forget_password2, "654321");
        click(forget, R.id.forget_login);
        // A successful reset finishes the reset screen, so its finishing marks completion before
        // the toast is read.
        waitFor("reset", () -> forget.isFinishing());
        assertEquals("修改密码成功，请重新登录", toast());

        // The login screen opened earlier is still alive and is reused for both attempts.
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_login);
        waitFor("old password refused", () -> "密码错误".equals(toast()));
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_login);
        waitFor("login", () -> PetsApp.getInstance().getMember() != null);
    }

    @Test
    public void agreementAndPrivacyPagesLoadFromTheServer() throws Exception {
        build(MainActivity.class, null).setup();
        RegistActivity reg = next(RegistActivity.class);
        // Both links on the registration screen open their own page screens.
        click(reg, R.id.myinfo_yhxy);
        YHActivity yh = next(YHActivity.class);
        click(reg, R.id.myinfo_yszc);
        YSActivity ys = next(YSActivity.class);

        // Robolectric's WebView shadow records the last URL loaded, and that URL is compared with
        // the server's agreement and privacy endpoints.
        String yhUrl = shadowOf((WebView) yh.findViewById(R.id.partner_container)).getLastLoadedUrl();
        String ysUrl = shadowOf((WebView) ys.findViewById(R.id.partner_container)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/api/common/getYhxy", yhUrl);
        assertEquals(server.getBaseUrl() + "/api/common/getYsxy", ysUrl);
        assertTrue(texts(yh.getWindow().getDecorView()).contains("用户协议"));
        assertTrue(texts(ys.getWindow().getDecorView()).contains("隐私政策"));
        // the pages the WebViews load (Robolectric's WebView draws nothing)
        assertTrue(get(yhUrl).contains("<h3>用户协议</h3>"));
        assertTrue(get(ysUrl).contains("<h3>隐私政策</h3>"));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitLogsOutOfImAndTheServer() throws Exception {
        MainActivity main = loginAs("13900010004");
        String ukey = PetsApp.getInstance().getMember().getUkey();
        click(main, R.id.nav_mine);
        click(main, R.id.mine_edit_info);
        MyInfoActivity info = next(MyInfoActivity.class);

        // exitApp ends with System.exit(0): refuse it, so that this JVM lives on (exitApp swallows the refusal)
        SecurityManager before = System.getSecurityManager();
        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            // The click runs only once the refusing manager is in place, because otherwise
            // System.exit would end the whole test run.
            assertSame(noExit, System.getSecurityManager());
            click(info, R.id.myinfo_exit);
        } finally {
            // The earlier manager is restored even if the click throws, so later tests do not run
            // under NoExit.
            System.setSecurityManager(before);
        }
        // asked shows that exitApp got as far as System.exit.
        assertTrue(noExit.asked);
        // An empty IM login user means the IM session was logged out.
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        waitFor("IM logout", () -> "IM已成功退出".equals(toast()));
        // Polls until a request with the old ukey is answered with 请先登录, which shows the server
        // session was ended.
        waitFor("server logout", () -> {
            try {
                return post("common/getTxIMSign", "ukey=" + ukey).contains("请先登录");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void privacyDialogShowsOnTheFirstStartUntilAccepted() throws Exception {
        String phone = "13900010005";
        register(phone);
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit()
                .putString("username", phone).commit();
        build(MainActivity.class, null).setup();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_login);
        // A successful login finishes the login screen and starts the main screen.
        waitFor("login", () -> login.isFinishing());
        next(MainActivity.class);

        // On the first start after login, the main screen shows the privacy AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("隐私政策"));
        // Accepting closes the dialog and stores is_first_start as false in APP_SETTING.
        tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertFalse(app.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).getBoolean("is_first_start", true));

        // the main screen started again asks no more
        build(MainActivity.class, null).setup();
        // A new main screen shows no new dialog, so the latest dialog is still the accepted one,
        // and no other screen is started.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Reads the whole response body as UTF-8 text, and try-with-resources closes the stream even
     * when reading fails.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Allows everything but System.exit, which it records and refuses. */
    @SuppressWarnings("removal")
    private static class NoExit extends SecurityManager {
        /**
         * volatile, so a call to checkExit on any thread is seen by the thread that asserts on it.
         */
        volatile boolean asked;

        /**
         * Both checkPermission overrides grant everything, so the installed manager affects
         * nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            asked = true;
            // Throwing here makes System.exit end by exception instead of halting the JVM.
            throw new SecurityException("exit refused by the test");
        }
    }
}
