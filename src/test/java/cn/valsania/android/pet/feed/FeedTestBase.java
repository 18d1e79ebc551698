package cn.valsania.android.pet.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.valsania.android.pet.AppTest;

/** Posts made through the server as the app's own posting would, for the feed jobs to show. */
abstract class FeedTestBase extends AppTest {

    /** Logs phone in on the server (registering it first) and answers its ukey. */
    static String ukey(String phone) throws Exception {
        register(phone);
        return JSON.parseObject(post("common/login", "phone=" + phone + "&password=e10adc3949ba59abbe56e057f20f883e"))
                .getJSONObject("datas").getString("ukey");
    }

    /** dynamic/addDynamic by phone on board model; answers the new post's id. */
    static long addDynamic(String phone, String model, String content, String areaCode) throws Exception {
        String form = "ukey=" + ukey(phone) + "&model=" + model + "&content=" + enc(content)
                + (areaCode == null ? "" : "&areaCode=" + areaCode);
        String answer = post("dynamic/addDynamic", form);
        if (!answer.startsWith("{\"code\":1")) {
            throw new AssertionError(answer);
        }
        return JSON.parseObject(answer).getJSONObject("datas").getLongValue("id");
    }

    /** Uploads a one-pixel PNG as an image of the post (common/upload type=dynamic). */
    static void addImage(String phone, long dynamicId) throws Exception {
        String b = "----feed";
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/common/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder s = new StringBuilder();
        for (String[] kv : new String[][]{{"ukey", ukey(phone)}, {"type", "dynamic"}, {"linkId", "" + dynamicId}}) {
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(kv[0])
                    .append("\"\r\n\r\n").append(kv[1]).append("\r\n");
        }
        s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n");
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        try (OutputStream out = c.getOutputStream()) {
            out.write(s.toString().getBytes(StandardCharsets.UTF_8));
            out.write(png);
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }

    /** Like next(), keeping the controller so the test can take the activity through pause and resume. */
    <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The dialog fragment shown under tag, once it is up. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(FragmentActivity a, String tag) {
        waitFor("dialog " + tag, () -> {
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(DialogFragment d, int id) {
        tap(d.getDialog().findViewById(id));
    }
}
