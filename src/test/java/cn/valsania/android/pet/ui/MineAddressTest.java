/*
 * Robolectric tests of the shipping address screens reached from the profile editor. They cover
 * the list, adding an address with its area picked from nearby places, editing, choosing an
 * address back into the profile, and the form's local checks. MineBase's comeBack replays the list
 * screen's stop and restart, so the list loads again after the add or edit screen closes.
 */
package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.AddressFragement;

/** Shipping addresses from 编辑资料 → 收货地址: the list, add and edit (area picked from the location), select. */
public class MineAddressTest extends MineBase {

    /**
     * Logs in, opens the mine tab and the profile editor, and taps the address row; the address
     * list screen this starts is left for the caller to take.
     */
    MyInfoActivity myInfo(String phone) throws Exception {
        MainActivity main = loginAs(phone);
        openMine(main);
        click(main, R.id.mine_edit_info);
        MyInfoActivity info = next(MyInfoActivity.class);
        click(info, R.id.myinfo_shaddress);
        return info;
    }

    @Test
    public void addEditAndSelectAnAddress() throws Exception {
        MyInfoActivity info = myInfo("13900050051");
        ActivityController<MyAddressActivity> list = nextController(MyAddressActivity.class);
        RecyclerView rows = list.get().findViewById(R.id.address_list);
        // A fresh member has no addresses, so once pending work settles the list has no rows.
        settle();
        assertEquals(0, rows.getChildCount());

        click(list.get(), R.id.address_add);
        AddAddressActivity add = next(AddAddressActivity.class);
        assertEquals("新增收货地址", text(add, R.id.titlebar_title));
        type(add, R.id.add_address_username, "王五");
        type(add, R.id.add_address_phone, "13900050052");
        click(add, R.id.add_address_area);
        AreaSelectActivity area = next(AreaSelectActivity.class);
        RecyclerView pois = area.findViewById(R.id.base_list);
        // The picker loads nearby places asynchronously, so the test waits for the named place
        // before tapping it.
        waitFor("nearby places", () -> find(pois, "断桥残雪") != null);
        tapText(pois, "断桥残雪");
        // The picked place is handed back to the add screen as its area text, which is checked
        // next.
        returnResult(area, add);
        assertEquals("浙江省杭州市西湖区断桥残雪", text(add, R.id.add_address_area));
        type(add, R.id.add_address_detail, "1号");
        click(add, R.id.add_address_submit);
        waitFor("saved", add::isFinishing);
        assertEquals("地址已保存", toast());

        // The list screen is taken through stop and restart as if it had been behind the add
        // screen, so it reloads and shows the new row.
        comeBack(list);
        waitFor("new address listed", () -> texts(rows).contains("王五"));
        assertTrue(texts(rows).contains("浙江省杭州市西湖区断桥残雪1号"));
        // As the member's first address, it is marked 默认.
        assertTrue(texts(rows).contains("默认"));

        // The first row's edit button opens the same form in edit mode, filled with the saved
        // values.
        rows.getChildAt(0).findViewById(R.id.address_edit).performClick();
        AddAddressActivity edit = next(AddAddressActivity.class);
        assertEquals("编辑收货地址", text(edit, R.id.titlebar_title));
        assertEquals("浙江省杭州市西湖区断桥残雪1号", text(edit, R.id.add_address_detail));
        type(edit, R.id.add_address_username, "王小五");
        click(edit, R.id.add_address_submit);
        waitFor("edited", edit::isFinishing);

        comeBack(list);
        waitFor("edit listed", () -> texts(rows).contains("王小五"));
        assertFalse(texts(rows).contains("王五"));
        tapRow(rows, "王小五");
        // Tapping a row chooses it. The list finishes, and its result fills the profile's address
        // row with name, phone and full address.
        assertTrue(list.get().isFinishing());
        returnResult(list.get(), info);
        assertEquals("王小五 13900050052 浙江省杭州市西湖区断桥残雪1号", text(info, R.id.myinfo_shaddress));
    }

    @Test
    public void addressRefusesEmptyFieldsAndBadPhone() throws Exception {
        myInfo("13900050061");
        // recreated (turned, say), the screen still holds one list
        MyAddressActivity list = nextController(MyAddressActivity.class).recreate().get();
        assertEquals(1, list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AddressFragement).count());
        click(list, R.id.address_add);
        AddAddressActivity add = next(AddAddressActivity.class);
        type(add, R.id.add_address_username, "赵六");
        click(add, R.id.add_address_submit);
        // With phone and detail empty, the form is refused first. With a 5-digit phone it then
        // fails the phone check, and the screen stays open.
        assertEquals("请填写收货人、手机号和详细地址", toast());
        type(add, R.id.add_address_phone, "12345");
        type(add, R.id.add_address_detail, "1号");
        click(add, R.id.add_address_submit);
        assertEquals("请输入正确的手机号", toast());
        assertFalse(add.isFinishing());
    }
}
