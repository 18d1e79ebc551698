/*
 * Robolectric tests that seed a shop and a product through server posts and then walk the app as a
 * different member. The member searches, opens the shop both from the owner's profile card and
 * from the shop list, calls the shop, lists its products, recreates the screen, and views a
 * product page. The ShopBase helpers drive each step. Text checks wait for the text to appear
 * because the screens load it asynchronously.
 */
package cn.valsania.android.pet.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.MemberInfoActivity;
import cn.valsania.android.pet.ui.OrderSubmitActivity;
import cn.valsania.android.pet.ui.ProductDetailActivity;
import cn.valsania.android.pet.ui.SearchResultActivity;
import cn.valsania.android.pet.ui.ShopDetailActivity;

/** A shop and its products as a visitor sees them. */
public class ShopVisitTest extends ShopBase {

    /** The shop found by search (店铺 tab) and the shop card of its owner's profile: info, call and products. */
    @Test
    public void shopFromSearchListAndFromOwnersCard() throws Exception {
        // The owner 13900060001 gets the shop and product, while 13900060002 logs in to browse, so
        // every screen here is seen by a member who does not own the shop.
        shopWithProduct("13900060001", "六号宠物店", "六号猫抓板", "product");
        // The owner's post gives the search result list a row with the owner's name, which is the
        // way into the owner's profile below.
        post("dynamic/addDynamic", "memberId=" + memberId("13900060001") + "&model=ycdr&content=" + enc("六号宠物店上新啦"));
        MainActivity main = loginAs("13900060002");
        SearchResultActivity result = search(main, "六号宠物店");

        View list = content(result);
        waitText(list, "六号宠物店上新啦");
        tapText(list, "宠友0001");
        MemberInfoActivity member = next(MemberInfoActivity.class);
        waitText(content(member), "1个在售宝贝");
        click(member, R.id.user_info_shop);
        ShopDetailActivity fromCard = next(ShopDetailActivity.class);
        waitText(content(fromCard), "文三路1号");
        assertEquals("六号宠物店", text(fromCard, R.id.titlebar_title));

        // Back on the earlier result screen, tab index 1 switches the same list view to shops.
        tab(result, R.id.search_result_tab, 1);
        tapRow(list, "六号宠物店");
        ActivityController<ShopDetailActivity> screen = nextController(ShopDetailActivity.class);
        ShopDetailActivity shop = screen.get();
        waitText(content(shop), "文三路1号");
        // The permission is granted beforehand so the click leads to an ACTION_CALL intent whose
        // data is the shop phone as a tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(shop, R.id.shop_info_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13900060001", call.getAction() + " " + call.getData());
        tab(shop, R.id.shop_detail_tab, 1);
        waitText(content(shop), "六号猫抓板");
        assertTrue(texts(content(shop)).contains("当前状态：上架中"));

        // recreated (turned, say), both pages come back with their shop
        ShopDetailActivity again = screen.recreate().get();
        waitText(content(again), "文三路1号");
        waitText(content(again), "六号猫抓板");
    }

    /** A product of the shop: its page shows name, prices and intro; collect and share answer as the code does. */
    @Test
    public void productPageFromShop() throws Exception {
        shopWithProduct("13900060003", "六号水族馆", "六号鱼缸", "product");
        ProductDetailActivity product = product(loginAs("13900060004"), "六号水族馆", "六号鱼缸");
        // The product was added with price=5, so both the current price and the original price
        // read 5 behind a dollar sign.
        assertEquals("$5", text(product, R.id.product_detail_price));
        assertEquals("原价 $5", text(product, R.id.product_detail_tbprice));
        assertEquals("好用", text(product, R.id.product_detail_content));
        // Collect and share are expected to answer only with toasts carrying their own labels.
        click(product, R.id.product_detail_collection);
        assertEquals("收藏", toast());
        click(product, R.id.product_detail_share);
        assertEquals("分享", toast());
        // The title bar's menu button leads to the order form.
        click(product, R.id.titlebar_menu);
        next(OrderSubmitActivity.class);
    }
}
