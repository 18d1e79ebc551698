/*
 * Bridge whose @JavascriptInterface methods are callable from scripts in a WebView page and
 * forward to TestWebActivity: paging, back, menu, toast, the member id and form data. Bridge calls
 * do not arrive on the UI thread, so the methods that touch views post their work with
 * runOnUiThread.
 */
package cn.valsania.android.pet.helper;

import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.ui.TestWebActivity;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JSHelper {
    /**
     * 页面上下文，必须有。
     */
    TestWebActivity activity;

    public JSHelper(TestWebActivity activity) {
        this.activity = activity;
    }

    /**
     * Not annotated, so neither this method nor addAffix can be called from the page, only from
     * Java code.
     */
    public String getPageInfo(String url) {
        return PageInfoHelper.getPageInfo(url);
    }

    public void addAffix() {
        activity.pickFile();
    }

    @JavascriptInterface
    public String getUrlInfo() {
        return activity.getUrlInfo();
    }

    @JavascriptInterface
    public void toast(final String msg) {
        // The toast is shown from the UI thread, as onBack does below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.toast(msg);
            }
        });
    }

    /**
     * Moves forward by passing 1 to nextPage; beforePage passes -1.
     */
    @JavascriptInterface
    public void afterPage() {
        activity.nextPage(1);
    }

    @JavascriptInterface
    public void beforePage() {
        activity.nextPage(-1);
    }

    @JavascriptInterface
    public void onBack() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public String getUk() {
        // The member id from the application singleton, as a decimal string.
        return String.valueOf(PetsApp.getInstance().getMemberId());
    }

    @JavascriptInterface
    public void onMenu() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onMenuClick();
            }
        });
    }

    @JavascriptInterface
    public void getSign() {

    }

    /**
     * Parses URL-encoded form text: "a=1&b=x%20y&c" gives {a=1, b=x y, c=null}. "a=" also gives
     * null, because split drops trailing empty parts, and "a=b=c" keeps only b. A repeated key
     * keeps its last value. The map is only logged, and true is returned even when decoding fails.
     */
    @JavascriptInterface
    public boolean saveFormData(String datas) {
        try {
            String[] pairs = datas.split("&");
            Map<String, String> values = new HashMap<>();
            for (String pair : pairs) {
                String[] kv = pair.split("=");
                if (kv.length == 1) {
                    values.put(URLDecoder.decode(kv[0], "utf-8"), null);
                } else {
                    values.put(URLDecoder.decode(kv[0], "utf-8"), URLDecoder.decode(kv[1], "utf-8"));
                }
            }
            Log.e(">>>>>>>>>>>>>", JSON.toJSONString(values));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }
}
