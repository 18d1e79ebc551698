package cn.valsania.android.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.valsania.android.pet.helper.Constants;
import cn.valsania.android.pet.ui.LoginActivity;
import cn.valsania.android.pet.ui.MainActivity;
import petserver.PetServer;

/**
 * Base of the jobs' tests: the app under Robolectric (PetsApp from the manifest) against stubs/server,
 * started once for the test run on a free loopback port; the app's base url setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static PetServer server;

    protected Application app;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = PetServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Constants.sp_name, Context.MODE_PRIVATE).edit()
                .putString(Constants.sp_baseurl, server.getBaseUrl()).commit();
    }

    /** Registers phone (password 123456) on the server unless it is there: the user's own setup, not a job. */
    protected static void register(String phone) throws Exception {
        post("common/getSms", "phone=" + phone);
        post("common/regist", "phone=" + phone + "&password=e10adc3949ba59abbe56e057f20f883e&code=" + server.getSms(phone));
    }

    /** Posts to the server as the app would, answering its body. */
    protected static String post(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Logs phone in from the app's start: the launcher opens the login screen (a username is saved),
     * the user logs in, and the main screen shows. Registers the phone first if needed.
     */
    protected MainActivity loginAs(String phone) throws Exception {
        register(phone);
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit()
                .putString("username", phone).putString("key", "123456").commit();
        app.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_start", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.login_login);
        waitFor("login", () -> PetsApp.getInstance().getMember() != null && login.isFinishing());
        return next(MainActivity.class);
    }

    /** Runs the main looper while background calls finish, until cond holds (fails after 10 s). */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending background calls come back (for checks that nothing changed). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** The texts shown under a view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
