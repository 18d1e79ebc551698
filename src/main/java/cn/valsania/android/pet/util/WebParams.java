/*
 * Builds one API request: a module/action path resolved against the host from NetUtil, plus an
 * ordered map of string parameters. Factory methods create a request, and addParam and the named
 * setters return this so calls chain. getUrlSign gives a key from the full URL and the parameters
 * that does not depend on the order in which parameters were added.
 */
package cn.valsania.android.pet.util;

import cn.valsania.android.pet.helper.ObjType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口请求参数：地址 {base}/api/{module}/{action}，参数值都按字符串发送
 */
public class WebParams implements Serializable {

    private String module;

    // module/action，或页面地址（TestWebActivity）
    private String url;

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public static WebParams get(String module, String action) {
        WebParams webParams = new WebParams();
        webParams.module = module;
        // setAction reads module, so module has to be assigned first, or the url would start with
        // "null/".
        webParams.setAction(action);
        return webParams;
    }

    /**
     * 文件上传：common/upload，type=对象类型，linkId=对象id
     */
    public static WebParams getUpload(ObjType type, Long id) {
        // type.name() sends the enum constant's name. The id is sent as text, or left out when it
        // is null.
        return get("common", "upload")
                .addParam("type", type.name())
                .addParam("linkId", id);
    }

    /**
     * 同名参数会被替换；值为 null 时移除该参数
     */
    public WebParams addParam(String key, Object value) {
        if (value == null) {
            params.remove(key);
        } else {
            // String.valueOf turns numbers and booleans into text, for example true to "true" and
            // 20L to "20".
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    // 上传后是否作为附件保存
    public WebParams setAffix(boolean affix) {
        return addParam("affix", affix);
    }

    // 上传后保存到对象的哪个字段
    public WebParams setFiled(String filed) {
        return addParam("filed", filed);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAction(String action) {
        // Replaces any url set earlier, including a full page address.
        this.url = module + "/" + action;
    }

    public String getFullUrl() {
        // Addresses starting with "http" are returned unchanged. Anything else becomes a path
        // under the host's /api/, so "pet/getPetPhoto" becomes the host plus
        // "/api/pet/getPetPhoto".
        if (url != null && url.startsWith("http")) {
            return url;
        }
        return NetUtil.getHost() + "/api/" + url;
    }

    /**
     * 地址加排序后的参数的 md5，用作缓存文件名
     */
    public String getUrlSign() {
        // TreeMap sorts the keys, so the same parameters added in a different order give the same
        // sign. Its toString renders them like "{a=1, b=2}".
        return Mc.md5To32(getFullUrl() + "?" + new TreeMap<>(params));
    }
}
