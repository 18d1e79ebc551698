/*
 * Robolectric tests of another member's page, reached by tapping the author of their post on the
 * home 最新 tab. owner seeds the member, and optionally a pet, tags and a shop, through server
 * posts. memberPage finds the post row and waits for the page to load. The tests check the page's
 * info, posts, pets and shop, and that its lists are not duplicated when the page comes back. They
 * also cover follow and friend toggling as it shows on the viewer's own page, and a report refused
 * without a reason.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.List;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.UserInfoFragment;

/** Another member's page, opened from their post on 最新: info, posts, pets, shop; follow, friend, report. */
public class MineMemberPageTest extends MineBase {

    /** A member with a post (and, if shop, a pet, tags and a shop with one product). */
    static long owner(String phone, String name, boolean shop) throws Exception {
        long id = memberId(phone);
        post("member/updateMyInfo", "memberId=" + id + "&nickname=" + enc(name) + "&sign=" + enc("欢迎光临") + "&address=" + enc("杭州市"));
        // Only the shop case adds tags, a pet, a shop and a 20-yuan product. The post is added in
        // both cases, because memberPage finds the author through it.
        if (shop) {
            post("member/setTags", "memberId=" + id + "&tags=" + enc("[\"训犬师\"]"));
            post("pet/addPet", "memberId=" + id + "&nickname=" + enc("豆豆") + "&breeds=" + enc("狗狗") + "&status=" + enc("已绝育"));
            // The shop name is the nickname followed by 的店, which is the title the tests later
            // expect.
            post("shop/apply", "memberId=" + id + "&shopName=" + enc(name + "的店") + "&phone=" + phone
                    + "&address=" + enc("文三路5号") + "&service=" + enc("洗护美容") + "&worktime=09:00-18:00");
            post("product/addProduct", "memberId=" + id + "&name=" + enc("五号猫砂") + "&price=20&intro=" + enc("除臭"));
        }
        post("dynamic/addDynamic", "memberId=" + id + "&model=ycdr&content=" + enc(name + "的新动态"));
        return id;
    }

    /** On the main screen, opens 最新 and taps the author of content; answers the member page once loaded. */
    MemberInfoActivity memberPage(MainActivity main, String content) {
        click(main, R.id.nav_home);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        // Tab index 1 of the home tabs is 最新, where the new post appears.
        tabs.getTabAt(1).select();
        View decor = main.getWindow().getDecorView();
        waitFor("post " + content, () -> find(decor, content) != null);
        View row = find(decor, content);
        // Climbs from the matched text view to its row, the direct child of the RecyclerView, so
        // that the username tapped belongs to that same post.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.dynamic_username).performClick();
        MemberInfoActivity page = next(MemberInfoActivity.class);
        // The page counts as loaded once either follow label shows, whatever the viewer's follow
        // state is.
        waitFor("member page", () -> find(content(page), "+关注") != null || find(content(page), "取消关注") != null);
        return page;
    }

