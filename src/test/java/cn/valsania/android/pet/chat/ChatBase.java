package cn.valsania.android.pet.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.function.Predicate;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.view.MessageFragment2;

/** Helpers of the message, chat and doctor tests. */
public abstract class ChatBase extends AppTest {

    /** The message tab of the main screen, once its latest messages have loaded. */
    protected static MessageFragment2 openMessages(MainActivity main) {
        // Tapping the navbar item is what creates the tab; its fragment is then found by the tag
        // "message".
        click(main, R.id.nav_message);
        MessageFragment2 tab = (MessageFragment2) main.getSupportFragmentManager().findFragmentByTag("message");
        // The wait needs a view and at least one row, since callers read child 0 of the chat list,
        // which is null on an empty list.
        waitFor("message tab", () -> tab.getView() != null
                && ((ViewGroup) tab.getView().findViewById(R.id.message_chat_list)).getChildCount() > 0);
        return tab;
    }

    /** The first view under v (in a visible part) that matches. */
    protected static View first(View v, Predicate<View> p) {
        // An invisible view hides its whole subtree, so neither v nor anything under it can match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (p.test(v)) {
            return v;
        }
        // Depth first, children in order: the first match in layout order wins. A plain view ends
        // the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * This is null when no visible EditText is under v, and callers then fail on setText.
     */
    protected static EditText editText(View v) {
        return (EditText) first(v, x -> x instanceof EditText);
    }

    /** The user allows pictures, taps the image view id of a, and picks a small PNG file in the picker. */
    protected void pickPicture(Activity a, int id) throws Exception {
        allowPictures();
        click(a, id);
        // The picked file is named after the id, and MyDoctorTest finds it in the cache dir by
        // that name.
        pick(a, id + ".png");
    }

    /** The other member sends text to peer from their own IM client (signed in there as from). */
    protected void imSend(String from, String peer, String text) {
        // A failed login throws inside the callback, so it fails the test when the looper runs it.
        TIMManager.getInstance().login(from, "sig", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
            }
        });
        // Runs the login callbacks before the chat is built, so the text goes out signed in as
        // from.
        shadowOf(Looper.getMainLooper()).idle();
        ChatLayout client = new ChatLayout(app);
        client.initDefault();
        ChatInfo info = new ChatInfo();
        info.setId(peer);
        client.setChatInfo(info);
        editText(client.getInputLayout()).setText(text);
        tapText(client.getInputLayout(), "发送");
        client.exitChat();
    }
}
