/*
 * Checks the home fragment's data against the server's own answers. The post count from
 * dynamic/getUpdateNum, the online count from doctor/getOnlineNum and the first recommended doctor
 * must all appear in the window texts. A seeded post with a video attached fills the video row,
 * and tapping its first tile must switch to the video tab. The second test opens a board from the
 * menu pager and checks that only that board's posts are listed.
 */
package cn.valsania.android.pet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.DynamicListActivity;
import cn.valsania.android.pet.ui.MainActivity;

/** The home tab (HomeFragment) and one board (HomeMenu tile → DynamicListActivity). */
public class HomeTest extends FeedTestBase {

    @Test
    public void homeShowsBannerBoardsCountDoctorsAndVideosAndATileOpensTheVideoTab() throws Exception {
        String phone = "13900020001";
        // A post on board mczs; video/create then links a video to it through its dynamicId, with
        // a seeded upload path as the cover.
        long id = addDynamic(phone, "mczs", "首页的视频动态", null);
        post("video/create", "ukey=" + ukey(phone) + "&dynamicId=" + id + "&url=" + enc("http://127.0.0.1/v.mp4")
                + "&cover=" + enc("/upload/seed/banner1.png"));
        MainActivity main = loginAs(phone);
        View decor = main.getWindow().getDecorView();
        RecyclerView videos = main.findViewById(R.id.home_vedio_list);
        RecyclerView doctors = main.findViewById(R.id.home_doctor_list);
        // Each part loads on its own, so the test waits for all of them: both lists have rows, the
        // banner pager has an adapter, and both header counts are filled in.
        waitFor("home data", () -> doctors.getChildCount() > 0 && videos.getChildCount() > 0
                && banner(main).getAdapter() != null && texts(decor).toString().contains("位在线）")
                && texts(decor).toString().contains("条动态）"));

        List<String> shown = texts(decor);
        // The expected count is read from the server at assert time, so it also covers posts left
        // by other tests.
        String num = JSON.parseObject(post("dynamic/getUpdateNum", "type=last")).getString("datas");
        assertTrue(shown.toString(), shown.contains("宠友圈（" + num + "条动态）"));
        assertTrue(shown.containsAll(Arrays.asList("养宠达人", "萌宠展示", "宠物医疗", "展会比赛")));
        String online = JSON.parseObject(post("doctor/getOnlineNum", "")).getString("datas");
        assertTrue(shown.contains("行业大咖（" + online + "位在线）"));
        // The first entry of the datas array; its username must be among the doctor list's texts.
        String first = JSON.parseObject(post("doctor/getDrRecomment", "")).getJSONArray("datas").getJSONObject(0).getString("username");
        assertTrue(texts(doctors).contains(first));
        // three banners with three dots, looped as [last, 1, 2, 3, first]
        assertEquals(5, banner(main).getAdapter().getCount());
        // The container's second child is the dot row, one dot per real banner; its first child is
        // the pager (see banner).
        assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.home_banner_img)).getChildAt(1)).getChildCount());

        // Tapping a video tile switches MainActivity to the fragment tagged vedio.
        tap(videos.getChildAt(0));
        Fragment video = main.getSupportFragmentManager().findFragmentByTag("vedio");
        assertTrue(video != null && video.isVisible());
        // The video tab is expected to show the tapped tile's post.
        waitFor("the tile's video first", () -> texts(video.getView()).contains("首页的视频动态"));
        // After the switch, the home video list may be detached or only hidden; either case
        // passes.
        assertTrue(main.findViewById(R.id.home_vedio_list) == null || !main.findViewById(R.id.home_vedio_list).isShown());
    }

    private static ViewPager banner(MainActivity main) {
        // The banner container's first child is the ViewPager.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.home_banner_img)).getChildAt(0);
    }

    @Test
    public void boardTileOpensThatBoardsPosts() throws Exception {
        String phone = "13900020002";
        // Two posts on different boards, mczs and cwsp; only the first must reach the board opened
        // below.
        addDynamic(phone, "mczs", "萌宠展示板块的动态", null);
        addDynamic(phone, "cwsp", "宠物食品板块的动态", null);
        MainActivity main = loginAs(phone);

        ViewPager menu = main.findViewById(R.id.home_menu_pager);
        // The menu pager holds two pages; menu_item_1 on the first page is the board that was
        // posted to as mczs.
        waitFor("menu", () -> menu.getChildCount() == 2);
        tap(menu.getChildAt(0).findViewById(R.id.menu_item_1));
        DynamicListActivity board = next(DynamicListActivity.class);
        View decor = board.getWindow().getDecorView();
        waitFor("board posts", () -> texts(decor).contains("萌宠展示板块的动态"));
        // The board's name is shown on the list screen.
        assertTrue(texts(decor).contains("萌宠展示"));
        assertFalse(texts(decor).contains("宠物食品板块的动态"));
    }
}
