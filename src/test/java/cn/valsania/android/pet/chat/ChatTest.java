/*
 * Drives the one-to-one chat through Robolectric against the test server. The server sets up each
 * conversation first: members follow each other and the friend sends an IM message. Then the
 * logged-in member opens the chat from the message tab, or from the service entry of the release
 * overlay. Each test taps real views and asserts on visible text, on the message list's children
 * and on toasts. The helpers screen, send and serviceChat share the R.id.chat_layout lookup, and
 * serviceChat needs a MainActivity that has already logged in.
 */
package cn.valsania.android.pet.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.im.UserInfo;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.MemberInfoActivity;
import cn.valsania.android.pet.view.MessageFragment2;

/** The one-to-one chat (IMActivity on TUIKit) and customer service. */
public class ChatTest extends ChatBase {

    /**
     * Returns the whole decor view so texts() sees the title bar and the message list together.
     */
    private static View screen(IMActivity chat) {
        return chat.getWindow().getDecorView();
    }

    private static void send(IMActivity chat, String text) {
        // Sets the text before tapping the 发送 button, and each caller then looks for that text on
        // screen.
        InputLayout input = ((ChatLayout) chat.findViewById(R.id.chat_layout)).getInputLayout();
        editText(input).setText(text);
        tapText(input, "发送");
    }

    /** The customer service chat from the + overlay of the navbar. */
    private IMActivity serviceChat(MainActivity main) {
        click(main, R.id.nav_release);
        main.findViewById(R.id.release_service).performClick();
        // Returns the IMActivity the service entry started; serviceAnswerAfterLeavingOpensNothing
        // shows the same taps start nothing once the main screen is gone.
        return nextAfterCall(IMActivity.class);
    }

    @Test
    public void chatShowsBothSidesSendsTextAndFacesAndAvatarOpensProfile() throws Exception {
        // The follow and the first message are sent through the server before login, so the
        // conversation already exists when the tab loads.
        JSONObject friend = member("13900040202"), me = member("13900040201");
        post("common/follow", "memberId=" + friend.getLong("id") + "&followId=" + me.getLong("id"));
        imSend(friend.getString("code"), me.getString("code"), "你好，谢谢关注");

        MainActivity main = loginAs("13900040201");
        assertTrue(UserInfo.getInstance().isAutoLogin());
        MessageFragment2 tab = openMessages(main);
        ((ViewGroup) tab.getView().findViewById(R.id.message_chat_list)).getChildAt(0).performClick();
        IMActivity chat = next(IMActivity.class);
        // The friend's nickname in the title and the received message must both show.
        assertTrue(texts(screen(chat)).containsAll(List.of("宠友0202", "你好，谢谢关注")));

        send(chat, "不客气");
        assertTrue(texts(screen(chat)).contains("不客气"));
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        // The ☺ button opens the face panel, and faces are found by content description because
        // they carry no text.
        tapText(layout.getInputLayout(), "☺");
        // The sticker panel holds ConfigHelper's 17 faces, images from the 4350/ assets.
        ImageView face = (ImageView) first(layout.getInputLayout(), v -> "tt00@2x".equals(v.getContentDescription()));
        // All faces share one parent, so its child count is the number of faces.
        assertEquals(17, ((ViewGroup) face.getParent()).getChildCount());
        assertNotNull(face.getDrawable());
        // Sending a face makes three messages: the friend's text, 不客气, then the face. So index 2
        // holds the custom-face item.
        face.performClick();
        ViewGroup messages = layout.getMessageLayout();
        assertEquals(3, messages.getChildCount());
        assertNotNull(first(messages.getChildAt(2), v -> "[自定义表情]".equals(v.getContentDescription())));

        // The friend's message is on the left: its avatar opens the friend's profile.
        ((ViewGroup) messages.getChildAt(0)).getChildAt(0).performClick();
        MemberInfoActivity profile = next(MemberInfoActivity.class);
        // The profile fills in later, so the test waits for the nickname instead of asserting at
        // once.
        waitFor("profile", () -> texts(profile.getWindow().getDecorView()).contains("宠友0202"));
    }

    @Test
    public void serviceEntryOpensChatWithServiceAccount() throws Exception {
        IMActivity chat = serviceChat(loginAs("13900040203"));
        assertTrue(texts(screen(chat)).contains("官方客服"));
        send(chat, "请问怎么领养");
        assertTrue(texts(screen(chat)).contains("请问怎么领养"));
    }

    /** The app closed before the service account arrives: nothing opens, and nothing fails. */
    @Test
    public void serviceAnswerAfterLeavingOpensNothing() throws Exception {
        // These are the same taps as serviceChat, but the main activity then goes through pause,
        // stop and destroy before anything is started.
        MainActivity main = loginAs("13900040205");
        click(main, R.id.nav_release);
        main.findViewById(R.id.release_service).performClick();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().stop().destroy();
        // After the activity is gone, settle lets the pending answer arrive, and the check is that
        // no activity was started.
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reportPartnerNeedsAReason() throws Exception {
        IMActivity chat = serviceChat(loginAs("13900040204"));
        // The chat's + opens a menu, and its R.string.warning entry opens the report dialog tagged
        // __alert_fragment__.
        tapText(screen(chat), "+");
        tapText(screen(chat), chat.getString(R.string.warning));
        View dialog = chat.getSupportFragmentManager().findFragmentByTag("__alert_fragment__").getView();

        // Submitting with no box ticked is refused with a toast, and the dialog stays.
        dialog.findViewById(R.id.dynamic_menu_submit).performClick();
        assertEquals("请勾选举报分类", toast());

        ((CheckBox) dialog.findViewById(R.id.alert_item_0)).setChecked(true);
        // With item 0 ticked the report is sent. Once the success toast shows, the dialog fragment
        // has been removed.
        dialog.findViewById(R.id.dynamic_menu_submit).performClick();
        waitFor("reported", () -> "已举报，等待管理员审核".equals(toast()));
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag("__alert_fragment__") == null);
    }
}
