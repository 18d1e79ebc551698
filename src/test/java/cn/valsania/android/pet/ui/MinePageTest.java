/*
 * Robolectric tests of the logged-in member's own page and the screens it opens, driven by real
 * clicks after seeding data through post calls to the test server. Each test uses fresh phone
 * numbers, logs in, opens the page, and uses waitFor for every asynchronous load before asserting
 * on visible texts. The first test covers the counters, the pet strip, the skill tags and the
 * three post tabs. The others follow skill-tag picking and the edit-info screen through their
 * activity results back to the page, plus that screen's local and server-side refusals.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;

/** My page (navbar 我的): stats, pets strip, skill tags, my posts / liked / commented; skill tags; edit my info. */
public class MinePageTest extends MineBase {

    @Test
    public void minePageShowsStatsPetsTagsAndMyPosts() throws Exception {
        // The second member is only an author whose posts this member likes and comments on, and a
        // follower of this member.
        long other = memberId("13900050002"), me = memberId("13900050001");
        // Only this post belongs to the logged-in member, so it is what the first tab should list;
        // the liked and commented posts are the other member's, which keeps each tab's content
        // distinct.
        post("dynamic/addDynamic", "memberId=" + me + "&model=ycdr&content=" + enc("我家猫咪会握手"));
        long liked = idOf(post("dynamic/addDynamic", "memberId=" + other + "&model=mczs&content=" + enc("晒晒我的狗")));
        long commented = idOf(post("dynamic/addDynamic", "memberId=" + other + "&model=lyjz&content=" + enc("小猫求领养")));
        post("common/zan", "memberId=" + me + "&type=dynamic&objId=" + liked);
        post("dynamic/comment", "memberId=" + me + "&dynamicId=" + commented + "&content=" + enc("我想领养"));
        // The other member follows this one, so the page should show one fan and zero follows, as
        // asserted below.
        post("common/follow", "memberId=" + other + "&followId=" + me);
        post("pet/addPet", "memberId=" + me + "&nickname=" + enc("咪咪") + "&breeds=" + enc("猫咪"));
        post("member/setTags", "memberId=" + me + "&tags=" + enc("[\"猫奴\"]"));

        MainActivity main = loginAs("13900050001");
        View mine = openMine(main);
        // Pets and own posts load separately, so the wait needs both before anything is asserted.
        waitFor("pets and posts", () -> texts(mine).contains("咪咪") && texts(mine).contains("我家猫咪会握手"));
        // The expected nickname is the default one, ending with the phone's last four digits.
        assertTrue(texts(mine).contains("宠友0001"));
        assertEquals("1", texts(mine.findViewById(R.id.mine_fans_num)).get(0));
        assertEquals("0", texts(mine.findViewById(R.id.mine_focus_num)).get(0));
        assertEquals(List.of("猫奴"), texts(mine.findViewById(R.id.jnbq_line_content)));
        // With one pet added, the empty-pets placeholder must be hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.mine_pets_none).getVisibility());

        TabLayout tabs = mine.findViewById(R.id.mine_tab);
        // Tab index 1 lists liked posts; the own post must vanish, showing the list is replaced
        // rather than appended to.
        tabs.getTabAt(1).select();
        waitFor("liked", () -> texts(mine).contains("晒晒我的狗"));
        assertFalse(texts(mine).contains("我家猫咪会握手"));
        // Going to settings and back restarts the page; the checks after settle confirm the liked
        // tab keeps its list instead of falling back to the own posts.
        click(main, R.id.mine_setting);
        comeBack(controller(main));
        settle();
        assertTrue(texts(mine).contains("晒晒我的狗"));
        assertFalse(texts(mine).contains("我家猫咪会握手"));
        // Tab index 2 lists posts the member commented on, and the liked post must no longer show.
        tabs.getTabAt(2).select();
        waitFor("commented", () -> texts(mine).contains("小猫求领养"));
        assertFalse(texts(mine).contains("晒晒我的狗"));
    }

