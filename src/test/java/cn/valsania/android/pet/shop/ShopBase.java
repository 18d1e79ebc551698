package cn.valsania.android.pet.shop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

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

    /** Registers phone if needed and answers its member id (setup through the server). */
    static long memberId(String phone) throws Exception {
        register(phone);
        return idOf(post("common/login", "phone=" + phone + "&password=e10adc3949ba59abbe56e057f20f883e"));
    }

    static long idOf(String answer) {
        return JSON.parseObject(answer).getJSONObject("datas").getLongValue("id");
    }

    /** phone opens the shop name with one product (5 yuan) of type (product | service); answers the product id. */
    static long shopWithProduct(String phone, String name, String product, String type) throws Exception {
        long owner = memberId(phone);
        post("shop/apply", "memberId=" + owner + "&shopName=" + enc(name) + "&phone=" + phone + "&address=" + enc("文三路1号"));
        return idOf(post("product/addProduct", "memberId=" + owner + "&name=" + enc(product) + "&price=5&intro="
                + enc("好用") + "&type=" + type));
    }

    /** Adds an address of phone (its first is the default); answers its id. */
    static long address(String phone) throws Exception {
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
        PetsApp.getInstance().setMember(null);
        return loginAs(phone);
    }

    /** The main screen's mine tab, once its header has loaded. */
    static View openMine(MainActivity main) {
        click(main, R.id.nav_mine);
        View root = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        waitFor("mine header", () -> texts(root).stream().anyMatch(t -> t.contains("ID:")));
        return root;
    }

    /** Waits until the app starts its next screen (after a server answer), and starts it. */
    <T extends Activity> T nextAfterCall(Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        return next(expected);
    }

    /** Home search for keyword: the result screen. */
    SearchResultActivity search(MainActivity main, String keyword) {
        click(main, R.id.home_search);
        SearchActivity search = next(SearchActivity.class);
        type(search, R.id.search_keyword, keyword);
        click(search, R.id.search_search);
        return next(SearchResultActivity.class);
    }

    static void tab(Activity a, int id, int index) {
        ((TabLayout) a.findViewById(id)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until text shows under root. */
    static void waitText(View root, String text) {
        waitFor("\"" + text + "\"", () -> texts(root).contains(text));
    }

    static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** Taps the shown view under root whose text is text (or its nearest parent that takes taps). */
    static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits for the first row of a list under root that shows text. */
    static View row(View root, String text) {
        waitFor("row " + text, () -> rowIn(root, text) != null);
        return rowIn(root, text);
    }

    static void tapRow(View root, String text) {
        row(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowIn(View root, String text) {
        if (root instanceof RecyclerView && root.isShown()) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                if (texts(((RecyclerView) root).getChildAt(i)).contains(text)) {
                    return ((RecyclerView) root).getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = rowIn(((ViewGroup) root).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Polls the server until what it answers to action with form contains part (the app's own uploads run unawaited). */
    static void waitServer(String action, String form, String part, boolean present) {
        waitFor(action + " " + part, () -> {
            try {
                return post(action, form).contains(part) == present;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The text of a's view id ("" while the view is not there yet). */
    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** The user allows the app to read and write pictures (asked for before the picker opens). */
    @Before
    public void allowPictures() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickerTapsApart();
    }

    /**
     * The picker ignores a tap within 800 ms of its last one, timed on the test clock that each test restarts:
     * a user's taps on it are seconds apart.
     */
    static void pickerTapsApart() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1_000_000L);
    }

    /** Answers the picker that a opened last with a small PNG picked. */
    void pick(Activity a, String name) throws Exception {
        Intent picker = shadowOf(app).getNextStartedActivity();
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        LocalMedia m = new LocalMedia();
        m.setPath(f.getAbsolutePath());
        m.setMimeType("image/png");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(m))));
        shadowOf(Looper.getMainLooper()).idle();
        pickerTapsApart();
    }

    /** Hands the result from set on finishing back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Search, the shop, its 全部商品 tab, then the product. */
    ProductDetailActivity product(MainActivity main, String shopName, String name) {
        SearchResultActivity result = search(main, shopName);
        tab(result, R.id.search_result_tab, 1);
        tapRow(content(result), shopName);
        ShopDetailActivity shop = next(ShopDetailActivity.class);
        waitText(content(shop), "文三路1号");
        tab(shop, R.id.shop_detail_tab, 1);
        tapRow(content(shop), name);
        ProductDetailActivity product = next(ProductDetailActivity.class);
        waitText(content(product), name);
        return product;
    }
}
