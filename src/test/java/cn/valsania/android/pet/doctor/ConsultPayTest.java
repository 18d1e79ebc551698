/*
 * Covers paying a doctor for a consultation from the chat. The pay icon in the chat title bar
 * opens a dialog that asks for the amount and then starts DoctorPaySubmitActivity. There, the pay
 * way and the submit button decide whether the order is paid. The submit activity is built by hand
 * from the intent Robolectric recorded, so the test owns its controller and can drive pause and
 * resume. On success the result is handed back to the chat, which then shows a notice with the
 * amount.
 */
package cn.valsania.android.pet.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.chat.ChatBase;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.ui.DoctorDetailActivity;
import cn.valsania.android.pet.ui.DoctorPaySubmitActivity;
import cn.valsania.android.pet.ui.MainActivity;

/** Paying a consultation from the chat with a doctor: DoctorPayDialog, then DoctorPaySubmitActivity. */
public class ConsultPayTest extends ChatBase {

    /** Home doctor tile 李医生, 咨询, then the pay icon of the chat with the amount typed. */
    private IMActivity chatWithDoctor(MainActivity main) {
        // The home doctor list fills in from the server, so the tile is waited for before tapping.
        waitFor("home doctors", () -> texts(main.findViewById(R.id.home_doctor_list)).contains("李医生"));
        tapRow(main.findViewById(R.id.home_doctor_list), "李医生");
        DoctorDetailActivity detail = next(DoctorDetailActivity.class);
        waitFor("detail", () -> texts(detail.findViewById(R.id.doctor_detail)).contains("李医生"));
        // start_request on the loaded detail opens the chat with the doctor.
        click(detail, R.id.start_request);
        return next(IMActivity.class);
    }

    private static View payDialog(IMActivity chat) {
        ((ChatLayout) chat.findViewById(R.id.chat_layout)).getTitleBar().getRightGroup().performClick();
        // The right group of the chat title bar is the pay icon. After settle, the dialog is found
        // as the fragment tagged _pay_dialog_.
        settle();
        return chat.getSupportFragmentManager().findFragmentByTag("_pay_dialog_").getView();
    }

    private ActivityController<DoctorPaySubmitActivity> paySubmit() {
        // The recorded intent must target DoctorPaySubmitActivity before that activity is built
        // from it and set up.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorPaySubmitActivity.class.getName(), intent.getComponent().getClassName());
        return build(DoctorPaySubmitActivity.class, intent).setup();
    }

    private static void submit(Activity pay, int way) {
        // Picks a pay way by its view id, then taps the 提交订单 text.
        click(pay, way);
        tapText(pay.getWindow().getDecorView(), "提交订单");
    }

    @Test
    public void alipayUnpaidThenPaidShowsNoticeInChat() throws Exception {
        IMActivity chat = chatWithDoctor(loginAs("13900040401"));
        View dialog = payDialog(chat);
        // An empty amount is refused, and then a lone "." is refused as a bad format.
        dialog.findViewById(R.id.donate_btn_ok).performClick();
        assertEquals("请输入支付金额", toast());
        ((EditText) dialog.findViewById(R.id.donate_money)).setText(".");
        dialog.findViewById(R.id.donate_btn_ok).performClick();
        assertEquals("支付金额格式错误", toast());
        ((EditText) dialog.findViewById(R.id.donate_money)).setText("12");
        dialog.findViewById(R.id.donate_btn_ok).performClick();

        DoctorPaySubmitActivity pay = paySubmit().get();
        // Before any PayTask result is set, the Alipay payment ends with 支付已取消 and the screen
        // stays open.
        submit(pay, R.id.order_pay_zfb);
        waitFor("unpaid", () -> "支付已取消".equals(toast()));
        assertFalse(pay.isFinishing());

        // After setNextResult the same order goes through as paid, as the later toasts show.
        PayTask.setNextResult("9000");
        click(pay, R.id.order_pay_zfb);
        View send = find(pay.getWindow().getDecorView(), "提交订单");
        send.performClick();
        // The second tap is refused with the 订单已经提交 toast.
        send.performClick();
        assertEquals("订单已经提交", toast());
        waitFor("paid", pay::isFinishing);
        assertEquals("已完成支付", toast());
        // returnResult hands the finished activity's result to the chat, which then shows the paid
        // notice; the typed 12 appears as 12.00.
        returnResult(pay, chat);
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertTrue(layout.getNoticeLayout().isShown());
        assertEquals("李医生已支付费用：12.00元", layout.getNoticeLayout().getContent().getText().toString());
    }

    @Test
    public void balanceShortAndWechatUnpaidKeepTheOrder() throws Exception {
        IMActivity chat = chatWithDoctor(loginAs("13900040402"));
        View dialog = payDialog(chat);
        ((EditText) dialog.findViewById(R.id.donate_money)).setText("12");
        dialog.findViewById(R.id.donate_btn_ok).performClick();
        ActivityController<DoctorPaySubmitActivity> controller = paySubmit();
        DoctorPaySubmitActivity pay = controller.get();

        // Balance payment is refused with 余额不足 for this member, and the order stays.
        submit(pay, R.id.order_pay_ye);
        waitFor("balance", () -> "余额不足".equals(toast()));

        // WeChat isn't installed here; back on the screen the app asks the server, which answers unpaid.
        submit(pay, R.id.order_pay_wx);
        waitFor("no WeChat", () -> "未安装微信，无法使用微信支付".equals(toast()));
        // The pause and resume pair triggers that check. The server's unpaid answer leaves the
        // screen open and no notice in the chat.
        controller.pause().resume();
        settle();
        assertFalse(pay.isFinishing());
        assertFalse(((ChatLayout) chat.findViewById(R.id.chat_layout)).getNoticeLayout().isShown());
    }
}
