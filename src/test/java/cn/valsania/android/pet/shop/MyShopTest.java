/*
 * Exercises the owner's console, MyShopActivity, with its info, product and order pages. Each test
 * seeds a member with a shop and a product through shopWithProduct, logs that member in, and opens
 * the console from Mine's shop or order entry. Changes are checked on screen and then in what the
 * server returns, through waitServer or a direct post, and several flows reopen the console or
 * switch to the buyer to see the stored state. Each test uses its own phone numbers, so server
 * data from one test does not show in another's screens.
 */
package cn.valsania.android.pet.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.AddProductActivity;
import cn.valsania.android.pet.ui.AreaSelectActivity;
import cn.valsania.android.pet.ui.EditProductActivity;
import cn.valsania.android.pet.ui.MyOrderActivity;
import cn.valsania.android.pet.ui.MyShopActivity;
import cn.valsania.android.pet.view.ImageEdit;
import cn.valsania.android.pet.view.MyShopOrderFragment;

/** The owner's shop console: info, products and orders. */
public class MyShopTest extends ShopBase {

    /** The orders page of the console. */
    static View orders(MyShopActivity shop) {
        // The orders page is found by fragment type, not by pager position, so it is found
        // whichever page shows and again after the activity is recreated; if no such fragment is
        // attached yet the AssertionError below fails the test.
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyShopOrderFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no orders page");
    }

    MyShopActivity myShop(View mine) {
        mine.findViewById(R.id.mine_shops).performClick();
        MyShopActivity shop = nextAfterCall(MyShopActivity.class);
        // Shop info loads after the screen opens, so callers would read empty fields without this
        // wait for a non-empty name.
        waitFor("shop info", () -> !text(shop, R.id.shop_info_name).isEmpty());
        return shop;
    }

    /** An image and an address (area picker) saved, read back, then the image removed. */
    @Test
    public void editShopInfoImageAndAddress() throws Exception {
        shopWithProduct("13900060071", "六号美容店", "六号洗澡", "service");
        // Body reused for every server read of this shop's info.
        String shopOf = "memberId=" + memberId("13900060071");
        View mine = openMine(loginAs("13900060071"));
        MyShopActivity shop = myShop(mine);
        assertEquals("六号美容店", text(shop, R.id.shop_info_name));
        // Picking an image into the first slot makes a second slot appear, which the assertion
        // below relies on.
        shop.findViewById(R.id.shop_info_image0).findViewById(R.id.image_img).performClick();
        pick(shop, "shop.png");
        assertTrue(shop.findViewById(R.id.shop_info_image1).isShown());
        click(shop, R.id.shop_info_address);
        AreaSelectActivity area = next(AreaSelectActivity.class);
        tapText(content(area), "断桥残雪");
        // Counting toasts before and after returning the area result checks that coming back from
        // the picker raises none.
        int toasts = ShadowToast.shownToastCount();
        returnResult(area, shop);
        assertEquals("no picker toast", toasts, ShadowToast.shownToastCount());
        assertEquals("浙江省杭州市西湖区", text(shop, R.id.shop_info_address));
        type(shop, R.id.shop_info_time, "10:00-20:00");
        click(shop, R.id.shop_info_submit);
        waitFor("saved", () -> "资料已保存".equals(toast()));
        // Waits until the stored info holds an "/upload/" path, meaning the picked image was
        // uploaded with the save.
        waitServer("shop/getShopInfo", shopOf, "/upload/", true);
        // saved again, the picture already sent is not sent twice
        settle();
        int saved = ShadowToast.shownToastCount();
        click(shop, R.id.shop_info_submit);
        waitFor("saved again", () -> ShadowToast.shownToastCount() > saved);
        settle();
        // One affix after the second save shows the image already uploaded was not sent again; a
        // repeat upload would give 2.
        assertEquals(1, JSON.parseObject(post("shop/getShopInfo", shopOf)).getJSONObject("datas").getJSONArray("affixes").size());

        // A fresh console reads from the server, so the address and time checked next come from
        // storage, not from the earlier screen.
        MyShopActivity again = myShop(mine);
        assertEquals("浙江省杭州市西湖区", text(again, R.id.shop_info_address));
        assertEquals("10:00-20:00", text(again, R.id.shop_info_time));
        ImageEdit image = again.findViewById(R.id.shop_info_image0);
        assertTrue(image.getAffix().getUrl().startsWith("/upload/"));
        image.findViewById(R.id.image_del).performClick();
        click(again, R.id.shop_info_submit);
        // Deleting the image and saving must leave no "/upload/" path on the server.
        waitServer("shop/getShopInfo", shopOf, "/upload/", false);
        MyShopActivity third = myShop(mine);
        assertFalse(third.findViewById(R.id.shop_info_image1).isShown());
    }

