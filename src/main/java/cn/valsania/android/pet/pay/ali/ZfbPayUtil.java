/*
 * Runs Alipay's blocking PayTask.payV2 on a new background thread, then posts the result map back
 * to the main thread through the activity. There, resultStatus picks either onZfbPaid or a toast.
 * The util holds the PayActivity given to it, and the activity serves as both the SDK context and
 * the target of the callback.
 */
package cn.valsania.android.pet.pay.ali;

import cn.valsania.android.pet.ui.PayActivity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：PayTask 是耗时操作，在子线程调用，结果回到主线程
 */
public class ZfbPayUtil {

    private PayActivity activity;

    public ZfbPayUtil(PayActivity activity) {
        this.activity = activity;
    }

    /**
     * @param orderInfo 服务端签名好的订单信息
     */
    public void payV2(final String orderInfo) {
        // PayTask waits for the whole payment flow, so running it on the main thread would freeze
        // the UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The true argument asks the SDK to show its own loading view; the call returns
                // only when the payment flow ends.
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                // onPayResult touches views and toasts, so it has to run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * 9000 支付成功，6001 用户取消，其他为失败
     */
    private void onPayResult(Map<String, String> result) {
        // If the key is missing the value is null; both equals checks then fail and the failure
        // toast is shown.
        String resultStatus = result.get("resultStatus");
        if ("9000".equals(resultStatus)) {
            activity.onZfbPaid();
        } else if ("6001".equals(resultStatus)) {
            activity.toast("支付已取消");
        } else {
            activity.toast("支付失败");
        }
    }
}
