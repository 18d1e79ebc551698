// Stand-in for Alipay's PayTask (billing; pays through the Alipay app or its cloud pages): nobody pays here, so
// every call answers "6001" (user cancelled) unless a test's own call to setNextResult chose the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String sNextStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus of the next payV2/pay call (e.g. "9000"); later calls are unpaid again.
     */
    public static synchronized void setNextResult(String resultStatus) {
        sNextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = sNextStatus == null ? "6001" : sNextStatus;
        sNextStatus = null;
        return status;
    }

    /**
     * orderInfo is ignored; Alipay's payV2 sends it to Alipay and waits for the payer.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", memo(status));
        return result;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "处理成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "6002":
                return "网络连接出错";
            case "6001":
                return "用户中途取消";
            default:
                return "";
        }
    }
}
