package cn.valsania.android.pet.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.view.MessageFragment2;

/** Helpers of the message, chat and doctor tests. */
public abstract class ChatBase extends AppTest {

    private static long lastPick;

    /** Registers phone if needed and answers its member as it logs in (id, code, ukey). */
    protected static JSONObject member(String phone) throws Exception {
        register(phone);
        return JSON.parseObject(post("common/login", "phone=" + phone + "&password=e10adc3949ba59abbe56e057f20f883e"))
                .getJSONObject("datas");
    }

    /** The message tab of the main screen, once its latest messages have loaded. */
    protected static MessageFragment2 openMessages(MainActivity main) {
        click(main, R.id.nav_message);
        MessageFragment2 tab = (MessageFragment2) main.getSupportFragmentManager().findFragmentByTag("message");
        waitFor("message tab", () -> tab.getView() != null
                && ((ViewGroup) tab.getView().findViewById(R.id.message_chat_list)).getChildCount() > 0);
        return tab;
    }

    /** The first view under v (in a visible part) that matches. */
    protected static View first(View v, Predicate<View> p) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the first clickable view under root that shows text. */
    protected static void clickText(View root, String text) {
        View v = first(root, x -> x instanceof TextView && x.isClickable() && text.equals(((TextView) x).getText().toString()));
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list under v (a RecyclerView's child) that shows text. */
    protected static void clickRow(View v, String text) {
        ViewGroup rows = (ViewGroup) first(v, x -> x instanceof RecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + texts(v));
    }

    protected static EditText editText(View v) {
        return (EditText) first(v, x -> x instanceof EditText);
    }

    /**
     * The user allows pictures, taps the image view id of a, and picks a small PNG file in the picker. The picker
     * ignores an opening within 800 ms of the last (a double tap), so a user's next pick comes after that.
     */
    protected void pickPicture(Activity a, int id) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread.sleep(Math.max(0, lastPick + 850 - System.currentTimeMillis()));
        lastPick = System.currentTimeMillis();
        click(a, id);
        Intent picker = shadowOf(app).getNextStartedActivity();
        File f = new File(app.getCacheDir(), id + ".png");
        Files.write(f.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        LocalMedia m = new LocalMedia();
        m.setPath(f.getAbsolutePath());
        m.setMimeType("image/png");
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(m);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other member sends text to peer from their own IM client (signed in there as from). */
    protected void imSend(String from, String peer, String text) {
        TIMManager.getInstance().login(from, "sig", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ChatLayout client = new ChatLayout(app);
        client.initDefault();
        ChatInfo info = new ChatInfo();
        info.setId(peer);
        client.setChatInfo(info);
        editText(client.getInputLayout()).setText(text);
        clickText(client.getInputLayout(), "发送");
        client.exitChat();
    }
}
