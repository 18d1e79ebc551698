package cn.valsania.android.pet.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.helper.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在线程池中发送 POST，结果回到主线程交给处理器
 * 地址 {base}/api/{module}/{action}，base 取自设置 __mc_sp__/__baseurl__
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NetUtil {

    private static final String NET_ERR = "网络连接失败，请检查网络";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    private static NetUtil instance;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NetUtil getInstance() {
        if (instance == null) {
            instance = new NetUtil();
        }
        return instance;
    }

    /**
     * 服务器地址，末尾不带 /
     */
    public static String getHost() {
        String host = PetsApp.getInstance()
                .getSharedPreferences(Constants.sp_name, Context.MODE_PRIVATE)
                .getString(Constants.sp_baseurl, Constants.serverurl);
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    public static String getUrl(String path) {
        return getHost() + path;
    }

    /**
     * 图片地址：相对路径加上服务器地址，http 开头的原样返回
     */
    public static String getImg(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        return getHost() + path;
    }

    // 最新安装包的下载地址
    public static String getUpdateUrl() {
        return getUrl("/api/common/download");
    }

    public static void api(WebParams params, AbstractDataHandler handler) {
        final String url = params.getFullUrl();
        final String key = handler.key != null ? handler.key : url;
        // 参数在调用线程取出，调用方之后再改 params 不影响本次请求
        final Map<String, String> fields = getFields(params);
        executor.execute(() -> {
            try {
                HttpURLConnection conn = open(url);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(encode(fields).getBytes("UTF-8"));
                out.close();
                onResult(conn, key, handler);
            } catch (IOException e) {
                e.printStackTrace();
                onNetErr(key, handler);
            }
        });
    }

    /**
     * 上传文件：multipart/form-data，文件在 file 中，参数作为表单字段
     */
    public static void upload(WebParams params, File file, AbstractDataHandler handler) {
        final String url = params.getFullUrl();
        final String key = handler.key != null ? handler.key : url;
        final Map<String, String> fields = getFields(params);
        executor.execute(() -> {
            try {
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                HttpURLConnection conn = open(url);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setChunkedStreamingMode(0);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                FileInputStream in = new FileInputStream(file);
                copy(in, out, null, 0);
                in.close();
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
                onResult(conn, key, handler);
            } catch (IOException e) {
                e.printStackTrace();
                onNetErr(key, handler);
            }
        });
    }

    /**
     * 上传到 common/{action}，参数取自 map
     */
    public void upload(String action, Map<String, ?> params, File file, AbstractDataHandler handler) {
        WebParams webParams = WebParams.get("common", action);
        for (Map.Entry<String, ?> e : params.entrySet()) {
            webParams.addParam(e.getKey(), e.getValue());
        }
        upload(webParams, file, handler);
    }

    /**
     * 下载安装包到 file，进度 0-100 在主线程回调，完成时为 100；url 为空时下载最新版本
     */
    public static void update(String url, File file, DownloadDataHandler handler) {
        final String downUrl = url == null ? getUpdateUrl() : url;
        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    mainHandler.post(() -> handler.onErr(String.valueOf(status), "文件下载失败"));
                    return;
                }
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                copy(in, out, handler, conn.getContentLength());
                out.close();
                in.close();
                conn.disconnect();
                mainHandler.post(() -> handler.callback(100f));
            } catch (IOException e) {
                e.printStackTrace();
                mainHandler.post(() -> handler.onErr("net", "文件下载失败"));
            }
        });
    }

    private static Map<String, String> getFields(WebParams params) {
        Map<String, String> fields = new LinkedHashMap<>(params.getParams());
        String ukey = PetsApp.getInstance().getUKey();
        fields.put("ukey", ukey == null ? "" : ukey);
        return fields;
    }

    private static String encode(Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * 读取应答，在主线程解析并回调
     */
    private static void onResult(HttpURLConnection conn, String key, AbstractDataHandler dataHandler) throws IOException {
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            mainHandler.post(() -> dataHandler.onErr(key, "服务器异常(" + status + ")"));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        copy(in, bytes, null, 0);
        in.close();
        conn.disconnect();
        final String body = bytes.toString("UTF-8");
        mainHandler.post(() -> {
            Resp resp = dataHandler.parse(body);
            if (resp.getCode() == 1 && resp.getErrType() == null) {
                dataHandler.callback(key, resp);
            } else {
                dataHandler.onErr(key, resp.getErr() != null ? resp.getErr() : resp.getMsg());
            }
        });
    }

    private static void onNetErr(String key, AbstractDataHandler dataHandler) {
        mainHandler.post(() -> dataHandler.onErr(key, NET_ERR));
    }

    /**
     * total > 0 且有 progress 时，按整数百分比回调下载进度（100 由调用方在结束时回调）
     */
    private static void copy(InputStream in, OutputStream out, DownloadDataHandler progress, int total) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int last = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            if (progress != null && total > 0) {
                int percent = (int) (done * 100 / total);
                if (percent > last && percent < 100) {
                    last = percent;
                    final float value = percent;
                    mainHandler.post(() -> progress.callback(value));
                }
            }
        }
    }
}
