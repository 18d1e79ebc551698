package cn.valsania.android.pet.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.Action;
import cn.valsania.android.pet.helper.JSHelper;
import cn.valsania.android.pet.helper.TitleBarConfig;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.PathUtils;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.UrlUtil;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TestWebActivity extends BaseActivity implements View.OnClickListener {
    private final String urlHeader = "/android_asset/tpl";

    WebView webView;

    TextView tips;
    TextView errorView;
    WebParams webParams;

    /**
     * Request code given to startActivityForResult in pickFile and matched again in
     * onActivityResult.
     */
    private int intent_reqcode_sltfile = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    protected void init() {
        // The extra must be present, because getUrl is called on it with no null check.
        webParams = (WebParams) getIntent().getSerializableExtra("_datas_");
        TitleBarConfig titleBarConfig = (TitleBarConfig) getIntent().getSerializableExtra("titleBarConfig");
        String url = webParams.getUrl();

        // A null, empty or whitespace-only address shows a toast and finishes before
        // setContentView, so none of the view fields are bound on that path.
        if (url == null || url.trim().length() == 0) {
            toast("访问地址错误");
            finish();
        } else {
            setContentView(R.layout.activity_test_web);

            errorView = findViewById(R.id.web_error);
            webView = findViewById(R.id.web_view);
            tips = findViewById(R.id.web_tips);

            initWeb();

            // 加载自定义的页面
            System.err.println(">>>>>>>>>>>>>" + url);
            // The second argument of loadUrl is a map of additional HTTP headers, so the params
            // carried in WebParams travel as request headers of the first load.
            webView.loadUrl(checkUrl(url), webParams.getParams());
            // The test button runs the text held by tips as JavaScript; tips starts out holding
            // the page address.
            findViewById(R.id.web_test_start).setOnClickListener(this);
            tips.setText(url);

            initOther();
        }
    }

    /**
     * Registers this activity for both back and menu taps, but onClick only reacts to
     * titlebar_back and web_test_start, so a menu tap does nothing here.
     */
    public void setTitleBar(TitleBarConfig titleBarConfig) {
        titleBar = initTitleBar();
        titleBar.setConfig(titleBarConfig);
        titleBar.onBack(this);
        titleBar.onMenu(this);
    }

    private void initWeb() {
        WebSettings settings = webView.getSettings();

        // 访问file:////xx的权限
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        // 可以缩放页面
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);

        // 可以访问本地js脚本
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);

        // 加入自定义Jsbrige
        webView.addJavascriptInterface(new JSHelper(this), "jsh");

        // File pages may read other file URLs (set above) but are not granted access to content
        // from any other origin.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // 删除缓存，不使用缓存
        WebStorage.getInstance().deleteAllData();
        // Together with deleteAllData above, every load fetches fresh content instead of reusing
        // stored pages or web storage.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                Log.d("onJsPrompt-->", message);
                if (message.startsWith("mcjs://")) {
                    result.cancel();
                    // js调用android方法
                    handleJsPrompt(message);
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Any page title containing "error" in any letter case is treated as a failed
                // load.
                if (!TextUtils.isEmpty(title)) {
                    if (title.toLowerCase().contains("error")) {
                        onErr();
                    }
                }
            }
        };

        webView.setWebChromeClient(webChromeClient);
        // McWebView decides where each navigation goes and records the load status used by
        // doUpdateVisitedHistory.
        WebViewClient webClient = new McWebView();

        webView.setWebViewClient(webClient);
    }

    /**
     * Changes the "page" query value of the current URL by pval and reloads; the work is posted to
     * the UI thread because WebView methods must run there.
     */
    public void nextPage(final int pval) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String originalUrl = webView.getOriginalUrl();
                System.err.println("WebActivity:" + originalUrl);
                UrlUtil.UrlEntity entity = UrlUtil.parse(webView.getUrl());

                String param = entity.getParam("page");
                int page = 1;

                // With "?page=3" and pval 1 the next load uses page=4; with no page value the base
                // is 1, so pval 1 gives page=2.
                if (param != null && !param.isEmpty()) {
                    page = Integer.valueOf(param);
                }
                entity.addParam("page", String.valueOf(page + pval));
                String next = entity.toUrl();
                webView.loadUrl(next);
            }
        });
    }

    private String checkUrl(String url) {
        if (!url.startsWith("file://") && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "file:///" + urlHeader + "/" + url;
            System.err.println(">>>>>>>>>>>>" + url);
        }
        return url;
    }

    /**
     * Returns the member id as "uid=<id>&"; the trailing ampersand lets more parameters be
     * appended directly.
     */
    public String getUrlInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("uid").append("=").append(PetsApp.getInstance().getMemberId()).append("&");
        return sb.toString();
    }

    /**
     * ACTION_VIEW lets the system choose an app such as a browser or document viewer for the
     * address.
     */
    private void openWeb(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    private void handleJsPrompt(String message) {
        String method = message.substring("mcjs://".length());
        String[] mts = method.split("\\?");

        String mdf = mts[0];
        String data = mts[1];

        String[] split = mdf.split("_");

        data = data.substring(6);
        // Known actions are matched by the whole "prefix_model" text; goBack and addAffix are
        // handled locally, and every other known action becomes a server request.
        Action action = Action.parse(mdf);

        if (action != null) {
            switch (action) {
                case goBack:
                    onBackPressed();
                    break;
                case addAffix:
                    pickFile();
                    break;
                default:
                    WebParams params = parseAction(split[0], split[1], data);
                    apiAction(params);
                    break;
            }
        } else {
            // Names that Action does not know are checked by hand; getPageInfo answers with fixed
            // shop data whose image is resolved to an asset path, passed as a JSON object literal
            // to the page's onGetShopInfo.
            if (mdf.equals("getPageInfo")) {
                Map<String, String> info = new HashMap<>();
                info.put("shopName", "测试asdfasdf打发斯蒂芬");
                info.put("shopImage", checkUrl("location.png"));
                runJs(String.format("onGetShopInfo(%s)", JSON.toJSONString(info)));
            }
        }
    }

    /**
     * Replaces the URL in the given params with "xkz/closeSave", which changes the caller's
     * object, then sends it and leaves the page after a successful reply.
     */
    private void xkzClose(WebParams webParams) {
        webParams.setUrl("xkz/closeSave");
        NetUtil.api(webParams, new NetDataHandler(String.class) {
            @Override
            public void callback(String data, Resp resp) {
                toast("保存成功");
                onBackPressed();
            }
        });
    }

    /**
     * Opens another instance of this activity, using the same "_datas_" key that init reads.
     */
    private void newWebPage(WebParams data) {
        Intent intent = new Intent(this, TestWebActivity.class);
        intent.putExtra("_datas_", data);
        startActivity(intent);
    }

    /**
     * Builds request params for prefix and model, then copies each top-level JSON key into them as
     * a string value; empty or null data adds no params.
     */
    private WebParams parseAction(String prefix, String model, String data) {
        WebParams params = WebParams.get(prefix, model);
        params.setAction(model);

        if (data != null && data.length() > 0) {
            JSONObject json = JSON.parseObject(data);
            Set<String> keySet = json.keySet();

            for (String key : keySet) {
                params.addParam(key, json.getString(key));
            }
        }
        return params;
    }

    /**
     * Every successful reply shows the saved toast and goes back through onBackPressed, so the
     * page's own back script still runs first.
     */
    private void apiAction(WebParams webParams) {
        NetUtil.api(webParams, new NetDataHandler(String.class) {

            @Override
            public void callback(String data, Resp resp) {
                toast("保存成功");
                onBackPressed();
            }
        });
    }

    /**
     * Opens the login screen with false under "_datas_" and closes this page.
     */
    private void logout() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("_datas_", false);
        startActivity(intent);
        finish();
    }

    /**
     * Accepts any MIME type but only openable content; the chosen item arrives in onActivityResult
     * under intent_reqcode_sltfile.
     */
    public void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, intent_reqcode_sltfile);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_back) {
            onBackPressed();
        } else if (v.getId() == R.id.web_test_start) {
            runJs(tips.getText().toString());
        }
    }

    /**
     * Below JELLY_BEAN_MR2 the script runs as a javascript: URL and returns no value; otherwise
     * evaluateJavascript logs the result. A leading "javascript:" in the argument parses as a
     * statement label in JavaScript, so it still runs.
     */
    public void runJs(String js) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:" + js);
        } else {
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e(">>JS>>>>>>>>>>>", value);
                }
            });
        }
    }

    /**
     * The back key is acted on at key-up and consumed; other keys return false without passing to
     * the superclass.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The page's onBackPressed() gets the first chance; evaluateJavascript returns a JSON-encoded
     * value, so only "true" stops here, while "false", "null" from an undefined or empty function,
     * or any other value falls through to goBack.
     */
    @Override
    public void onBackPressed() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:onBackPressed()");
        } else {
            webView.evaluateJavascript("onBackPressed()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value == null || !Boolean.valueOf(value)) {
                        goBack();
                    }
                }
            });
        }
    }

    /**
     * Steps back through the WebView history and finishes the activity only when no earlier page
     * is left.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * A cancelled pick with no data returns without uploading; a file: URI gives its path
     * directly, and other URIs are resolved to a path in a way that depends on the SDK level.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == intent_reqcode_sltfile) {
            List<String> files = new ArrayList<>();

            if (data == null) {
                return;
            }
            Uri uri = data.getData();

            if ("file".equalsIgnoreCase(uri.getScheme())) {
                files.add(uri.getPath());
            } else {
                String realPathFromURI;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    realPathFromURI = PathUtils.getFilePathForN(this, uri);
                } else {
                    realPathFromURI = getRealPathFromURI(uri);
                }
                files.add(realPathFromURI);
            }
            onFileSelected(files);
        }
    }

    /**
     * Requests storage write permission above LOLLIPOP when it is missing; the request code 4 is
     * matched in onRequestPermissionsResult.
     */
    private void gainPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row; the result stays null when the query
     * returns no cursor or no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String result = null;

        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result array counts as a refusal, the same as an explicit denial.
        if (requestCode == 4) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请打开权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads only the first path to "upload" with no extra fields; the reply data is parsed as
     * one JSON object, wrapped in a one-element array and handed to onAffixSelected as a quoted
     * string.
     */
    private void onFileSelected(List<String> uploadFiles) {
        File file = new File(uploadFiles.get(0));

        NetUtil.getInstance().upload("upload", Collections.emptyMap(), file, new NetDataHandler(String.class) {

            @Override
            public void callback(String data, Resp resp) {
                JSONObject jsonObject = JSON.parseObject((String) resp.getData());
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(jsonObject);
                runJs("javascript:onAffixSelected('" + jsonArray.toJSONString() + "');");
            }
        });
    }

    /**
     * The date dialog starts at the current date; the chosen date is written into the same
     * Calendar that showTimePickerDialog then completes, and viewId tells the page which field to
     * fill.
     */
    public void showDatePickerDialog(final String viewId) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dateDialog = new DatePickerDialog(
                this,
                0,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // 时间选择器
                        showTimePickerDialog(calendar, viewId);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    /**
     * Uses a 24-hour picker preset to the calendar's time; the result is sent to onSetDate as
     * {"vid", "sdate"}, with sdate holding year, month and day marked by Chinese unit characters,
     * followed by HH:mm.
     */
    public void showTimePickerDialog(final Calendar calendar, final String viewId) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                0,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // 将输入的时间赋值给日历
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        JSONObject result = new JSONObject();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                        result.put("vid", viewId);
                        result.put("sdate", sdf.format(calendar.getTime()));
                        runJs("javascript:onSetDate('" + result.toJSONString() + "');");
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        timePickerDialog.show();
    }

    /**
     * urlStatusMap is set to true when a page starts and to false on an error, and
     * doUpdateVisitedHistory reads it to decide between the page and the error view.
     */
    public class McWebView extends WebViewClient {
        private Map<String, Boolean> urlStatusMap = new HashMap<>();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 无法直接打开的
            if (url.indexOf("/download?f=") != -1) {
                openWeb(url);
                return true;
            }
            for (int i = 0; i < downloadFiles.length; i++) {
                if (url.endsWith(downloadFiles[i])) {
                    openWeb(url);
                    return true;
                }
            }
            // 站外的网页交给浏览器打开，不在带 jsh 的 WebView 里加载
            if (url.startsWith("http") && !url.startsWith(NetUtil.getHost() + "/")) {
                openWeb(url);
                return true;
            }
            view.loadUrl(checkUrl(url));
            return true;
        }

        /**
         * A URL with no recorded status, or one marked false, goes to onErr; only URLs marked true
         * by onPageStarted make the WebView visible and hide errorView.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            UrlUtil.UrlEntity entity = UrlUtil.parse(url);
            Boolean status = urlStatusMap.get(url);
            if (status == null || !status) {
                onErr();
            } else {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
            String param = entity.getParam("page");

            // The superclass is only called for URLs without a "page" value, such as those loaded
            // by nextPage.
            if (param == null || param.isEmpty()) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        /**
         * The failure is recorded under the current page URL, not the failing request's, so an
         * HTTP error on any subresource marks the whole page as failed.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            urlStatusMap.put(webView.getUrl(), false);
            onErr();
        }

        /**
         * This request-based overload only calls onErr and does not change urlStatusMap.
         */
        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            onErr();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From M upward the request-based overload handles errors, so this older callback only
            // records a failure on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            urlStatusMap.put(view.getUrl(), false);
            onErr();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Marks the URL as loaded; an error reported later for the same page overwrites this
            // with false.
            urlStatusMap.put(url, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Logs every resource URL; the default return value lets the WebView load it normally.
            Log.e("WebActivity", url);
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Suffixes are matched with a case-sensitive endsWith, so "photo.JPG" is not sent out as a
     * download.
     */
    private static String[] downloadFiles = {".jpg", ".jpeg", ".png", ".gif", ".doc", ".pdf", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"};

    private void initOther() {

    }

    /**
     * Has an empty body, so the error paths that call it change nothing; visibility of webView and
     * errorView is only set in doUpdateVisitedHistory.
     */
    private void onErr() {

    }
}
