package cn.valsania.android.pet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import cn.valsania.android.pet.helper.Constants;
import cn.valsania.android.pet.ui.LoginActivity;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.util.NetUtil;
import petserver.PetServer;

/**
 * Base of the jobs' tests: the app under Robolectric (PetsApp from the manifest) against stubs/server,
 * started once for the test run on a free loopback port; the app's base url setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one server serves the whole run; the first test starts it.
     */
    protected static PetServer server;

    protected Application app;

    /** The screens this test opened, closed again at its end. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = PetServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the base url is stored before any screen reads it.
        app.getSharedPreferences(Constants.sp_name, Context.MODE_PRIVATE).edit()
                .putString(Constants.sp_baseurl, server.getBaseUrl()).commit();
    }

    /**
     * Ends the test as a user leaves the app: the requests in flight answer while their screens are there,
     * then every screen still open is paused, stopped and destroyed, which stops its timers, players and
     * image loads. So nothing of this test reaches the main looper once the next test has begun.
     */
    @After
    public void leaveTheApp() throws InterruptedException {
        waitForRequests();
        // Newest first, so each screen closes before the one that started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        screens.clear();
        // Closing can start or answer requests of its own, so those are drained too.
        waitForRequests();
    }

    /** Waits until no request is out and no answer waits, seen twice 30 ms apart (a handed-on request starts late). */
    private static void waitForRequests() throws InterruptedException {
        // NetUtil's private static field is read by name; renaming "executor" breaks every test.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(NetUtil.class, "executor");
        // quiet counts idle checks in a row and goes back to 0 whenever the main looper has work.
        // Two in a row end the wait.
        for (int quiet = 0; quiet < 2; quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0) {
            waitFor("requests in flight", () -> requests.getActiveCount() == 0);
            Thread.sleep(30);
        }
    }

    /** Builds a screen as Android would start it, to be closed at the test's end. */
    protected static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // Only built; the caller takes it through setup and the lifecycle.
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        screens.add(c);
        return c;
    }

    /** Registers phone (password 123456) on the server unless it is there: the user's own setup, not a job. */
    protected static void register(String phone) throws Exception {
        // The answers are not read. getInputStream throws on an error status, so a repeat
        // registration must still answer success.
        post("common/getSms", "phone=" + phone);
        // The sms code is read from the server's side after getSms has made it.
        post("common/regist", "phone=" + phone + "&password=e14fcd72fc01736928c70c08a0328de5&code=" + server.getSms(phone));
    }

    /** Posts to the server as the app would, answering its body. */
    protected static String post(String action, String form) throws Exception {
        // For example, action "common/login" posts to <base>/api/common/login.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A 4xx or 5xx status makes getInputStream throw, so a server error fails the test here.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Registers phone if needed and answers its member as it logs in (id, code, ukey). */
    protected static JSONObject member(String phone) throws Exception {
        register(phone);
        // The member's fields sit under "datas" in the login answer.
        return JSON.parseObject(post("common/login", "phone=" + phone + "&password=e14fcd72fc01736928c70c08a0328de5"))
                .getJSONObject("datas");
    }

    /** Registers phone if needed and answers its member id (setup through the server). */
    protected static long memberId(String phone) throws Exception {
        return member(phone).getLongValue("id");
    }

    /** The id in an answer's datas. */
    protected static long idOf(String answer) {
        return JSON.parseObject(answer).getJSONObject("datas").getLongValue("id");
    }

    /** A one-pixel PNG (base64): the picture users pick and upload in the tests. */
    protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /** Uploads PNG through common/upload as a file of type for linkId, sent with ownerField=owner (ukey or memberId). */
    protected static void upload(String ownerField, String owner, String type, long linkId) throws Exception {
        // Each part opens with "--" plus this boundary, and the body ends with the boundary
        // followed by "--".
        String b = "----upload";
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/common/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder s = new StringBuilder();
        // The text fields come first and the file last, each part closed by CRLF.
        for (String[] kv : new String[][]{{ownerField, owner}, {"type", type}, {"linkId", "" + linkId}}) {
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(kv[0])
                    .append("\"\r\n\r\n").append(kv[1]).append("\r\n");
        }
        s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(s.toString().getBytes(StandardCharsets.UTF_8));
            out.write(Base64.getDecoder().decode(PNG));
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The answer is read only so the upload has finished before the test goes on.
            in.readAllBytes();
        }
    }

    /**
     * Logs phone in from the app's start: the launcher opens the login screen (a username is saved),
     * the user logs in, and the main screen shows. Registers the phone first if needed.
     */
    protected MainActivity loginAs(String phone) throws Exception {
        register(phone);
        // These stored values decide the screens the launcher hands on to.
        app.getSharedPreferences("_user_info_", Context.MODE_PRIVATE).edit()
                .putString("username", phone).commit();
        app.getSharedPreferences("APP_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_start", false).commit();
        // Started as the launcher would be; it is expected to hand on to LoginActivity.
        build(MainActivity.class, null).setup();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_login);
        // Waits for both the member and the finished login screen, so main has been started before
        // next() looks for it.
        waitFor("login", () -> PetsApp.getInstance().getMember() != null && login.isFinishing());
        return next(MainActivity.class);
    }

    /** Runs the main looper while background calls finish, until cond holds (fails after 10 s). */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, so answers posted to the main looper are handled
            // first.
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
        // A fixed 600 ms with no condition: this is for checks that something did not happen.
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
    protected <T extends Activity> T next(Class<T> expected) {
        return nextController(expected).get();
    }

    /** Like next(), keeping the controller so the test can take the activity through pause and resume. */
    protected <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
        // getNextStartedActivity takes the intent, so each screen is started only once; any other
        // class fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> c = build(expected, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Waits until the app starts its next screen (after a server answer), and starts it. */
    protected <T extends Activity> T nextAfterCall(Class<T> expected) {
        // peek leaves the intent in place for next() to take.
        waitFor(expected.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        return next(expected);
    }

    /** Hands the result from set on finishing back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        // The screen's own start intent stands for the request it was started with.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * performClick runs the listener directly; idling then runs whatever it posted.
     */
    protected static void tap(View v) {
        v.performClick();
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
        // Invisible and gone views are skipped along with everything under them.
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

    /** The main screen's mine tab, once its header has loaded. */
    protected static View openMine(MainActivity main) {
        click(main, R.id.nav_mine);
        View root = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        waitFor("mine header", () -> texts(root).stream().anyMatch(t -> t.contains("ID:")));
        return root;
    }

    protected static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** The text of a's view id ("" while the view is not there yet). */
    protected static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** Taps the shown view under root whose text is text (or its nearest parent that takes taps). */
    protected static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // Climbs to the nearest parent that takes taps. It stops below a RecyclerView, so at most
        // the row itself is tapped.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** The shown text view under v whose text is text, looked for from the last drawn (the topmost) back; or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Later children are drawn on top, so text in a dialog wins over the same text behind
            // it.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits for the first row of a list under root that shows text. */
    protected static View row(View root, String text) {
        waitFor("row " + text, () -> rowIn(root, text) != null);
        // Looked up again, because the condition's result is not kept.
        return rowIn(root, text);
    }

    protected static void tapRow(View root, String text) {
        tap(row(root, text));
    }

    private static View rowIn(View root, String text) {
        // Only lists on screen count, and only rows laid out as children, not items scrolled off.
        if (root instanceof RecyclerView && root.isShown()) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                if (texts(((RecyclerView) root).getChildAt(i)).contains(text)) {
                    return ((RecyclerView) root).getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = rowIn(((ViewGroup) root).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The user allows the app to read and write pictures (asked for before the picker opens). */
    protected void allowPictures() {
        // Both permissions are granted, so the picker's request is answered yes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickerTapsApart();
    }

    /**
     * The picker ignores a tap within 800 ms of its last one, timed on the test clock that each test restarts:
     * a user's taps on it are seconds apart.
     */
    protected static void pickerTapsApart() {
        // Any clock value less this is over 800 ms, so the next tap always counts.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1_000_000L);
    }

    /** Answers the picker that a opened last with these pictures (small PNG files) picked. */
    protected void pick(Activity a, String... names) throws Exception {
        // Takes the picker intent, so the result goes back with that screen's request code.
        Intent picker = shadowOf(app).getNextStartedActivity();
        if (picker == null) {
            throw new AssertionError("the picker did not open");
        }
        List<LocalMedia> list = new ArrayList<>();
        for (String name : names) {
            File f = new File(app.getCacheDir(), name);
            // Real files in the cache dir with plain absolute paths, so the fragment uploads them
            // without the content: branch.
            Files.write(f.toPath(), Base64.getDecoder().decode(PNG));
            LocalMedia m = new LocalMedia();
            m.setPath(f.getAbsolutePath());
            m.setMimeType("image/png");
            list.add(m);
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        shadowOf(Looper.getMainLooper()).idle();
        // Reset again, so the next tap on the picker within the same test is not ignored.
        pickerTapsApart();
    }
}
