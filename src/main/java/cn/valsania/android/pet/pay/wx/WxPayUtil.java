/*
 * Maps the server's prepay JSON into a WeChat PayReq and sends it through the IWXAPI held by the
 * PetsApp instance. The outcome is not read here. A toast appears only when the request cannot be
 * sent.
 */
package cn.valsania.android.pet.pay.wx;

import android.widget.Toast;

import cn.valsania.android.pet.PetsApp;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信支付：用服务端下发的预支付参数调起微信，支付结果由支付页面 onResume 时向服务端查询
 */
public class WxPayUtil {

    public static void pay(JSONObject json) {
        PayReq req = new PayReq();
        // The JSON keys are lowercase, unlike the PayReq fields; fastjson getString gives null for
        // a missing key, and that null goes into the request unchanged.
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");

        PetsApp app = PetsApp.getInstance();
        IWXAPI api = app.getApi();
        // sendReq returns false when the request cannot be handed to WeChat; the install check
        // then picks which message to show.
        if (!api.sendReq(req)) {
            if (!api.isWXAppInstalled()) {
                // Uses the application as the Toast context, so it works without an activity
                // reference.
                Toast.makeText(app, "未安装微信，无法使用微信支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, "调起微信支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
