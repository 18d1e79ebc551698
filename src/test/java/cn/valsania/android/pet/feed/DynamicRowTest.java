/*
 * Exercises one post as it appears on the 最新 tab and in its detail screen: likes, follows, the
 * image and video viewer, the share, report and delete menu, and the donation link. Each test has
 * the server add a post with unique content, by another member or by the viewer. latest then logs
 * the viewer in and waits for the row, and postRow finds that row by its content text through the
 * shown view tree. Actions are checked on the row's texts and on toasts. The detail screen or the
 * server is then queried to see that they were stored.
 */
package cn.valsania.android.pet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Donate;
import cn.valsania.android.pet.ui.DonateSubmitActivity;
import cn.valsania.android.pet.ui.DynamicDetailActivity;
import cn.valsania.android.pet.ui.MainActivity;

/** A feed row (DynamicWrapper) on the 最新 tab, its menu (DynamicShareFragment) and the post detail. */
public class DynamicRowTest extends FeedTestBase {

    /** Logs phone in and opens the 最新 tab until the row showing content is there. */
    private MainActivity latest(String phone, String content) throws Exception {
        MainActivity main = loginAs(phone);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        tap(tabs.getTabAt(1).view);
        // The tab's list fills from the server after the tab switch, so the row is waited for.
        waitFor("row " + content, () -> postRow(main.getWindow().getDecorView(), content) != null);
        return main;
    }

