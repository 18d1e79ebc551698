/*
 * Drives search from the home search box through SearchActivity into SearchResultActivity, whose
 * tabs list posts, shops and doctors for one keyword. Test data comes from the server: a post, and
 * a shop applied for with no area. The first test then reopens search to check that the keyword
 * was kept as history, and that tapping it searches again. The second checks that an empty keyword
 * starts nothing, and that recreating SearchActivity leaves exactly one SearchFragment.
 */
package cn.valsania.android.pet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.SearchActivity;
import cn.valsania.android.pet.ui.SearchResultActivity;
import cn.valsania.android.pet.view.DoctorListFragment;
import cn.valsania.android.pet.view.SearchFragment;

/** Search from the home search box: hot words, history, and the result lists. */
public class SearchTest extends FeedTestBase {

    @Test
    public void searchShowsHotWordsAndResultsAndKeepsTheKeyword() throws Exception {
        addDynamic("13900020042", "cwsp", "宠物零食自制教程", null);
        // a shop opened in the app has no area
        post("shop/apply", "memberId=" + memberId("13900020042") + "&shopName=" + enc("宠物之家") + "&phone=13900020042&address=" + enc("下沙路2号"));
        // A different phone searches, so all results come from other members' content.
        MainActivity main = loginAs("13900020041");
        tap(main.findViewById(R.id.home_search));
        SearchActivity search = next(SearchActivity.class);
        View hot = search.findViewById(R.id.search_hot);
        waitFor("hot words", () -> texts(hot).containsAll(Arrays.asList("猫粮", "狗狗训练", "宠物医院", "领养", "疫苗")));

        type(search, R.id.search_keyword, "宠物");
        // The result screen must carry the typed keyword in its title bar.
        click(search, R.id.search_search);
        SearchResultActivity result = next(SearchResultActivity.class);
        View lists = result.findViewById(R.id.search_result_container);
        assertTrue(texts(result.findViewById(R.id.titlebar)).contains("宠物"));
        // The first tab lists posts and is shown without a tap.
        waitFor("posts found", () -> texts(lists).contains("宠物零食自制教程"));
        TabLayout tabs = result.findViewById(R.id.search_result_tab);
        // Tab 1 lists shops and tab 2 doctors; each list loads after its tab is tapped, so each is
        // waited for.
        tap(tabs.getTabAt(1).view);
        waitFor("shops found", () -> texts(lists).contains("萌宠小铺"));
        assertTrue(texts(lists).contains("下沙路2号"));
        tap(tabs.getTabAt(2).view);
        waitFor("doctors found", () -> texts(lists).contains("李医生"));
        assertTrue(texts(lists).contains("已认证"));
        // all found doctors fit one page: nothing more is asked for
        View doctors = result.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DoctorListFragment)
                .findFirst().get().getView().findViewById(R.id.fragment_refrash);
        // Reads the private haveMore field of the doctor list's refresh view by reflection.
        assertFalse(ReflectionHelpers.<Boolean>getField(doctors, "haveMore"));

        // the next search shows it under history; a tap searches it again
        search.finish();
        tap(main.findViewById(R.id.home_search));
        SearchActivity again = next(SearchActivity.class);
        ViewGroup history = again.findViewById(R.id.search_history);
        // History holds exactly one entry, the keyword just searched.
        assertEquals(Arrays.asList("宠物"), texts(history));
        // Tapping the history entry opens results at once, without pressing search.
        tap(history.getChildAt(0));
        assertTrue(texts(next(SearchResultActivity.class).findViewById(R.id.titlebar)).contains("宠物"));
    }

    @Test
    public void emptyKeywordIsRefused() throws Exception {
        MainActivity main = loginAs("13900020043");
        tap(main.findViewById(R.id.home_search));
        // Kept as a controller so that the activity can be recreated below.
        ActivityController<SearchActivity> screen = nextController(SearchActivity.class);
        SearchActivity search = screen.get();
        click(search, R.id.search_search);
        // The refusal is a toast, and no activity is started.
        assertEquals("请输入搜索关键字", toast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // recreated (turned, say), the screen holds one search, whose back closes it
        SearchActivity again = screen.recreate().get();
        // A fragment restored on recreate plus a newly added one would make two; exactly one is
        // required.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchFragment).count());
        click(again, R.id.search_back);
        assertTrue(again.isFinishing());
    }
}
