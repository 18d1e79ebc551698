/*
 * Hosts a WebView that loads the URL given to setUrl each time the fragment starts, with caching
 * off and web storage wiped when the view is built. Every address goes through checkUrl: http and
 * https pass unchanged, while anything else is mapped under android_asset and replaced by
 * about:blank unless isAssetUrl accepts it. McWebView sends download links and listed file types
 * to another app via openWeb and keeps all other navigation inside the view through checkUrl. It
 * also records per URL whether loading started or failed, so doUpdateVisitedHistory can show the
 * page or call onErr.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebFragment extends BaseFragment {

    TextView errorView;
    WebView webView;
    String url;
    /**
     * Suffixes are matched case-sensitively against the URL end: a link ending in .pdf opens
     * outside, while one ending in .PDF loads in the WebView.
     */
    private static String downloadFiles[] = new String[]{
            ".jpg", ".jpeg", ".png", ".gif", ".doc", ".pdf", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_web, container, false);
        initView();
        initWeb();
        return root;
    }

    private void initView() {
        webView = findViewById(R.id.web_view);
        errorView = findViewById(R.id.web_tips);
    }

    @Override
    public void onStart() {
        super.onStart();
        // url must be set before start, since checkUrl dereferences it; with the cache off, each
        // start fetches a fresh copy.
        webView.loadUrl(checkUrl(url));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void initWeb() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setSupportZoom(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 设置可以访问文件
        webSetting.setAllowFileAccessFromFileURLs(true);
        //文件URL不能跨域访问
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        //更好的适配屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);

        // Clears web storage for every origin in the app, not only this view, before the first
        // load.
        WebStorage.getInstance().deleteAllData();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.d("onJsPrompt-->", message);
                if (message.startsWith("mcjs://")) {
                    result.cancel();
                    handleJsPrompt(message);
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }

            // The title match is case-insensitive and on a substring, so titles such as Server
            // Error or Terrors both trigger onErr.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //解决404和500的title为error
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")){
                    onErr();
                }
            }
        });
        webView.setWebViewClient(new McWebView());
    }

    private String checkUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (!url.startsWith("file://")) {
            url = "file://" + "//android_asset" + url;
            System.err.println(">>>>>>>>>>>>" + url);
        }
        return isAssetUrl(url) ? url : "about:blank";
    }

    private boolean isAssetUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.isEmpty() || !"android_asset".equals(segments.get(0))) {
            return false;
        }
        return !segments.contains("..");
    }


    private void openWeb(String url) {
        final Uri uri = Uri.parse(url);
        // ACTION_VIEW hands the URL to whichever app handles it; startActivity throws if no app
        // does.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    private void onErr() {
    }

    private void handleJsPrompt(String message) {

    }

    public class McWebView extends WebViewClient {

        /**
         * Keyed by page URL: true once loading starts, false after an HTTP error or, before API
         * 23, a load error. A URL never started reads as null and counts as failed.
         */
        private Map<String, Boolean> urlStatusMap = new HashMap<>();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("WebFragment", url);
            // Returning true on every path means the WebView never follows a link on its own, so
            // each in-app navigation passes through checkUrl.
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
            view.loadUrl(checkUrl(url));
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The page is shown only if the map holds true for this exact URL; an unseen or failed
            // URL goes to onErr.
            UrlUtil.UrlEntity urlEntity = UrlUtil.parse(url);
            Boolean status = urlStatusMap.get(url);
            if (status != null && status) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                onErr();
            }
            String page = urlEntity.getParam("page");
            if (page == null || page.isEmpty()) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // The failure is stored under the view's current URL, not the request's, so a failed
            // sub-resource also marks the page itself.
            urlStatusMap.put(webView.getUrl(), false);
            onErr();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            onErr();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 the request-based overload receives errors, so on those devices this one
            // only runs the superclass call; on older devices it records the failure and calls
            // onErr.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            urlStatusMap.put(view.getUrl(), false);
            onErr();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Marks the URL as started; a later error callback for the same URL overwrites this
            // with false.
            urlStatusMap.put(url, true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

}