    /** A product added offline with cover and image, then edited online with its image dropped. */
    @Test
    public void addThenEditProduct() throws Exception {
        shopWithProduct("13900060081", "六号玩具店", "六号飞盘", "product");
        MyShopActivity shop = myShop(openMine(loginAs("13900060081")));
        click(shop, R.id.my_shop_tab_product);
        waitText(content(shop), "六号飞盘");
        click(shop, R.id.shop_product_add);
        AddProductActivity add = next(AddProductActivity.class);
        type(add, R.id.add_product_name, "六号狗绳");
        type(add, R.id.add_product_price, "12");
        ImageView cover = add.findViewById(R.id.add_product_cover);
        // The initial drawable is kept so the wait below can tell when the picked cover has loaded
        // and replaced it.
        Drawable none = cover.getDrawable();
        click(add, R.id.add_product_cover);
        pick(add, "cover.png");
        click(add, R.id.add_product_image0);
        pick(add, "p0.png");
        click(add, R.id.add_product_offline);
        waitFor("cover", () -> cover.getDrawable() != none);
        click(add, R.id.titlebar_menu);
        waitFor("saved", add::isFinishing);
        assertEquals("商品已保存", toast());
        returnResult(add, shop);
        // The offline choice made before saving shows in the list as 下架中.
        assertTrue(texts(row(content(shop), "六号狗绳")).contains("当前状态：下架中"));

        tapText(row(content(shop), "六号狗绳"), "编辑");
        EditProductActivity edit = next(EditProductActivity.class);
        waitFor("product", () -> text(edit, R.id.add_product_name).equals("六号狗绳"));
        assertTrue(((RadioButton) edit.findViewById(R.id.add_product_offline)).isChecked());
        // The delete button of slot 0 shows because the product was saved with an image there.
        assertTrue(edit.findViewById(R.id.add_product_del0).isShown());
        click(edit, R.id.add_product_online);
        click(edit, R.id.add_product_del0);
        click(edit, R.id.titlebar_menu);
        waitFor("saved", edit::isFinishing);
        returnResult(edit, shop);
        assertTrue(texts(row(content(shop), "六号狗绳")).contains("当前状态：上架中"));
        // Waits until the stored product has no affix object: "affixes":[{ matches only a
        // non-empty array, so "affixes":[] passes.
        waitServer("shop/getShopProducts", "memberId=" + memberId("13900060081"), "\"affixes\":[{", false);

        tapText(row(content(shop), "六号狗绳"), "编辑");
        EditProductActivity again = next(EditProductActivity.class);
        waitFor("product", () -> text(again, R.id.add_product_name).equals("六号狗绳"));
        assertTrue(((RadioButton) again.findViewById(R.id.add_product_online)).isChecked());
        assertFalse(again.findViewById(R.id.add_product_del0).isShown());
    }

