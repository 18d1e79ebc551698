/*
 * Checks the message tab's unread counters and the three notice lists behind it against the test
 * server. Each test logs in a fresh member, reads a badge TextView and opens a list activity from
 * the tab. It then returns with backToTab and checks that the badge and the row's unread mark have
 * gone. The tests keep the same MessageFragment2 reference across backToTab and read the reloaded
 * badges from it.
 */
package cn.valsania.android.pet.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.MsgDeliveryActivity;
import cn.valsania.android.pet.ui.MsgInteractActivity;
import cn.valsania.android.pet.ui.MsgSystemActivity;
import cn.valsania.android.pet.ui.SwipeRefreshRecyclerView;
import cn.valsania.android.pet.view.MessageFragment2;

/** The message tab (navbar 消息) and its system, interaction and trade notice lists. */
public class MessageTest extends ChatBase {

    /**
     * Looks up a badge by id in the tab's own view. A hidden badge is checked with isShown rather
     * than by its text.
     */
    private static TextView badge(MessageFragment2 tab, int id) {
        return tab.getView().findViewById(id);
    }

    /** Shows the tab again after another page, as the navbar does (it reloads). */
    private static void backToTab(MainActivity main) {
        // Leaving for home first lets the tap on nav_message show the tab again. settle then lets
        // the reload finish before badges are read.
        click(main, R.id.nav_home);
        click(main, R.id.nav_message);
        settle();
    }

    @Test
    public void tabCountsUnreadAndSystemMessagesShowReadAfterwards() throws Exception {
        MainActivity main = loginAs("13900040101");
        MessageFragment2 tab = openMessages(main);
        // A new member starts with one system message, the welcome, and no interaction notices.
        assertEquals("1", badge(tab, R.id.message_sys_num).getText().toString());
        assertFalse(badge(tab, R.id.message_hd_num).isShown());
        View welcome = ((ViewGroup) tab.getView().findViewById(R.id.message_chat_list)).getChildAt(0);
        assertTrue(texts(welcome).contains("欢迎加入"));
        // While the welcome row is unread, msg_readed is shown on it; after the system list is
        // read it must be hidden.
        assertTrue(welcome.findViewById(R.id.msg_readed).isShown());

        tab.getView().findViewById(R.id.message_sys).performClick();
        MsgSystemActivity sys = next(MsgSystemActivity.class);
        // Opening the system list marks the welcome read. The test waits for its text, then
        // settles so the read update completes before leaving.
        waitFor("system messages", () -> texts(sys.getWindow().getDecorView()).contains("欢迎来到宠友圈，快去发布你的第一条动态吧！"));
        settle();

        backToTab(main);
        assertFalse(badge(tab, R.id.message_sys_num).isShown());
        welcome = ((ViewGroup) tab.getView().findViewById(R.id.message_chat_list)).getChildAt(0);
        assertFalse(welcome.findViewById(R.id.msg_readed).isShown());
    }

    @Test
    public void interactionNoticeOpensChatWithThatMemberAndShowsAddedAfterwards() throws Exception {
        JSONObject fan = member("13900040103");
        MainActivity main = loginAs("13900040102");
        // The fan follows the logged-in member through the server after login, which gives one
        // interaction notice.
        post("common/follow", "memberId=" + fan.getLong("id") + "&followId=" + PetsApp.getInstance().getMemberId());
        MessageFragment2 tab = openMessages(main);
        assertEquals("1", badge(tab, R.id.message_hd_num).getText().toString());

        tab.getView().findViewById(R.id.message_hd).performClick();
        MsgInteractActivity hd = next(MsgInteractActivity.class);
        waitFor("notice", () -> texts(hd.getWindow().getDecorView()).contains("关注了你"));
        List<String> row = texts(hd.findViewById(R.id.msg_interact));
        // Until it is handled, the notice row names the fan and offers 同意请求.
        assertTrue(row.toString(), row.contains("宠友0103") && row.contains("同意请求"));

        // Tapping the notice opens a chat with the fan, and the fan's name on the chat screen
        // confirms it.
        hd.findViewById(R.id.msg_interact).performClick();
        IMActivity chat = nextAfterCall(IMActivity.class);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("宠友0103"));

        backToTab(main);
        assertFalse(badge(tab, R.id.message_hd_num).isShown());
        tab.getView().findViewById(R.id.message_hd).performClick();
        MsgInteractActivity again = next(MsgInteractActivity.class);
        // On coming back, the same notice now reads 已添加.
        waitFor("added", () -> texts(again.getWindow().getDecorView()).contains("已添加"));

