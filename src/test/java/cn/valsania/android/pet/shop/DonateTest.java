/*
 * Drives a donation through the screens: the post helper stores a fundraiser with a goal of 100 on
 * the server for a second member, finds it through search, and returns its row, whose donate
 * button opens the amount dialog tagged "donate". A valid amount leads to DonateSubmitActivity,
 * where the payment way is chosen and the order is sent. The first test pays 5 from the balance
 * and reads the progress back on the detail screen; the second walks the dialog's local refusals
 * and then the server's refusal of an empty balance.
 */
package cn.valsania.android.pet.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.ui.DonateDetailActivity;
import cn.valsania.android.pet.ui.DonateSubmitActivity;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.SearchResultActivity;

/** Donating to a post's fundraiser. */
public class DonateTest extends ShopBase {

    /** The post (found by search) asking for 100 yuan. */
    View post(MainActivity main, String asker, String content) throws Exception {
        // The post belongs to the asker, not to the member logged in, so donor and asker differ;
        // donate=100 sets the goal read back below as $100 and ￥100.0.
        post("dynamic/addDynamic", "memberId=" + memberId(asker) + "&model=lyjz&content=" + enc(content) + "&linkType=donate&donate=100");
        View list = content(search(main, content));
        return row(list, content);
    }

    /** The post's 捐助 button: the amount dialog. */
    static View donateDialog(View post) {
        tap(post.findViewById(R.id.dynamic_link_donate_btn));
        // The cast holds only because post found the row on the search result screen; a row taken
        // from another screen would throw ClassCastException here.
        SearchResultActivity result = (SearchResultActivity) post.getContext();
        return ((DialogFragment) result.getSupportFragmentManager().findFragmentByTag("donate")).getView();
    }

    /** 5 yuan paid from the balance; the post's link then shows it in the progress and the donors. */
    @Test
    public void donateFromPostShowsInProgress() throws Exception {
        View post = post(loginAs(BUYER), "13900060151", "六号流浪猫救助");
        View dialog = donateDialog(post);
        ((EditText) dialog.findViewById(R.id.donate_money)).setText("5");
        dialog.findViewById(R.id.donate_btn_ok).performClick();
        DonateSubmitActivity submit = next(DonateSubmitActivity.class);
        assertEquals("$100", text(submit, R.id.dynamic_link_donate_price));
        assertEquals("$5", text(submit, R.id.order_detail_ordertotal));
        click(submit, R.id.order_pay_ye);
        View send = find(content(submit), "提交订单");
        // Two clicks in a row: the second is answered with the already-submitted toast checked
        // next, and the flow still finishes with a single donation.
        send.performClick();
        send.performClick();
        assertEquals("订单已经提交", toast());
        waitFor("donated", submit::isFinishing);
        assertEquals("您的爱心已收到，感谢您的捐赠", toast());

        post.findViewById(R.id.dynamic_link_donate).performClick();
        DonateDetailActivity detail = next(DonateDetailActivity.class);
        waitFor("progress", () -> text(detail, R.id.donate_total).equals("￥5.0"));
        assertEquals("￥100.0", text(detail, R.id.donate_amount));
        // 5 paid against a goal of 100 gives progress 5.
        assertEquals(5, ((android.widget.ProgressBar) detail.findViewById(R.id.donate_progress)).getProgress());
        assertTrue(texts(row(content(detail), "体验会员")).contains("￥5.0"));
    }

    /** An empty amount is refused as the code says; paying from an empty balance, as the server says. */
    @Test
    public void donateRefused() throws Exception {
        // Both members are new, so the donor's balance is empty, which the server refuses at the
        // end.
        View dialog = donateDialog(post(loginAs("13900060152"), "13900060153", "六号流浪狗救助"));
        // With no amount typed, the empty check answers before any format check.
        dialog.findViewById(R.id.donate_btn_ok).performClick();
        assertEquals("请输入捐赠金额", toast());
        ((EditText) dialog.findViewById(R.id.donate_money)).setText(".");
        dialog.findViewById(R.id.donate_btn_ok).performClick();
        assertEquals("捐赠金额格式错误", toast());
        ((EditText) dialog.findViewById(R.id.donate_money)).setText("5");
        dialog.findViewById(R.id.donate_btn_ok).performClick();
        DonateSubmitActivity submit = next(DonateSubmitActivity.class);
        click(submit, R.id.order_pay_ye);
        tapText(content(submit), "提交订单");
        // This refusal comes back from the server after sending, so it is waited for, while the
        // dialog's refusals above are checked at once.
        waitFor("server", () -> "余额不足".equals(toast()));
        assertFalse(submit.isFinishing());
    }
}
