/*
 * Robolectric tests of the video feed and the single-video screen. Videos are seeded as cwsp posts
 * plus a video/create record, optionally linked to a product, and the feed fragment tagged vedio
 * is found once its rows show the expected text. The tests check per-row players, pause and resume
 * on tapping the play view, likes, comments and their refusals, and navigation to the author and
 * the product. The last test builds the single-video screen and its fragment directly and checks
 * playback across a stop and restart.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Video;

/** The video feed (navbar 视频, or a home video tile): play, pause/resume on tap, like, comment, author, product. */
public class VideoFeedTest extends AppTest {

    /** A post with a video by the member (as ReleaseDynamicActivity makes one), linked to productId if not null. */
    static long video(long member, String content, Long productId) throws Exception {
        // The link parameters are added only when productId is not null.
        long d = idOf(post("dynamic/addDynamic", "memberId=" + member + "&model=cwsp&content=" + enc(content)
                + (productId == null ? "" : "&linkType=product&linkId=" + productId)));
        // The post id is part of the URL, so each video gets its own path.
        post("video/create", "memberId=" + member + "&dynamicId=" + d + "&url=" + enc("file:///tmp/v" + d + ".mp4"));
        return d;
    }

    /** The video page once its rows show text. */
    static VideoPlayFragment feed(MainActivity main, String text) {
        waitFor("video feed", () -> {
            // The lookup repeats inside the wait because the fragment and its view appear only
            // after the tab or tile is opened.
            VideoPlayFragment f = (VideoPlayFragment) main.getSupportFragmentManager().findFragmentByTag("vedio");
            return f != null && f.getView() != null && texts(f.getView()).contains(text);
        });
        return (VideoPlayFragment) main.getSupportFragmentManager().findFragmentByTag("vedio");
    }

    @Test
    public void feedPlaysPausesResumesAndLeadsToLikeCommentAuthorAndProduct() throws Exception {
        long author = memberId("13900030010");
        post("shop/apply", "memberId=" + author + "&shopName=" + enc("汪汪店") + "&phone=13900030010&address=" + enc("西湖区"));
        long product = idOf(post("product/addProduct", "memberId=" + author + "&name=" + enc("飞盘") + "&price=19"));
        long dynamic = video(author, "狗狗接飞盘", product);

        MainActivity main = loginAs("13900030011");
        click(main, R.id.nav_vedio);
        VideoPlayFragment f = feed(main, "狗狗接飞盘");
        View row = f.recyclerView.getChildAt(0);
        assertTrue(texts(row).contains("@宠友0010"));
        // The top row starts playing on its own; txVodPlayers holds one player per row, with index
        // 0 for the top row.
        assertTrue(f.txVodPlayers[0].isPlaying());

        // Tapping the play view toggles playback: the first tap pauses and the second resumes.
        row.findViewById(R.id.vedio_play_view).performClick();
        assertFalse(f.txVodPlayers[0].isPlaying());
        row.findViewById(R.id.vedio_play_view).performClick();
        assertTrue(f.txVodPlayers[0].isPlaying());

        row.findViewById(R.id.vedio_play_zan).performClick();
        waitFor("liked", () -> "已赞".equals(toast()));

        row.findViewById(R.id.vedio_play_comment).performClick();
        CommentListActivity comments = next(CommentListActivity.class);
        type(comments, R.id.comment_content, "好厉害");
        click(comments, R.id.comment_send);
        waitFor("comment shown", () -> texts(comments.findViewById(R.id.container)).contains("好厉害"));
        // The like given above is counted on the server: zanNum is 1.
        assertEquals(1, JSON.parseObject(post("dynamic/getDynamicInfo", "dynamicId=" + dynamic)).getJSONObject("datas").getIntValue("zanNum"));

        row.findViewById(R.id.vedio_play_username).performClick();
        MemberInfoActivity member = next(MemberInfoActivity.class);
        waitFor("author page", () -> texts(member.getWindow().getDecorView()).contains("宠友0010"));

        // The link opens the product page because the post was linked to that product.
        row.findViewById(R.id.vedio_play_link).performClick();
        ProductDetailActivity detail = next(ProductDetailActivity.class);
        waitFor("product page", () -> texts(detail.getWindow().getDecorView()).contains("飞盘"));
    }