    /** The list row (item_dynamic) whose text is content, or null. */
    static View postRow(View root, String content) {
        // Inside a RecyclerView each child is a row, and a row matches when its dynamic_content
        // text equals content exactly.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.dynamic_content);
                // contentEquals compares against the CharSequence from getText, whatever its
                // concrete type.
                if (text != null && content.contentEquals(text.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        // Other groups are searched only while shown, so rows on hidden tabs are skipped. A
        // RecyclerView without a match falls through to here and is searched as a group.
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = postRow(((ViewGroup) root).getChildAt(i), content);
                if (r != null) {
                    return r;
                }
            }
        }
        // Returns null when no shown row carries the content.
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void likeAndFollowOnARowAndTheDetailReadsThemBack() throws Exception {
        String content = "一起来看看我家的柯基";
        addDynamic("13900020022", "mczs", content, null);
        MainActivity main = latest("13900020021", content);
        View row = postRow(main.getWindow().getDecorView(), content);
        // The author is another member, so the row offers 关注.
        assertEquals("关注", text(row, R.id.dynamic_follow));

        tap(row.findViewById(R.id.dynamic_zan));
        // A like on the new post shows 赞 1 and toasts 已赞.
        waitFor("liked", () -> "赞 1".equals(text(row, R.id.dynamic_zan)));
        assertEquals("已赞", toast());
        tap(row.findViewById(R.id.dynamic_follow));
        waitFor("followed", () -> "已关注".equals(text(row, R.id.dynamic_follow)));

        // The detail's texts must match the row's, showing the like and the follow came back from
        // the server.
        tap(row);
        DynamicDetailActivity detail = next(DynamicDetailActivity.class);
        waitFor("detail", () -> texts(detail.getWindow().getDecorView()).contains(content));
        assertEquals("赞 1", ((TextView) detail.findViewById(R.id.dynamic_zan)).getText().toString());
        assertEquals("已关注", ((TextView) detail.findViewById(R.id.dynamic_follow)).getText().toString());
    }

    @Test
    public void detailShowsTheImagesInTheViewerAndTheComments() throws Exception {
        String other = "13900020024", content = "公园散步拍的照片";
        long id = addDynamic(other, "mrsy", content, null);
        // One image is uploaded for the post, and the author comments on it through the server.
        upload("ukey", ukey(other), "dynamic", id);
        post("dynamic/comment", "ukey=" + ukey(other) + "&dynamicId=" + id + "&content=" + enc("好可爱"));
        MainActivity main = latest("13900020023", content);
        tap(postRow(main.getWindow().getDecorView(), content));
        DynamicDetailActivity detail = next(DynamicDetailActivity.class);
        View decor = detail.getWindow().getDecorView();
        waitFor("detail", () -> texts(decor).contains(content) && texts(decor).contains("好可爱"));
        // The post's model is shown as the #美容摄影 tag.
        assertTrue(texts(decor).contains("#美容摄影"));
        // the comment comes with no delete link: it is not the viewer's
        RecyclerView comments = detail.findViewById(R.id.dynamic_comment_list);
        assertFalse(comments.getChildAt(0).findViewById(R.id.comment_delete).isShown());

        // With one image, image0 shows and image1 stays hidden. Tapping opens the imageView viewer
        // with one page.
        View image = detail.findViewById(R.id.image0);
        assertTrue(image.isShown());
        assertFalse(detail.findViewById(R.id.image1).isShown());
        tap(image);
        DialogFragment viewer = dialog(detail, "imageView");
        assertEquals(1, ((ViewPager) viewer.getDialog().findViewById(R.id.home_banner_img)).getAdapter().getCount());
    }

    /**
     * A post with two videos: the viewer plays only the shown page's, a tap pauses that page's own, and the
     * players stop with the viewer. Recreated with its screen (turned, say), the viewer keeps both pages and the
     * post's menu, having no row to act on, is dropped.
     */
    @Test
    public void viewerPlaysTheShownVideoOnly() throws Exception {
        String other = "13900020031", content = "两段遛狗视频";
        long id = addDynamic(other, "mczs", content, null);
        // Two videos are attached, each with its own file url and cover.
        for (String v : new String[]{"a", "b"}) {
            post("video/create", "ukey=" + ukey(other) + "&dynamicId=" + id + "&url=" + enc("file:///tmp/" + v + ".mp4") + "&cover=" + enc("/upload/" + v + ".png"));
        }
        MainActivity main = latest("13900020032", content);
        tap(postRow(main.getWindow().getDecorView(), content));
        ActivityController<DynamicDetailActivity> screen = nextController(DynamicDetailActivity.class);
        View decor = screen.get().getWindow().getDecorView();
        waitFor("detail", () -> texts(decor).contains(content) && screen.get().findViewById(R.id.image0).isShown());
        tap(screen.get().findViewById(R.id.image0));
        DialogFragment viewer = dialog(screen.get(), "imageView");
        // The viewer's players list is read through ReflectionHelpers; index 0 and 1 follow the
        // pages.
        List<TXVodPlayer> players = ReflectionHelpers.getField(viewer, "players");
        assertTrue(players.get(0).isPlaying() && !players.get(1).isPlaying());
        ViewPager pager = viewer.getDialog().findViewById(R.id.home_banner_img);
        View firstVideo = pager.getChildAt(0).findViewById(R.id.vedio_play_view);
        // A tap pauses the shown page's player and leaves the other stopped.
        tap(firstVideo);
        assertTrue(!players.get(0).isPlaying() && !players.get(1).isPlaying());
        tap(firstVideo);
        // Switching to page 1 stops page 0's player and starts page 1's.
        pager.setCurrentItem(1);
        assertTrue(!players.get(0).isPlaying() && players.get(1).isPlaying());
        pager.setCurrentItem(0);
        // The screen is recreated while back on page 0 and with the post menu open.
        tap(screen.get().findViewById(R.id.dynamic_menu));

        // recreate rebuilds the activity. The old players must be stopped and the viewer restored
        // with both pages.
        DynamicDetailActivity recreated = screen.recreate().get();
        settle();
        DialogFragment again = dialog(recreated, "imageView");
        assertTrue(!players.get(0).isPlaying() && !players.get(1).isPlaying());
        assertEquals(2, ((ViewPager) again.getDialog().findViewById(R.id.home_banner_img)).getAdapter().getCount());
        settle();
        // After settle, no fragment is left under the dynamic_menu tag.
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("dynamic_menu"));
    }

    @Test
    public void detailOfAPostDeletedMeanwhileShowsTheServersMessageAndCloses() throws Exception {
        String other = "13900020019", content = "马上就删的动态";
        long id = addDynamic(other, "mczs", content, null);
        MainActivity main = latest("13900020018", content);
        // The post is deleted after its row is listed, so the detail opens on a post the server no
        // longer has.
        post("dynamic/deleteDynamic", "ukey=" + ukey(other) + "&dynamicId=" + id);
        tap(postRow(main.getWindow().getDecorView(), content));
        DynamicDetailActivity detail = next(DynamicDetailActivity.class);
        // The detail finishes itself and toasts the server's message.
        waitFor("closed", detail::isFinishing);
        assertEquals("动态不存在", toast());
    }

