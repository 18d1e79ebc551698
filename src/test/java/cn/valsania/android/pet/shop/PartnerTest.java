package cn.valsania.android.pet.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.io.File;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.Constants;
import cn.valsania.android.pet.ui.AreaSelectActivity;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.MyAccountActivity;
import cn.valsania.android.pet.ui.PartnerApplyActivity;
import cn.valsania.android.pet.ui.PartnerApplyIntroActivity;

/** Applying as a city partner. */
public class PartnerTest extends ShopBase {

    /** Waits for the intro and the member's partner lookup. */
    static PartnerApplyIntroActivity ready(PartnerApplyIntroActivity intro) {
        // The intro text loads after the screen opens, so this waits for 城市合伙人 to appear before
        // anything is read or tapped.
        waitFor("intro", () -> text(intro, R.id.partner_intro).contains("城市合伙人"));
        // 申请 becomes clickable only once the member's partner lookup has answered.
        // applyOpensWhenTheLookupFails shows it also becomes clickable when the lookup fails.
        waitFor("partner lookup", () -> intro.findViewById(R.id.partner_apply).isClickable());
        return intro;
    }

    /** From the account screen's 成为城市合伙人. */
    PartnerApplyIntroActivity fromAccount(MainActivity main) {
        openMine(main).findViewById(R.id.mine_account).performClick();
        click(next(MyAccountActivity.class), R.id.mine_join_partner);
        return ready(next(PartnerApplyIntroActivity.class));
    }

    /** Mine 加入合伙人, the form filled in: area, SMS code for phone and ID photos. */
    PartnerApplyActivity filledForm(MainActivity main, String phone) throws Exception {
        openMine(main).findViewById(R.id.mine_join_partner).performClick();
        PartnerApplyIntroActivity intro = ready(nextAfterCall(PartnerApplyIntroActivity.class));
        click(intro, R.id.partner_apply);
        PartnerApplyActivity apply = next(PartnerApplyActivity.class);
        type(apply, R.id.partner_apply_username, "张六");
        type(apply, R.id.partner_apply_phone, phone);
        click(apply, R.id.partner_apply_getcode);
        // Waiting for the sent toast means the server has issued the code before getSms reads it.
        waitFor("sms", () -> "验证码已发送请注意查收".equals(toast()));
        type(apply, R.id.partner_apply_smscode, server.getSms(phone));
        type(apply, R.id.partner_apply_idcode, "330106199001011234");
        type(apply, R.id.partner_apply_address, "文三路6号");
        click(apply, R.id.partner_apply_area);
        AreaSelectActivity area = next(AreaSelectActivity.class);
        tapText(content(area), "断桥残雪");
        // Only province, city and district land in this field, not the place name. The address
        // form in MineAddressTest does append it.
        returnResult(area, apply);
        assertEquals("浙江省杭州市西湖区", text(apply, R.id.partner_apply_area));
        click(apply, R.id.partner_apply_sfz_z);
        // photoUploadFailureIsShown deletes sfz1.png from the cache directory after this pick, so
        // the picked file is expected to be there.
        pick(apply, "sfz0.png");
        click(apply, R.id.partner_apply_sfz_f);
        pick(apply, "sfz1.png");
        return apply;
    }

    /** Mine 加入合伙人: area, SMS code and ID photos sent; the account screen's entry then shows it applied. */
    @Test
    public void applyFromMineThenShownApplied() throws Exception {
        MainActivity main = loginAs("13900060141");
        PartnerApplyActivity apply = filledForm(main, "13900060142");
        // the picker coming back without an area keeps the one picked
        click(apply, R.id.partner_apply_area);
        // A RESULT_OK with an empty Intent is the picker coming back without an area. The field
        // must keep the value picked before.
        shadowOf(apply).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("浙江省杭州市西湖区", text(apply, R.id.partner_apply_area));
        click(apply, R.id.partner_apply_submit);
        waitFor("sent", apply::isFinishing);
        assertEquals("资料已上传，等待管理员审核", toast());

        // The same member applying again from the account screen is refused by toast, and no
        // screen opens.
        PartnerApplyIntroActivity again = fromAccount(main);
        click(again, R.id.partner_apply);
        assertEquals("你已经申请合伙人认证，不能再次申请", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A photo that fails to upload shows the error and takes the loading away; the screen stays. */
    @Test
    public void photoUploadFailureIsShown() throws Exception {
        PartnerApplyActivity apply = filledForm(loginAs("13900060145"), "13900060146");
        // Deleting the back photo after it was picked makes its upload fail only at submit.
        new File(app.getCacheDir(), "sfz1.png").delete();
        click(apply, R.id.partner_apply_submit);
        waitFor("upload failed", () -> "网络连接失败，请检查网络".equals(toast()));
        // Lets the failure handling finish before checking that the loading fragment is gone.
        settle();
        assertNull(apply.getSupportFragmentManager().findFragmentByTag("loading"));
        assertFalse(apply.isFinishing());
    }

    /** When the partner lookup fails, its error shows and 申请 still opens the form. */
    @Test
    public void applyOpensWhenTheLookupFails() throws Exception {
        MainActivity main = loginAs("13900060144");
        openMine(main).findViewById(R.id.mine_account).performClick();
        MyAccountActivity account = next(MyAccountActivity.class);
        // An unreachable base url makes the partner lookup fail. It is set only after login and
        // the account screen have loaded, so they are unaffected.
        app.getSharedPreferences(Constants.sp_name, Context.MODE_PRIVATE).edit().putString(Constants.sp_baseurl, "http://127.0.0.1:1").commit();
        click(account, R.id.mine_join_partner);
        PartnerApplyIntroActivity intro = next(PartnerApplyIntroActivity.class);
        waitFor("lookup failed", () -> intro.findViewById(R.id.partner_apply).isClickable());
        click(intro, R.id.partner_apply);
        next(PartnerApplyActivity.class);
    }

    /** A form with only the phone is refused as the code says. */
    @Test
    public void incompleteFormRefused() throws Exception {
        PartnerApplyIntroActivity intro = fromAccount(loginAs("13900060143"));
        click(intro, R.id.partner_apply);
        PartnerApplyActivity apply = next(PartnerApplyActivity.class);
        type(apply, R.id.partner_apply_phone, "13900060143");
        click(apply, R.id.partner_apply_submit);
        assertEquals("请将资料填写完整", toast());
        // The refusal is checked without waiting, because it happens before anything is sent.
        assertTrue(!apply.isFinishing());
    }
}