    @Test
    public void homeVideoTileOpensFeedAtThatVideoAndFlingPlaysTheNext() throws Exception {
        long author = memberId("13900030012");
        video(author, "猫咪追激光", null);
        video(author, "仓鼠跑轮子", null);

        MainActivity main = loginAs("13900030013");
        RecyclerView grid = main.findViewById(R.id.home_vedio_list);
        waitFor("home videos", () -> grid.getChildCount() >= 2);
        // Tile index 1 is expected to be the first-created video; the feed must open with it in
        // its top row.
        grid.getChildAt(1).performClick();
        VideoPlayFragment f = feed(main, "猫咪追激光");
        assertTrue(texts(f.recyclerView.getChildAt(0)).contains("猫咪追激光"));

        // A fast vertical fling moves to the next row, whose player starts while the first one
        // stops.
        f.recyclerView.fling(0, 8000);
        waitFor("next video", () -> f.txVodPlayers[1].isPlaying());
        assertFalse(f.txVodPlayers[0].isPlaying());
    }

    @Test
    public void likingTwiceAndEmptyCommentAreRefused() throws Exception {
        video(memberId("13900030014"), "兔子吃草", null);
        MainActivity main = loginAs("13900030015");
        click(main, R.id.nav_vedio);
        View row = feed(main, "兔子吃草").recyclerView.getChildAt(0);
        row.findViewById(R.id.vedio_play_zan).performClick();
        waitFor("liked", () -> "已赞".equals(toast()));
        row.findViewById(R.id.vedio_play_zan).performClick();
        // The second like is refused by the server with its own toast.
        waitFor("liked before", () -> "你已经赞过了".equals(toast()));

        row.findViewById(R.id.vedio_play_comment).performClick();
        CommentListActivity comments = next(CommentListActivity.class);
        // Sending an empty comment is refused locally, and the field stays empty.
        click(comments, R.id.comment_send);
        assertEquals("请输入评论内容", toast());
        assertEquals("", ((EditText) comments.findViewById(R.id.comment_content)).getText().toString());
    }

    /**
     * The single-video screen with the one-video fragment over it (the app starts neither; built here): back on
     * the screen it plays again, and the fragment's player of the last start is stopped.
     */
    @Test
    public void singleVideoScreenPlaysAgainAfterComingBack() throws Exception {
        long member = memberId("13900030016");
        long d = idOf(post("dynamic/addDynamic", "memberId=" + member + "&model=cwsp&content=" + enc("鹦鹉说话")));
        // The created video is read back from the response and passed to the screen as its intent
        // extra.
        Video v = JSON.parseObject(post("video/create", "memberId=" + member + "&dynamicId=" + d + "&url=" + enc("file:///tmp/v.mp4")))
                .getObject("datas", Video.class);
        ActivityController<VideoPlayActivity2> screen = build(VideoPlayActivity2.class,
                new Intent(app, VideoPlayActivity2.class).putExtra("_intent_data_", v)).setup();
        VideoPlayFragment2 f = new VideoPlayFragment2();
        // commitNow attaches the fragment synchronously, so its player exists for the next line.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The player from the first start is kept so it can be checked after the restart.
        TXVodPlayer first = f.txVodPlayer;
        assertTrue(screen.get().mLivePlayer.isPlaying() && first.isPlaying());

        // A full stop-and-restart cycle; afterwards the fragment holds a different, playing
        // player, while the kept one is stopped.
        screen.pause().stop().restart().start().resume();
        assertTrue(screen.get().mLivePlayer.isPlaying());
        assertFalse(first.isPlaying());
        assertTrue(f.txVodPlayer.isPlaying());
    }
}