    @Test
    public void menuSharesOnlyWithWeChatAndReportsWithAReason() throws Exception {
        String content = "求推荐靠谱的宠物医院";
        addDynamic("13900020026", "yyyl", content, null);
        MainActivity main = latest("13900020025", content);
        View row = postRow(main.getWindow().getDecorView(), content);

        // The share button opens the same dynamic_menu dialog, which has no delete entry on
        // another member's post.
        tap(row.findViewById(R.id.dynamic_share));
        DialogFragment menu = dialog(main, "dynamic_menu");
        assertFalse(menu.getDialog().findViewById(R.id.dynamic_menu_del).isShown());
        tap(menu, R.id.dynamic_menu_friend);
        // Sharing to friends ends with the toast that WeChat is not installed.
        assertEquals("您还没有安装微信", toast());

        // The menu is opened again from the row's menu button to reach the report entry.
        tap(row.findViewById(R.id.dynamic_menu));
        tap(dialog(main, "dynamic_menu"), R.id.dynamic_menu_alert);
        DialogFragment report = dialog(main, "__alert_fragment__");
        // The report is refused until a reason is ticked; item 2 is ticked before the second
        // submit.
        tap(report, R.id.dynamic_menu_submit);
        assertEquals("请勾选举报分类", toast());
        ((CheckBox) report.getDialog().findViewById(R.id.alert_item_2)).setChecked(true);
        tap(report, R.id.dynamic_menu_submit);
        waitFor("reported", () -> "已举报，等待管理员审核".equals(toast()));
    }

    @Test
    public void menuFollowsTheAuthor() throws Exception {
        String content = "周末有人一起遛狗吗";
        addDynamic("13900020028", "ycdr", content, null);
        MainActivity main = latest("13900020027", content);
        View row = postRow(main.getWindow().getDecorView(), content);
        tap(row.findViewById(R.id.dynamic_menu));
        DialogFragment menu = dialog(main, "dynamic_menu");
        // For an author not yet followed the entry reads 关注, and it turns to 取消关注 once the follow
        // is done.
        TextView follow = menu.getDialog().findViewById(R.id.dynamic_menu_follow);
        assertEquals("关注", follow.getText().toString());
        tap(follow);
        waitFor("followed", () -> "取消关注".contentEquals(follow.getText()));
    }

    @Test
    public void ownPostIsDeletedAfterConfirming() throws Exception {
        String phone = "13900020029", content = "这条动态要删掉";
        long id = addDynamic(phone, "zpzr", content, null);
        MainActivity main = latest(phone, content);
        View row = postRow(main.getWindow().getDecorView(), content);
        // Here the viewer is the author, so the row has no follow button and the menu offers
        // delete.
        assertFalse(row.findViewById(R.id.dynamic_follow).isShown());
        tap(row.findViewById(R.id.dynamic_menu));
        tap(dialog(main, "dynamic_menu"), R.id.dynamic_menu_del);
        // Delete asks for confirmation in the dynamic_delete dialog, whose ok button is
        // donate_btn_ok.
        tap(dialog(main, "dynamic_delete"), R.id.donate_btn_ok);
        waitFor("deleted", () -> "动态已删除".equals(toast()));
        waitFor("row gone", () -> postRow(main.getWindow().getDecorView(), content) == null);
        // Afterwards the server answers 动态不存在 for the post.
        assertTrue(post("dynamic/getDynamicInfo", "dynamicId=" + id).contains("动态不存在"));
    }

    @Test
    public void donationLinkOnARowAsksTheAmountAndGoesToPay() throws Exception {
        String other = "13900020030", content = "流浪猫救助求助";
        // The post is created directly with a donate link and a target of 100.
        post("dynamic/addDynamic", "ukey=" + ukey(other) + "&model=lyjz&content=" + enc(content) + "&linkType=donate&donate=100");
        MainActivity main = latest("13900020020", content);
        View row = postRow(main.getWindow().getDecorView(), content);
        assertTrue(row.findViewById(R.id.dynamic_link_donate).isShown());
        // Nothing has been raised yet, so 0.00 of 100 gives 0.0%.
        assertEquals("已累计筹款：0.00 （0.0%）", text(row, R.id.dynamic_link_donate_progress_txt));

        tap(row.findViewById(R.id.dynamic_link_donate_btn));
        DialogFragment donate = dialog(main, "donate");
        ((TextView) donate.getDialog().findViewById(R.id.donate_money)).setText("20");
        // Confirming 20 starts DonateSubmitActivity with money 20 and a Donate extra that carries
        // the target of 100.
        tap(donate, R.id.donate_btn_ok);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(DonateSubmitActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(20f, pay.getFloatExtra("money", 0), 0);
        assertEquals(100f, ((Donate) pay.getSerializableExtra("_intent_data_")).getAmount(), 0);
    }
}