    @Test
    public void memberPageShowsInfoPostsPetsAndShop() throws Exception {
        long o = owner("13900050071", "五号店主", true);
        // One member follows the owner, the owner follows two others and befriends a fourth. The
        // page is then expected to show one fan and one entry in each of the two containers.
        post("common/follow", "memberId=" + memberId("13900050073") + "&followId=" + o);
        for (String f : new String[]{"13900050074", "13900050075"}) {
            post("common/follow", "memberId=" + o + "&followId=" + memberId(f));
        }
        post("common/makeFriend", "memberId=" + o + "&friendId=" + memberId("13900050076"));
        MemberInfoActivity page = memberPage(loginAs("13900050072"), "五号店主的新动态");
        View root = content(page);
        ViewGroup fans = page.findViewById(R.id.user_info_fs_container), friends = page.findViewById(R.id.user_info_gz_container);
        assertEquals("1个粉丝", text(page, R.id.user_info_fs_num));
        assertEquals(1, fans.getChildCount());
        assertEquals(1, friends.getChildCount());
        assertEquals("五号店主", text(page, R.id.mine_member_name));
        assertTrue(texts(root).contains("签名：欢迎光临"));
        assertTrue(texts(root).contains("家乡：杭州市"));
        assertTrue(texts(page.findViewById(R.id.user_info_tags)).contains("训犬师"));
        assertEquals("豆豆", text(page, R.id.mine_item_name));
        assertTrue(texts(page.findViewById(R.id.mine_item_tags)).contains("已绝育"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_banner_img).getVisibility());
        assertEquals("五号店主的店", text(page, R.id.shop_info_name));
        assertEquals("1个在售宝贝", text(page, R.id.user_info_product_num));

        // Tab 1 shows the owner's posts.
        TabLayout tabs = page.findViewById(R.id.mine_tab);
        tabs.getTabAt(1).select();
        waitFor("posts tab", () -> texts(root).contains("五号店主的新动态"));
        // back from another screen the posts tab still shows the posts
        comeBack(controller(page));
        assertTrue(texts(root).contains("五号店主的新动态"));
        tabs.getTabAt(0).select();

        click(page, R.id.user_info_pets);
        MyPetsActivity pets = next(MyPetsActivity.class);
        waitFor("pets", () -> texts(content(pets)).contains("豆豆"));
        assertEquals("TA的宠物", text(pets, R.id.titlebar_title));
        assertEquals(View.GONE, pets.findViewById(R.id.my_pets_actions).getVisibility());
        // The pet tags and the fan and friend rows are compared before and after two returns, so
        // each reload must leave them as they were, not doubled.
        List<String> petTags = texts(page.findViewById(R.id.mine_item_tags));
        comeBack(controller(page));
        comeBack(controller(page));
        assertEquals(petTags, texts(page.findViewById(R.id.mine_item_tags)));
        assertEquals(1, fans.getChildCount());
        assertEquals(1, friends.getChildCount());

        // The shop card opens the shop screen, whose title and address load asynchronously.
        click(page, R.id.user_info_shop);
        ShopDetailActivity shop = next(ShopDetailActivity.class);
        waitFor("shop", () -> text(shop, R.id.titlebar_title).equals("五号店主的店"));
        waitFor("shop info", () -> texts(content(shop)).contains("文三路5号"));
    }

    @Test
    public void followAndFriendShowOnMyPage() throws Exception {
        owner("13900050081", "六号会员", false);
        MainActivity main = loginAs("13900050082");
        MemberInfoActivity page = memberPage(main, "六号会员的新动态");
        assertEquals("0个粉丝", text(page, R.id.user_info_fs_num));
        // Each pair is a button and the label expected after the tap: follow, unfollow, follow
        // again, then the same three steps for friend. Both relations therefore end switched on.
        String[][] taps = {{"gz", "取消关注"}, {"gz", "+关注"}, {"gz", "取消关注"}, {"hy", "删除好友"}, {"hy", "加好友"}, {"hy", "删除好友"}};
        for (String[] t : taps) {
            int id = t[0].equals("gz") ? R.id.user_info_gz_btn : R.id.user_info_hy_btn;
            click(page, id);
            waitFor(t[1], () -> text(page, id).equals(t[1]));
        }
        // Closing the page returns to the main screen. There the mine tab should count one follow
        // and one friend, and the page opened again should show one fan.
        page.finish();

        openMine(main);
        waitFor("my counts", () -> text(main, R.id.mine_focus_num).equals("1") && text(main, R.id.mine_friends_num).equals("1"));
        MemberInfoActivity again = memberPage(main, "六号会员的新动态");
        assertEquals("1个粉丝", text(again, R.id.user_info_fs_num));
    }

    @Test
    public void reportAMemberNeedsAReason() throws Exception {
        owner("13900050091", "七号会员", false);
        MemberInfoActivity page = memberPage(loginAs("13900050092"), "七号会员的新动态");
        click(page, R.id.user_info_warning);
        UserInfoFragment info = (UserInfoFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserInfoFragment).findFirst().get();
        // The report dialog is a DialogFragment in the info fragment's child manager, found by its
        // tag.
        DialogFragment alert = (DialogFragment) info.getChildFragmentManager().findFragmentByTag("__alert_fragment__");
        ViewGroup dialog = (ViewGroup) alert.getView();
        // Submitting with no category ticked is refused with a toast.
        dialog.findViewById(R.id.dynamic_menu_submit).performClick();
        assertEquals("请勾选举报分类", toast());
        ((CheckBox) dialog.findViewById(R.id.alert_item_0)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.alert_bz)).setText("发布广告");
        dialog.findViewById(R.id.dynamic_menu_submit).performClick();
        waitFor("reported", () -> "已举报，等待管理员审核".equals(toast()));
        // After an accepted report, the dialog is dismissed and the fragment is no longer added.
        waitFor("closed", () -> alert.getDialog() == null || !alert.getDialog().isShowing());
        assertFalse(alert.isAdded());
    }
}