        // a new fan's notice, pulled in, takes the row that showed the added one: it looks unhandled again
        post("common/follow", "memberId=" + memberId("13900040106") + "&followId=" + PetsApp.getInstance().getMemberId());
        // The refresh must pull in the second fan's notice, making two rows. Row 0, reused from
        // the added notice, must show 同意请求 again with a ColorDrawable background rather than the
        // handled look.
        SwipeRefreshRecyclerView list = again.findViewById(R.id.message_list);
        list.refresh();
        waitFor("new notice", () -> list.getRecyclerView().getChildCount() == 2);
        TextView action = list.getRecyclerView().getChildAt(0).findViewById(R.id.msg_action);
        assertEquals("同意请求", action.getText().toString());
        assertTrue(action.getBackground() instanceof ColorDrawable);
        // Two notices fit on one page, so loading more stays off.
        assertFalse(ReflectionHelpers.<Boolean>getField(list, "loadMoreEnable"));

        // ten fans more: pulled in, the notices take two pages, and the list loads more again
        for (int i = 107; i < 117; i++) {
            // Ten more members follow, which makes twelve notices with the two before.
            post("common/follow", "memberId=" + memberId("13900040" + i) + "&followId=" + PetsApp.getInstance().getMemberId());
        }
        list.refresh();
        // haveMore turning true shows the refresh went past one page, and loadMoreEnable must
        // follow it.
        waitFor("two pages", () -> ReflectionHelpers.<Boolean>getField(list, "haveMore"));
        assertTrue(ReflectionHelpers.<Boolean>getField(list, "loadMoreEnable"));
    }

    @Test
    public void tradeNoticesListedAndReadAfterwards() throws Exception {
        // Setup through the server: the trial member pays me (a doctor) a consultation by balance, I buy the shop's
        // service with it and the shop verifies the order, which sends me a trade notice.
        JSONObject me = member("13900040104"), trial = member("13800000004"), shop = member("13800000003");
        // Requests in this setup are made as me unless memberId names another member.
        String as = "memberId=" + me.getLong("id");
        // The approve call returns the new doctor's id, which the pay call needs.
        long doctorId = idOf(post("doctor/approve", as + "&username=" + enc("张三") + "&phone=13900040104&idcode=1&cyjg=1"));
        post("doctor/pay", "memberId=" + trial.getLong("id") + "&doctorId=" + doctorId + "&money=60&payway=ye");
        long orderId = idOf(post("order/orderSubmit", as + "&productId=2&num=1&delivery=self&payway=ye"));
        // The shop's verification is the step that creates my trade notice, so the wl badge reads
        // 1 after login.
        post("order/orderVerify", "memberId=" + shop.getLong("id") + "&orderId=" + orderId);

        MainActivity main = loginAs("13900040104");
        MessageFragment2 tab = openMessages(main);
        assertEquals("1", badge(tab, R.id.message_wl_num).getText().toString());
        tab.getView().findViewById(R.id.message_wl).performClick();
        MsgDeliveryActivity wl = next(MsgDeliveryActivity.class);
        waitFor("trade notice", () -> texts(wl.getWindow().getDecorView()).contains("订单已完成"));
        assertTrue(texts(wl.getWindow().getDecorView()).contains("你购买的狗狗洗护套餐已核销"));
        // settle lets the read mark reach the server before the tab reloads.
        settle();

        backToTab(main);
        assertFalse(badge(tab, R.id.message_wl_num).isShown());
        tab.getView().findViewById(R.id.message_wl).performClick();
        MsgDeliveryActivity again = next(MsgDeliveryActivity.class);
        waitFor("read", () -> texts(again.getWindow().getDecorView()).contains("订单已完成"));
        // In the reopened list the order row's unread mark is hidden.
        assertFalse(again.findViewById(R.id.msg_readed).isShown());
    }

    @Test
    public void clearAllMarksEverythingRead() throws Exception {
        MainActivity main = loginAs("13900040105");
        MessageFragment2 tab = openMessages(main);
        // A fresh member starts with an unread system message, so there is something to clear.
        assertTrue(badge(tab, R.id.message_sys_num).isShown());

        // The title bar menu opens the clear_msg confirmation in the tab's child fragment manager.
        // settle is needed before the dialog can be found by tag.
        tab.getView().findViewById(R.id.titlebar_menu).performClick();
        settle();
        View dialog = tab.getChildFragmentManager().findFragmentByTag("clear_msg").getView();
        dialog.findViewById(R.id.clear_msg_ok).performClick();
        // The badge hides as soon as the clear is confirmed, before the server's toast arrives.
        assertFalse(badge(tab, R.id.message_sys_num).isShown());
        waitFor("cleared", () -> "已清理全部未读消息".equals(toast()));

        backToTab(main);
        // After a reload the counts and the welcome row's mark stay cleared, so the clearing
        // reached the server.
        assertFalse(badge(tab, R.id.message_sys_num).isShown());
        View welcome = ((ViewGroup) tab.getView().findViewById(R.id.message_chat_list)).getChildAt(0);
        assertFalse(welcome.findViewById(R.id.msg_readed).isShown());
    }
}
