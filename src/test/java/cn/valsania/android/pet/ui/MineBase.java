package cn.valsania.android.pet.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.R;

/** Helpers of the my-page, profile, pet and address tests. */
abstract class MineBase extends AppTest {

    /** Registers phone if needed and answers its member id (setup through the server). */
    static long memberId(String phone) throws Exception {
        register(phone);
        return JSON.parseObject(post("common/login", "phone=" + phone + "&password=e10adc3949ba59abbe56e057f20f883e"))
                .getJSONObject("datas").getLongValue("id");
    }

    /** The id in an answer's datas. */
    static long idOf(String answer) {
        return JSON.parseObject(answer).getJSONObject("datas").getLongValue("id");
    }

    /** Uploads a small PNG as a photo of the pet (common/upload type=pet), as the app's pet album does. */
    static void petPhoto(long memberId, long petId) throws Exception {
        String b = "----mine";
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/common/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder s = new StringBuilder();
        for (String[] kv : new String[][]{{"memberId", "" + memberId}, {"type", "pet"}, {"linkId", "" + petId}}) {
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
            in.readAllBytes();
        }
    }

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    static long lastPick;

    /**
     * The user allows the app to read and write pictures (asked for before the picker opens). The picker ignores a
     * second opening within 800 ms (a double tap), so a user's next pick comes after that.
     */
    void allowPictures() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread.sleep(Math.max(0, lastPick + 850 - System.currentTimeMillis()));
    }

    /** Answers the picker that a opened last with these pictures (small PNG files) picked. */
    void pick(Activity a, String... names) throws Exception {
        Intent picker = shadowOf(app).getNextStartedActivity();
        if (picker == null) {
            throw new AssertionError("the picker did not open");
        }
        List<LocalMedia> list = new ArrayList<>();
        for (String name : names) {
            File f = new File(app.getCacheDir(), name);
            Files.write(f.toPath(), Base64.getDecoder().decode(PNG));
            LocalMedia m = new LocalMedia();
            m.setPath(f.getAbsolutePath());
            m.setMimeType("image/png");
            list.add(m);
        }
        lastPick = System.currentTimeMillis();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result a set on finishing back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like next, keeping the controller to move the screen through its lifecycle. */
    <T extends Activity> ActivityController<T> nextScreen(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The screen goes behind the one it opened and comes back when that one closes. */
    static void comeBack(ActivityController<?> c) {
        c.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's mine tab, once its header has loaded. */
    static View openMine(MainActivity main) {
        click(main, R.id.nav_mine);
        View root = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        waitFor("mine header", () -> texts(root).stream().anyMatch(t -> t.contains("ID:")));
        return root;
    }

    /** Taps the shown view under root whose text is text. */
    static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of list that shows text. */
    static void tapRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + texts(list));
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View content(FragmentActivity a) {
        return a.findViewById(android.R.id.content);
    }
}
