/*
 * Tests the doctor list reached from the home page, and one doctor's detail screen, against seeded
 * doctors. The list test switches the city through the title bar menu, which shows a picker with a
 * full list, hot cities and a search box. After each choice it checks the rows and the menu text.
 * The detail test checks three things: taps before the doctor loads start nothing; following
 * changes the menu text and the server's follow count; and consult opens a chat with a pay icon.
 */
package cn.valsania.android.pet.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.List;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.chat.ChatBase;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.ui.DoctorDetailActivity;
import cn.valsania.android.pet.ui.DoctorListActivity;
import cn.valsania.android.pet.ui.MainActivity;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

/** The doctors list from the home page, its city filter, a doctor's detail, follow and consult. */
public class DoctorTest extends ChatBase {

    /** The home page's doctors "more". */
    private DoctorListActivity doctorList(MainActivity main) {
        // The "more" link is waited for because it appears along with the home doctors.
        waitFor("home doctors", () -> main.findViewById(R.id.home_doctor_more) != null);
        click(main, R.id.home_doctor_more);
        DoctorListActivity list = next(DoctorListActivity.class);
        // Returns once a seeded doctor is listed, so callers can tap rows at once.
        waitFor("doctors", () -> texts(list.findViewById(R.id.doctorylist_list)).contains("王医生"));
        return list;
    }

    private static String menu(android.app.Activity a) {
        // The title bar menu holds the chosen city on the list screen and the follow state on the
        // detail screen.
        return text(a, R.id.titlebar_menu);
    }

    @Test
    public void listFiltersByCityFromListAndHotCities() throws Exception {
        DoctorListActivity list = doctorList(loginAs("13900040301"));
        View rows = list.findViewById(R.id.doctorylist_list), picker = list.findViewById(R.id.doctorlist_container);
        assertTrue(texts(rows).containsAll(List.of("王医生", "李医生", "已认证")));

        // The hot cities are waited for before the full city list is read.
        click(list, R.id.titlebar_menu);
        waitFor("hot cities", () -> texts(picker.findViewById(R.id.select_city_hot)).contains("上海市"));
        assertTrue(texts(picker.findViewById(R.id.select_city_list)).containsAll(List.of("北京市", "杭州市")));
        tapRow(picker.findViewById(R.id.select_city_list), "北京市");
        // Picking a city reloads the rows, and the other city's doctor disappearing marks the
        // reload done. The picker then closes and the menu names the city.
        waitFor("Beijing's doctors", () -> !texts(rows).contains("李医生"));
        assertTrue(texts(rows).contains("王医生"));
        assertEquals("北京市", menu(list));
        assertFalse(picker.isShown());

        click(list, R.id.titlebar_menu);
        // The search narrows the full list to the one matching city. The hot list entry is then
        // tapped, and it filters the same way.
        type(list, R.id.select_city_search, "上海");
        click(list, R.id.select_city_searchbtn);
        assertEquals(List.of("上海市"), texts(picker.findViewById(R.id.select_city_list)));
        tapText(picker.findViewById(R.id.select_city_hot), "上海市");
        waitFor("Shanghai's doctors", () -> !texts(rows).contains("王医生") && texts(rows).contains("李医生"));
    }

    @Test
    public void detailFollowsAndConsultOpensChatWithPay() throws Exception {
        DoctorListActivity list = doctorList(loginAs("13900040302"));
        tapRow(list.findViewById(R.id.doctorylist_list), "王医生");
        // taps before the doctor has loaded do nothing
        Intent open = shadowOf(app).getNextStartedActivity();
        DoctorDetailActivity early = build(DoctorDetailActivity.class, open).create().get();
        early.findViewById(R.id.titlebar_menu).performClick();
        early.findViewById(R.id.start_request).performClick();
        // Neither tap may start an activity before the doctor's data is there.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same intent is then started for real, which gives a loaded detail.
        list.startActivity(open);
        DoctorDetailActivity detail = next(DoctorDetailActivity.class);
        waitFor("detail", () -> texts(detail.findViewById(R.id.doctor_detail)).contains("从业机构：北京安心宠物医院"));
        assertEquals("关注", menu(detail));

        click(detail, R.id.titlebar_menu);
        waitFor("followed", () -> "取消关注".equals(menu(detail)));
        // The server's follow count for me must be 1, showing that the tap reached it.
        assertEquals(1, JSON.parseObject(post("member/getMemberInfo", "memberId=" + PetsApp.getInstance().getMemberId()))
                .getJSONObject("datas").getIntValue("followNum"));
        // Opening the doctor again from the list must read the follow state back from the server.
        tapRow(list.findViewById(R.id.doctorylist_list), "王医生");
        DoctorDetailActivity again = next(DoctorDetailActivity.class);
        waitFor("still followed", () -> "取消关注".equals(menu(again)));

        click(again, R.id.start_request);
        IMActivity chat = next(IMActivity.class);
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertEquals("王医生", layout.getTitleBar().getMiddleTitle().getText().toString());
        // The chat is titled with the doctor's name and shows the pay icon in the title bar's
        // right group.
        assertTrue(layout.getTitleBar().getRightGroup().isShown());
    }
}