    @Test
    public void skillTagsPickedAreSavedAndShownOnMine() throws Exception {
        MainActivity main = loginAs("13900050021");
        View mine = openMine(main);
        // The controller is kept so the main activity's lifecycle can be stepped by hand around
        // the returned result.
        ActivityController<?> c = controller(main);
        click(main, R.id.jnbq_line_title);
        // Pausing and stopping the main activity here lets the restart below replay what happens
        // when the tag screen closes.
        c.pause().stop();
        SkillTagActivity skill = next(SkillTagActivity.class);
        View chips = skill.findViewById(R.id.skill_tag_list);
        waitFor("tags offered", () -> texts(chips).contains("训犬师"));
        tapText(chips, "训犬师");
        tapText(chips, "宠物摄影");
        // The title bar menu saves the picks and closes the screen, which isFinishing confirms.
        click(skill, R.id.titlebar_menu);
        assertTrue(skill.isFinishing());
        c.restart().start();
        Thread.sleep(500); // Mine's getMemberInfo from onStart has its answer before the result is handled
        // The result reaches the main activity while it is started but not yet resumed; resume
        // comes only afterwards.
        returnResult(skill, main);
        c.resume();
        waitFor("saved tags", () -> texts(mine.findViewById(R.id.jnbq_line_content)).size() == 2);
        // Settling after two tags appear lets any later reload finish, so the order check sees the
        // final state, which must match the pick order.
        settle();
        assertEquals(List.of("训犬师", "宠物摄影"), texts(mine.findViewById(R.id.jnbq_line_content)));

        // Tapping the tag content also opens the picker, which must mark saved tags as selected
        // and leave an unpicked offered tag unselected.
        click(main, R.id.jnbq_line_content);
        SkillTagActivity again = next(SkillTagActivity.class);
        View chips2 = again.findViewById(R.id.skill_tag_list);
        waitFor("saved tags marked", () -> find(chips2, "训犬师") != null && find(chips2, "训犬师").isSelected());
        assertTrue(find(chips2, "宠物摄影").isSelected());
        assertFalse(find(chips2, "猫奴").isSelected());
    }

