package cn.valsania.android.pet.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.MyAccountActivity;

/** The account balance and withdrawals. */
public class BalanceTest extends ShopBase {

    /**
     * The owner reaches 我的账户 through the Mine page of the screen they are logged in on.
     */
    MyAccountActivity account(MainActivity main) {
        openMine(main).findViewById(R.id.mine_account).performClick();
        return next(MyAccountActivity.class);
    }

    /** 提现 on the account screen: the withdrawal dialog of the balance. */
    static View extract(MyAccountActivity account) {
        click(account, R.id.account_cash);
        // The withdrawal dialog is found by its "_for_cash_" tag; the cast fails if that tag holds
        // no DialogFragment.
        return ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("_for_cash_")).getView();
    }

    static void ok(View dialog) {
        dialog.findViewById(R.id.extract_btn_ok).performClick();
    }

    /** An owner's sale shows as the balance of 我的账户; a withdrawal to Alipay lowers it. */
    @Test
    public void balanceFromMineAndWithdraw() throws Exception {
        order(BUYER, shopWithProduct("13900060111", "六号书店", "六号宠物书", "product"), "ye");
        MyAccountActivity account = account(loginAs("13900060111"));
        // The 5.00 comes from the single sale placed just above, paid from the buyer's balance.
        assertEquals("￥ 5.00", text(account, R.id.account_amount));
        View dialog = extract(account);
        assertTrue(texts(dialog).contains("账户余额：￥5.00"));
        ((EditText) dialog.findViewById(R.id.extract_money)).setText("3");
        ((EditText) dialog.findViewById(R.id.extract_account)).setText("shop6111@example.com");
        ok(dialog);
        waitFor("extract", () -> "已申请提现，稍后客服人员会和你联系".equals(toast()));
        // A successful withdrawal dismisses the dialog, so its tag no longer finds a fragment.
        assertEquals(null, account.getSupportFragmentManager().findFragmentByTag("_for_cash_"));

        // Logging in again reads the balance afresh: 5.00 less the 3 withdrawn leaves 2.00.
        assertEquals("￥ 2.00", text(account(relogin("13900060111")), R.id.account_amount));
    }

    /** An amount over the balance, one that is no number and an empty account are refused as the code says. */
    @Test
    public void withdrawRefused() throws Exception {
        openMine(loginAs("13900060112")).findViewById(R.id.mine_account).performClick();
        ActivityController<MyAccountActivity> screen = nextController(MyAccountActivity.class);
        extract(screen.get());
        // the dialog comes back with its balance when the screen is recreated
        MyAccountActivity account = screen.recreate().get();
        View dialog = ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("_for_cash_")).getView();
        assertTrue(texts(dialog).contains("账户余额：￥0.00"));
        ((EditText) dialog.findViewById(R.id.extract_money)).setText(".");
        ok(dialog);
        assertEquals("提现金额格式错误", toast());
        ((EditText) dialog.findViewById(R.id.extract_money)).setText("1");
        ((EditText) dialog.findViewById(R.id.extract_account)).setText("a@example.com");
        // 1 is over a member's 0.00 balance, so the amount check refuses it before the account is
        // looked at.
        ok(dialog);
        assertEquals("提现金额不能大于账户余额", toast());
        ((EditText) dialog.findViewById(R.id.extract_money)).setText("0");
        ((EditText) dialog.findViewById(R.id.extract_account)).setText("");
        // 0 passes the balance check, so the empty account is what is refused.
        ok(dialog);
        assertEquals("请输入提现账户号码", toast());
    }
}
