package cn.valsania.android.pet.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import cn.valsania.android.pet.AppTest;
import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.JSHelper;
import cn.valsania.android.pet.util.WebParams;

/**
 * The web page screen (TestWebActivity, started by nothing but its own newWebPage: a WebParams naming the page in
 * extra _datas_) and its bridge. Robolectric runs no JavaScript: each bridge call is made as the page makes it
 * (a prompt "mcjs://name?datas=json" through the WebChromeClient, or a jsh method), and what the Java side
 * answers the page is read from the WebView.
 */
public class WebPageTest extends AppTest {

    /**
     * The page address is passed only inside the WebParams extra, so this is the one path the
     * tests use to start the screen with a given url.
     */
    TestWebActivity open(String url) {
        WebParams page = new WebParams();
        page.setUrl(url);
        Intent i = new Intent(app, TestWebActivity.class).putExtra("_datas_", page);
        return build(TestWebActivity.class, i).setup().get();
    }

    static WebView web(TestWebActivity a) {
        return a.findViewById(R.id.web_view);
    }

    /** The page's callNative(name): prompt('mcjs://' + name + '?datas=' + JSON.stringify(data)). */
    static boolean prompt(TestWebActivity a, String name, String json) {
        // The empty default value and the JsPromptResult with a do-nothing receiver are all
        // onJsPrompt needs here. Its boolean result is true when the client takes the prompt as a
        // bridge call.
        WebView w = web(a);
        return shadowOf(w).getWebChromeClient().onJsPrompt(w, w.getUrl(), "mcjs://" + name + "?datas=" + json, "",
                new JsPromptResult(r -> { }));
    }

    /**
     * Answers reach this string in two forms: with a "javascript:" prefix (onAffixSelected,
     * onSetDate) or without one (onGetShopInfo, onBackPressed). The asserts therefore match the
     * exact form.
     */
    static String lastJs(TestWebActivity a) {
        return shadowOf(web(a)).getLastEvaluatedJavascript();
    }

