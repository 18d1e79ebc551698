/*
 * Opens a screen with a title bar and a WebView that loads /api/common/getYsxy, resolved to a full
 * address by NetUtil.getUrl, using the same layout as YHActivity.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.webkit.WebView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.NetUtil;

public class YSActivity extends BaseActivity {
    WebView introTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yszc);
        // The title bar's listener is the activity's own onClick.
        initTitleBar().setTitle("隐私政策").setTitleListener(this::onClick);
        introTxt = findViewById(R.id.partner_container);
        introTxt.loadUrl(NetUtil.getUrl("/api/common/getYsxy"));
    }
}
