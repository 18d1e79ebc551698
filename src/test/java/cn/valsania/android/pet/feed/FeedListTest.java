/*
 * Drives the home screen's latest and city tabs through a logged-in MainActivity against the
 * server. Posts are seeded with addDynamic, a tab is tapped, and each check waits on the texts
 * under the window's decor view. Location fixes are pushed through the static
 * LocationClient.setFix, so the @After hook passes null after every test. The city test also runs
 * CitySelectActivity through its controller and hands the picker's result intent back to
 * MainActivity with receiveResult.
 */
package cn.valsania.android.pet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.ui.CitySelectActivity;
import cn.valsania.android.pet.ui.MainActivity;

/** The 最新 (LastFragment) and 同城 (CityDynamicFragment) tabs of the home screen. */
public class FeedListTest extends FeedTestBase {

    @After
    public void deviceBackWhereItWas() {
        // The fix is static, so a fix set by one test would carry into the next unless it is
        // cleared here.
        LocationClient.setFix(null);
    }

    /**
     * Taps the tab's own view instead of calling select() on the tab; index 1 is the latest tab
     * and index 2 the city tab.
     */
    private static void tab(MainActivity main, int i) {
        TabLayout tabs = main.findViewById(R.id.main_tab);
        tap(tabs.getTabAt(i).view);
    }

    @Test
    public void latestTabShowsTheNewestPosts() throws Exception {
        String phone = "13900020011";
        // The post comes from a different phone than the one logging in, so the latest tab must
        // show other members' posts; no area code is given.
        addDynamic("13900020012", "cwyp", "最新动态：新买的猫爬架", null);
        MainActivity main = loginAs(phone);
        tab(main, 1);
        View decor = main.getWindow().getDecorView();
        // The feed loads after the tab opens, so the text is waited for rather than asserted at
        // once.
        waitFor("latest", () -> texts(decor).contains("最新动态：新买的猫爬架"));
        // The post's board, given to addDynamic as a model code, is expected on the card as a
        // hashtag label.
        assertTrue(texts(decor).contains("#宠物用品"));
    }

    /**
     * Only the three address levels are set; coordinates and every other field keep BDLocation's
     * defaults.
     */
    static BDLocation fix(String province, String city, String district) {
        BDLocation fix = new BDLocation();
        fix.setProvince(province);
        fix.setCity(city);
        fix.setDistrict(district);
        return fix;
    }

    /** A fix in a listed district takes that area; a later one elsewhere leaves the list's record as it was; one with no address changes nothing. */
    @Test
    public void fixesSetTheCurrentAreaAndLeaveTheAreaListAlone() {
        // Waits for the area list so that the fix below is reported once the app knows its areas.
        waitFor("areas", () -> PetsApp.getInstance().getAllList() != null);
        LocationClient.setFix(fix("上海市", "上海市", "黄浦区"));
        waitFor("Huangpu", () -> "黄浦区".equals(PetsApp.getInstance().getCurrentArea().getNameCoun()));
        Area huangpu = PetsApp.getInstance().getCurrentArea();
        // Checks identity (==), not equals: the current area must be the very object held in the
        // area list.
        assertTrue(PetsApp.getInstance().getAllList().stream().anyMatch(a -> a == huangpu));

        LocationClient.setFix(fix("江苏省", "苏州市", "姑苏区"));
        waitFor("Gusu", () -> "姑苏区".equals(PetsApp.getInstance().getCurrentArea().getNameCoun()));
        // The Huangpu record from the list keeps its name, so moving to Gusu replaced the current
        // area rather than renaming the listed object in place.
        assertEquals("黄浦区", huangpu.getNameCoun());

        // An empty fix with no province, city or district.
        LocationClient.setFix(new BDLocation());
        // There is no change to wait for, so settle lets pending work run before checking that the
        // current area stayed Gusu.
        settle();
        assertEquals("姑苏区", PetsApp.getInstance().getCurrentArea().getNameCoun());
    }

    @Test
    public void cityTabShowsTheLocatedCityAndSwitchesCity() throws Exception {
        String phone = "13900020013";
        // Two posts on the same board, with area codes 310100 and 330100: the first belongs in the
        // Shanghai feed, the second only after switching to Hangzhou.
        addDynamic(phone, "lyjz", "上海的领养信息", "310100");
        addDynamic(phone, "lyjz", "杭州的领养信息", "330100");
        // the device reports where it is once the app knows its areas
        waitFor("areas", () -> PetsApp.getInstance().getAllList() != null);
        // A Huangpu, Shanghai fix, set before login so the city tab opens on Shanghai.
        BDLocation fix = new BDLocation();
        fix.setProvince("上海市");
        fix.setCity("上海市");
        fix.setDistrict("黄浦区");
        LocationClient.setFix(fix);
        MainActivity main = loginAs(phone);
        tab(main, 2);
        View decor = main.getWindow().getDecorView();
        waitFor("city feed", () -> texts(decor).contains("上海的领养信息"));
        TextView city = main.findViewById(R.id.city_city);
        // The city label shows the fix's city, not its district.
        assertEquals("上海市", city.getText().toString());
        // The feed is filtered by area, so the Hangzhou post must be absent.
        assertFalse(texts(decor).contains("杭州的领养信息"));

        tap(city);
        // Peeks so the started intent stays queued for nextController; the intent is also kept to
        // pair the picker's result with this request.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        ActivityController<CitySelectActivity> picker = nextController(CitySelectActivity.class);
        CitySelectActivity select = picker.get();
        RecyclerView cities = select.findViewById(R.id.select_city_list);
        waitFor("cities", () -> texts(cities).contains("杭州市"));
        // back in the picker after leaving the app, each city is listed once
        int listed = cities.getAdapter().getItemCount();
        // A full pause, stop, restart cycle: the row count must match before and after, so
        // reloading on restart must not add the cities a second time.
        picker.pause().stop().restart().start().resume();
        assertEquals(listed, cities.getAdapter().getItemCount());
        tapRow(cities, "杭州市");
        // Tapping a city finishes the picker with a result.
        assertTrue(select.isFinishing());
        // Delivers the picker's result intent to MainActivity with RESULT_OK, as the answer to the
        // request peeked above.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitFor("switched city", () -> texts(decor).contains("杭州的领养信息"));
        // The city label follows the switch as well as the feed.
        assertEquals("杭州市", city.getText().toString());
        assertFalse(texts(decor).contains("上海的领养信息"));
    }
}
