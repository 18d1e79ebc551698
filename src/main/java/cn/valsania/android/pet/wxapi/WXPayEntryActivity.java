/*
 * Closes itself as soon as it is created, showing nothing.
 */
package cn.valsania.android.pet.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信支付结果回调页，支付状态由支付页面向服务端查询，这里直接关闭
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
