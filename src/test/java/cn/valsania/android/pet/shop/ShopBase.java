package cn.valsania.android.pet.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import com.google.android.material.tabs.TabLayout;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.ProductDetailActivity;
import cn.valsania.android.pet.ui.ShopDetailActivity;
import cn.valsania.android.pet.ui.SearchActivity;
import cn.valsania.android.pet.ui.SearchResultActivity;

/** Helpers of the shop, order, account, partner and donation tests. */
abstract class ShopBase extends AppTest {

    /** The seeded buyer with a balance. */
    static final String BUYER = "13800000004";

    /** phone opens the shop name with one product (5 yuan) of type (product | service); answers the product id. */
    static long shopWithProduct(String phone, String name, String product, String type) throws Exception {
        // Set up through the server, not the screens. 文三路1号 is the address product() and
        // ShopVisitTest wait for to know a shop's details have loaded.
        long owner = memberId(phone);
        post("shop/apply", "memberId=" + owner + "&shopName=" + enc(name) + "&phone=" + phone + "&address=" + enc("文三路1号"));
        // price=5 is what the product page shows as "$5" and "原价 $5".
        return idOf(post("product/addProduct", "memberId=" + owner + "&name=" + enc(product) + "&price=5&intro="
                + enc("好用") + "&type=" + type));
    }

    /** Adds an address of phone (its first is the default); answers its id. */
    static long address(String phone) throws Exception {
        // order calls this every time, so each order adds one more address for phone.
        return idOf(post("member/addAddress", "memberId=" + memberId(phone) + "&username=" + enc("收货人") + "&phone=" + phone
                + "&address=" + enc("深圳市南山区1号")));
    }

    /** phone orders one of the product, paying by payway (setup through the server). */
    static void order(String phone, long productId, String payway) throws Exception {
        post("order/orderSubmit", "memberId=" + memberId(phone) + "&productId=" + productId + "&num=1&delivery=delivery&addressId="
                + address(phone) + "&payway=" + payway);
    }

    /** The app started again and phone logs in. */
    MainActivity relogin(String phone) throws Exception {
        // Clearing the in-memory member is what a restart loses, so loginAs has to log in again.
        PetsApp.getInstance().setMember(null);
        return loginAs(phone);
    }

    /** Home search for keyword: the result screen. */
    SearchResultActivity search(MainActivity main, String keyword) {
        click(main, R.id.home_search);
        SearchActivity search = next(SearchActivity.class);
        type(search, R.id.search_keyword, keyword);
        click(search, R.id.search_search);
        return next(SearchResultActivity.class);
    }

    /**
     * Selects the tab at a zero-based index, so 1 is the second tab. Idling the main looper runs
     * the page switch before the caller reads the page.
     */
    static void tab(Activity a, int id, int index) {
        ((TabLayout) a.findViewById(id)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until text shows under root. */
    static void waitText(View root, String text) {
        waitFor("\"" + text + "\"", () -> texts(root).contains(text));
    }

    /** Polls the server until what it answers to action with form contains part (the app's own uploads run unawaited). */
    static void waitServer(String action, String form, String part, boolean present) {
        waitFor(action + " " + part, () -> {
            try {
                // With present false, this waits for part to be gone. Checked exceptions are
                // rethrown as AssertionError because the condition cannot throw them.
                return post(action, form).contains(part) == present;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The user allows the app to read and write pictures (asked for before the picker opens). */
    @Before
    public void picturesAllowed() {
        // Runs before every test of the subclasses.
        allowPictures();
    }

    /** Search, the shop, its 全部商品 tab, then the product. */
    ProductDetailActivity product(MainActivity main, String shopName, String name) {
        SearchResultActivity result = search(main, shopName);
        // Tab 1 is the 店铺 list.
        tab(result, R.id.search_result_tab, 1);
        tapRow(content(result), shopName);
        ShopDetailActivity shop = next(ShopDetailActivity.class);
        waitText(content(shop), "文三路1号");
        // Tab 1 of the shop is 全部商品.
        tab(shop, R.id.shop_detail_tab, 1);
        tapRow(content(shop), name);
        ProductDetailActivity product = next(ProductDetailActivity.class);
        waitText(content(product), name);
        return product;
    }
}
