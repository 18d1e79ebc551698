/*
 * Checks commenting on a post made by another member. The detail's comment count opens the comment
 * list, where the text is sent and then listed with a delete link. The detail helper logs in,
 * picks the 最新 tab and opens the post row by content through DynamicRowTest.postRow. It keeps the
 * detail's controller so the test can pause and resume it. Server queries on the comment total
 * confirm a delete and an empty comment that was refused.
 */
package cn.valsania.android.pet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.CommentListActivity;
import cn.valsania.android.pet.ui.DynamicDetailActivity;
import cn.valsania.android.pet.ui.MainActivity;

/** Commenting on a post (CommentListActivity + CommentRefreshListFragment) and deleting one's comment. */
public class CommentTest extends FeedTestBase {

    /** Logs phone in, opens the 最新 tab and the detail of the post showing content. */
    private ActivityController<DynamicDetailActivity> detail(String phone, String content) throws Exception {
        MainActivity main = loginAs(phone);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        // Tab 1 is where the freshly added post is listed.
        tap(tabs.getTabAt(1).view);
        waitFor("row", () -> DynamicRowTest.postRow(main.getWindow().getDecorView(), content) != null);
        tap(DynamicRowTest.postRow(main.getWindow().getDecorView(), content));
        // The controller is returned so callers can drive the detail's lifecycle.
        ActivityController<DynamicDetailActivity> detail = nextController(DynamicDetailActivity.class);
        waitFor("detail", () -> texts(detail.get().getWindow().getDecorView()).contains(content));
        return detail;
    }

    @Test
    public void commentFromTheDetailShowsThereAndIsDeleted() throws Exception {
        String content = "第一次给猫咪洗澡";
        // The post is by another member, so the delete link shown is the commenter's own.
        long id = addDynamic("13900020032", "mrsy", content, null);
        ActivityController<DynamicDetailActivity> detail = detail("13900020031", content);
        tap(detail.get().findViewById(R.id.dynamic_comment_num));
        CommentListActivity comments = next(CommentListActivity.class);
        type(comments, R.id.comment_content, "洗完毛好蓬松");
        click(comments, R.id.comment_send);
        View list = comments.findViewById(R.id.fragment_refrash);
        waitFor("comment listed", () -> texts(list).contains("洗完毛好蓬松"));
        // The new comment belongs to the viewer, so it carries 删除.
        assertTrue(texts(list).contains("删除"));
        // Finishing the comment list leaves the detail controller to be resumed by hand.
        comments.finish();

        // back on the detail, its comments reload
        detail.pause().resume();
        RecyclerView shown = detail.get().findViewById(R.id.dynamic_comment_list);
        waitFor("comment on detail", () -> texts(shown).contains("洗完毛好蓬松"));
        // Row 0 is the comment just sent; the later total of 0 shows it was the only one.
        tap(shown.getChildAt(0).findViewById(R.id.comment_delete));
        waitFor("deleted", () -> !texts(shown).contains("洗完毛好蓬松"));
        assertEquals("已删除", toast());
        // The server's totalRow of 0 shows the delete reached it.
        assertTrue(post("dynamic/getComments", "dynamicId=" + id).contains("\"totalRow\":0"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        String content = "狗狗学会了握手";
        long id = addDynamic("13900020034", "xljy", content, null);
        ActivityController<DynamicDetailActivity> detail = detail("13900020033", content);
        tap(detail.get().findViewById(R.id.dynamic_comment_num));
        CommentListActivity comments = next(CommentListActivity.class);
        // Sending with the field untouched is refused by a toast. settle then lets any pending
        // request run before the server is asked, and it must still count no comments.
        click(comments, R.id.comment_send);
        assertEquals("请输入评论内容", toast());
        settle();
        assertTrue(post("dynamic/getComments", "dynamicId=" + id).contains("\"totalRow\":0"));
    }
}