    @Test
    public void editMyInfoIsSavedAndShownOnMine() throws Exception {
        String phone = "13900050031", newPhone = "13900050032";
        long me = memberId(phone);
        // Two addresses are stored; the edit screen is expected to show the first one added until
        // another is picked.
        post("member/addAddress", "memberId=" + me + "&username=" + enc("张三") + "&phone=13900050033&address=" + enc("西湖区北山街1号"));
        post("member/addAddress", "memberId=" + me + "&username=" + enc("李四") + "&phone=13900050034&address=" + enc("东城区王府井2号"));
        MainActivity main = loginAs(phone);
        View mine = openMine(main);
        click(main, R.id.mine_edit_info);
        MyInfoActivity info = next(MyInfoActivity.class);
        waitFor("my info", () -> text(info, R.id.myinfo_shaddress).startsWith("张三"));
        assertEquals(phone, text(info, R.id.myinfo_phone));

        allowPictures();
        click(info, R.id.myinfo_cover);
        pick(info, "avatar.png");
        // The avatar pick is handled asynchronously, so the wait is for coverPath to be set.
        waitFor("avatar shown", () -> info.coverPath != null);

        // The city picker relies on the app-wide city list, so the test waits for it before
        // opening the picker.
        waitFor("the app knows its cities", () -> PetsApp.getInstance().getAllList() != null);
        click(info, R.id.myinfo_address);
        CitySelectActivity city = next(CitySelectActivity.class);
        RecyclerView cities = city.findViewById(R.id.select_city_list);
        waitFor("cities", () -> find(cities, "北京市") != null);
        tapRow(cities, "北京市");
        returnResult(city, info);
        // The picked city shows in the address field as soon as the result comes back, before any
        // save.
        assertEquals("北京市北京市", text(info, R.id.myinfo_address));

        click(info, R.id.myinfo_shaddress);
        MyAddressActivity addresses = next(MyAddressActivity.class);
        RecyclerView rows = addresses.findViewById(R.id.address_list);
        waitFor("addresses", () -> rows.getChildCount() == 2);
        tapRow(rows, "李四");
        returnResult(addresses, info);
        assertTrue(text(info, R.id.myinfo_shaddress).startsWith("李四"));

        EditText phoneEdt = info.findViewById(R.id.myinfo_phone);
        phoneEdt.requestFocus();
        phoneEdt.setText(newPhone);
        // Entering a different number and moving focus away reveals the SMS code row that the save
        // then needs.
        phoneEdt.clearFocus();
        assertEquals(View.VISIBLE, info.findViewById(R.id.sms_container).getVisibility());
        click(info, R.id.myinfo_getcode);
        waitFor("sms sent", () -> "验证码发送成功".equals(toast()));
        // The code is read from the test server for the new number, so the save passes its check.
        type(info, R.id.myinfo_smscode, server.getSms(newPhone));
        type(info, R.id.myinfo_nickname, "小明");
        type(info, R.id.myinfo_birthday, "2000-01-02");
        type(info, R.id.myinfo_sign, "爱猫人士");
        ((RadioButton) info.findViewById(R.id.myinfo_sex_w)).setChecked(true);
        click(info, R.id.titlebar_menu);
        waitFor("saved", () -> "资料已保存".equals(toast()));

        // Back closes the edit screen; its result reaches the main activity, whose page must then
        // show the new name, city and sex.
        info.onBackPressed();
        returnResult(info, main);
        assertEquals("小明", texts(mine.findViewById(R.id.mine_member_name)).get(0));
        assertEquals("北京市北京市", texts(mine.findViewById(R.id.mine_member_address)).get(0));
        assertTrue(texts(mine.findViewById(R.id.mine_member_sex)).get(0).startsWith("女"));

        // Reopening reads the saved data back, so each field below checks what was stored rather
        // than the screen's own state.
        click(main, R.id.mine_edit_info);
        MyInfoActivity again = next(MyInfoActivity.class);
        waitFor("saved info", () -> text(again, R.id.myinfo_shaddress).startsWith("李四"));
        assertEquals("小明", text(again, R.id.myinfo_nickname));
        assertEquals("北京市北京市", text(again, R.id.myinfo_address));
        assertEquals(newPhone, text(again, R.id.myinfo_phone));
        assertEquals("2000-01-02", text(again, R.id.myinfo_birthday));
        assertEquals("爱猫人士", text(again, R.id.myinfo_sign));
        assertTrue(((RadioButton) again.findViewById(R.id.myinfo_sex_w)).isChecked());
        // The member's cover is now a server path under /upload/, proving the picked avatar was
        // uploaded.
        assertTrue(PetsApp.getInstance().getMember().getCover().startsWith("/upload/"));
    }

    @Test
    public void myInfoRefusesEmptyNicknameAndShowsServerError() throws Exception {
        MainActivity main = loginAs("13900050041");
        openMine(main);
        click(main, R.id.mine_edit_info);
        MyInfoActivity info = next(MyInfoActivity.class);
        // Waiting for the loaded nickname ensures the blank typed next replaces loaded data, not
        // an empty field.
        waitFor("my info", () -> text(info, R.id.myinfo_nickname).equals("宠友0041"));
        type(info, R.id.myinfo_nickname, "");
        click(info, R.id.titlebar_menu);
        // No waitFor here: the empty-name check runs in the app before any request is sent.
        assertEquals("请设置昵称", toast());

        type(info, R.id.myinfo_nickname, "小红");
        // With a new number and a wrong code, the local checks pass and the server refuses, so
        // that toast has to be awaited.
        type(info, R.id.myinfo_phone, "13900050042");
        type(info, R.id.myinfo_smscode, "000000");
        click(info, R.id.titlebar_menu);
        waitFor("server refuses", () -> "验证码错误".equals(toast()));
    }
}