    @Test
    public void tplPageLoadsWithBridgeUserInfoAndPaging() throws Exception {
        // Logging in first gives the bridge a member id for getUk and getUrlInfo.
        loginAs("13900030020");
        File copied = new File(PetsApp.getInstance().getPageDir(), "index.html");
        try (InputStream asset = app.getAssets().open("tpl/index.html")) {
            // The tpl/index.html asset must already exist byte for byte in the page directory
            // before any page opens.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
        }

        TestWebActivity a = open("index.html");
        // A bare name like "index.html" is loaded from the tpl assets (note the four slashes), not
        // from the copy in the page directory.
        assertEquals("file:////android_asset/tpl/index.html", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("index.html", ((TextView) a.findViewById(R.id.web_tips)).getText().toString());

        JSHelper jsh = (JSHelper) shadowOf(web(a)).getJavascriptInterface("jsh");
        String id = String.valueOf(PetsApp.getInstance().getMemberId());
        assertEquals(id, jsh.getUk());
        assertEquals("uid=" + id + "&", jsh.getUrlInfo());
        assertTrue(jsh.saveFormData("name=%E5%B0%8F%E9%BB%91&date="));
        // The toast is raised off the main thread, so the main looper has to be idled before
        // toast() can see it.
        Thread bridge = new Thread(() -> jsh.toast("你好")); // the page's calls come on the WebView's own thread
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", toast());

        jsh.afterPage();
        settle();
        // afterPage adds a page parameter to the asset address, so page 2 gives "?page=2", and
        // beforePage then steps back to "?page=1". settle() has to run after each call before the
        // new address can be read.
        assertEquals("file:////android_asset/tpl/index.html?page=2", shadowOf(web(a)).getLastLoadedUrl());
        jsh.beforePage();
        settle();
        assertEquals("file:////android_asset/tpl/index.html?page=1", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void getPageInfoAnswersTheShopInfo() {
        TestWebActivity a = open("index.html");
        assertTrue(prompt(a, "getPageInfo", "{}"));
        String js = lastJs(a);
        // The shop info comes back as a plain call with a JSON object argument. Stripping
        // "onGetShopInfo(" and the final ")" leaves the object for parsing.
        assertTrue(js, js.startsWith("onGetShopInfo({") && js.endsWith("})"));
        JSONObject info = JSON.parseObject(js.substring("onGetShopInfo(".length(), js.length() - 1));
        assertEquals("file:////android_asset/tpl/location.png", info.getString("shopImage"));
        assertTrue(info.getString("shopName").length() > 0);
    }

    @Test
    public void addAffixPicksAFileUploadsItAndHandsItToThePage() throws Exception {
        loginAs("13900030021");
        TestWebActivity a = open("index.html");
        assertTrue(prompt(a, "addAffix", "{}"));
        // addAffix opens a system picker with ACTION_GET_CONTENT, and the test then answers that
        // same intent itself.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // The content uri has no real provider, so its bytes are registered with the shadow
        // resolver before the result is delivered.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("营业执照".getBytes("UTF-8")));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload finishes later, so the test polls until the page is told instead of asserting
        // at once.
        waitFor("page told", () -> lastJs(a) != null && lastJs(a).startsWith("javascript:onAffixSelected('"));

        String js = lastJs(a);
        // The payload is a JSON array inside single quotes. Cutting the prefix and the trailing
        // "');" leaves the array, whose first entry is the uploaded file.
        JSONObject affix = JSON.parseArray(js.substring("javascript:onAffixSelected('".length(), js.length() - "');".length()))
                .getJSONObject(0);
        assertTrue(affix.getString("url").startsWith("/upload/"));
        assertEquals(PetsApp.getInstance().getMemberId(), affix.getLong("memberId"));

        // a file the picker hands back by its path is uploaded too
        File f = new File(app.getCacheDir(), "license.txt");
        Files.write(f.toPath(), "执照".getBytes("UTF-8"));
        prompt(a, "addAffix", "{}");
        shadowOf(a).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitFor("file told", () -> lastJs(a).contains("license.txt"));
    }

    @Test
    public void goBackAsksThePageFirst() {
        TestWebActivity a = open("index.html");
        assertTrue(prompt(a, "goBack", "{}"));
        assertEquals("onBackPressed()", lastJs(a));
        // The page's answer to onBackPressed() decides what happens: "true" means the page dealt
        // with back itself and the screen stays open, while "false" finishes it.
        shadowOf(web(a)).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(a.isFinishing());

        prompt(a, "goBack", "{}");
        shadowOf(web(a)).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(a.isFinishing());
    }

    @Test
    public void datePickerHandsDateAndTimeToThePage() {
        TestWebActivity a = open("index.html");
        a.showDatePickerDialog("date");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is January and shows as "01" in the string
        // at the end.
        date.updateDate(2026, 0, 15);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        // Setting the date opens a time dialog. Confirming both sends the field id given to
        // showDatePickerDialog as vid, and the combined date and time in the form 2026年01月15日
        // 09:30.
        assertEquals("javascript:onSetDate('{\"vid\":\"date\",\"sdate\":\"2026年01月15日 09:30\"}');", lastJs(a));
    }

    @Test
    public void serverPagesAndLinksAndAnEmptyAddress() {
        String page = server.getBaseUrl() + "/api/common/getYhxy";
        TestWebActivity a = open(page);
        // A full http address is loaded as it is given.
        assertEquals(page, shadowOf(web(a)).getLastLoadedUrl());

        WebView w = web(a);
        // A relative link is resolved against the tpl assets and kept inside this view, so
        // shouldOverrideUrlLoading returns true.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "detail.html"));
        assertEquals("file:////android_asset/tpl/detail.html", shadowOf(w).getLastLoadedUrl());
        // An address under /upload/ on the server is handed to another app with ACTION_VIEW
        // instead of being loaded here.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, server.getBaseUrl() + "/upload/a.pdf");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.getBaseUrl() + "/upload/a.pdf", view.getDataString());
        // a link out of the app's pages goes to the browser, not into this view and its bridge
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://example.org/news.html");
        assertEquals("https://example.org/news.html", shadowOf(app).getNextStartedActivity().getDataString());
        // The outside link left the view's last loaded address unchanged, which shows it never
        // reached this WebView.
        assertEquals("file:////android_asset/tpl/detail.html", shadowOf(w).getLastLoadedUrl());
        assertFalse(w.getSettings().getAllowUniversalAccessFromFileURLs());

        // a secure address is loaded as it is
        TestWebActivity secure = open("https://example.org/help.html");
        assertEquals("https://example.org/help.html", shadowOf(web(secure)).getLastLoadedUrl());

        TestWebActivity none = open("");
        // An empty address shows an error toast and finishes the screen instead of loading
        // anything.
        assertEquals("访问地址错误", toast());
        assertTrue(none.isFinishing());
    }
}
