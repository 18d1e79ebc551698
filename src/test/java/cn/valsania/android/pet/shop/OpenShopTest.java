/*
 * Drives opening a shop from Mine: for a member without a shop, the shop entry leads to the
 * application intro, a filled form opens the shop, and the console follows. apply waits until
 * submit is clickable, read here as the end of the shop lookup, before any test fills the form.
 */
package cn.valsania.android.pet.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.MyShopActivity;
import cn.valsania.android.pet.ui.ShopApplyIntroActivity;

/** Opening a shop from Mine. */
public class OpenShopTest extends ShopBase {

    ShopApplyIntroActivity apply(MainActivity main) {
        View mine = openMine(main);
        mine.findViewById(R.id.mine_shops).performClick();
        ShopApplyIntroActivity apply = nextAfterCall(ShopApplyIntroActivity.class);
        waitFor("shop lookup", () -> apply.findViewById(R.id.shop_apply_submit).isClickable());
        return apply;
    }

    /** A member without a shop reads the intro, opens the shop, and 我的店铺 then leads to it. */
    @Test
    public void openShopFromMine() throws Exception {
        MainActivity main = loginAs("13900060061");
        ShopApplyIntroActivity apply = apply(main);
        waitFor("intro", () -> text(apply, R.id.shop_apply_intro).contains("开店须知"));
        // The phone field is filled from the member logged in.
        assertEquals("13900060061", text(apply, R.id.shop_apply_phone));
        type(apply, R.id.shop_apply_name, "六号新开店");
        type(apply, R.id.shop_apply_address, "莫干山路8号");
        click(apply, R.id.shop_apply_submit);
        waitFor("opened", apply::isFinishing);
        assertEquals("店铺已开通", toast());
        MyShopActivity shop = next(MyShopActivity.class);
        waitFor("shop info", () -> text(shop, R.id.shop_info_name).equals("六号新开店"));
        assertEquals("莫干山路8号", text(shop, R.id.shop_info_address));

        // Once the shop exists, the same Mine entry leads to the console instead of the intro.
        main.findViewById(R.id.mine_shops).performClick();
        nextAfterCall(MyShopActivity.class);
    }

    /** An empty shop name is refused as the code says. */
    @Test
    public void emptyNameRefused() throws Exception {
        ShopApplyIntroActivity apply = apply(loginAs("13900060062"));
        type(apply, R.id.shop_apply_address, "莫干山路8号");
        click(apply, R.id.shop_apply_submit);
        assertEquals("请将资料填写完整", toast());
        // A refused form keeps the screen open and submit clickable, so the member can correct it
        // and send again.
        assertFalse(apply.isFinishing());
        assertTrue(apply.findViewById(R.id.shop_apply_submit).isClickable());
    }
}