    /** 我的订单 of an owner opens the orders tab: a product shipped, a service verified; the buyer sees both. */
    @Test
    public void shipAndVerifyThenBuyerSees() throws Exception {
        long goods = shopWithProduct("13900060091", "六号综合店", "六号牵引绳", "product");
        // A second product of type service goes straight to the server; idOf takes its id for
        // ordering.
        long service = idOf(post("product/addProduct", "memberId=" + memberId("13900060091") + "&name=" + enc("六号寄养")
                + "&price=5&type=service"));
        // Both orders are paid from the balance, since shipping and verifying need paid orders, as
        // shippingRefused shows.
        order(BUYER, goods, "ye");
        order(BUYER, service, "ye");
        openMine(loginAs("13900060091")).findViewById(R.id.mine_orders).performClick();
        MyShopActivity shop = next(MyShopActivity.class);
        View orders = orders(shop);
        waitText(orders, "六号寄养");
        // Entering through 我的订单 selects page 2 of the pager, the orders page.
        assertEquals(2, ((ViewPager) shop.findViewById(R.id.my_shop_pager)).getCurrentItem());

        tapText(row(orders, "六号牵引绳"), "去发货");
        type(shop, R.id.order_delivery_kdgs, "顺丰");
        type(shop, R.id.order_delivery_kdsn, "SF6001");
        click(shop, R.id.order_delivery_ok);
        waitFor("shipped", () -> "已发货".equals(toast()));
        assertTrue(texts(row(orders, "六号牵引绳")).contains("当前状态:已发货"));
        tapText(row(orders, "六号寄养"), "去核销");
        // Cancelling the verify dialog must leave the status alone; settle lets pending work
        // finish before that is checked.
        tapText(orders, "取消");
        settle();
        assertFalse(texts(row(orders, "六号寄养")).contains("当前状态:已完成"));
        tapText(row(orders, "六号寄养"), "去核销");
        tapText(orders, "确认核销");
        waitFor("verified", () -> "已核销".equals(toast()));
        assertTrue(texts(row(orders, "六号寄养")).contains("当前状态:已完成"));

        // The buyer's list reflects the owner's shipping and verifying.
        openMine(relogin(BUYER)).findViewById(R.id.mine_orders).performClick();
        View bought = content(next(MyOrderActivity.class));
        waitText(bought, "六号寄养");
        assertTrue(texts(row(bought, "六号牵引绳")).contains("当前状态:已发货"));
        assertTrue(texts(row(bought, "六号寄养")).contains("当前状态:已完成"));
    }

    /** Shipping without a tracking number is refused as the code says; an unpaid order is refused by the server. */
    @Test
    public void shippingRefused() throws Exception {
        // The buyer pays through Alipay, and the order stays unpaid, as the 待付款 status at the end
        // shows.
        order("13900060102", shopWithProduct("13900060101", "六号杂货店", "六号水碗", "product"), "zfb");
        openMine(loginAs("13900060101")).findViewById(R.id.mine_orders).performClick();
        ActivityController<MyShopActivity> screen = nextController(MyShopActivity.class);
        waitText(orders(screen.get()), "六号水碗");
        // recreated (turned, say), the console's pages come back with their shop
        MyShopActivity shop = screen.recreate().get();
        View orders = orders(shop);
        waitText(orders, "六号水碗");
        tapText(row(orders, "六号水碗"), "去发货");
        type(shop, R.id.order_delivery_kdgs, "顺丰");
        click(shop, R.id.order_delivery_ok);
        // Without a tracking number the refusal is shown at once, before any server call.
        assertEquals("请填写物流单号", toast());
        type(shop, R.id.order_delivery_kdsn, "SF6002");
        click(shop, R.id.order_delivery_ok);
        // With both fields filled the server refuses the unpaid order, so this toast is waited for
        // and the status stays 待付款.
        waitFor("server", () -> "订单未支付".equals(toast()));
        assertTrue(texts(row(orders, "六号水碗")).contains("当前状态:待付款"));
    }
}
