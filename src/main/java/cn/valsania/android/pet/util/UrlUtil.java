/*
 * Splits a URL into the part before the first '?' and its query pairs. The pairs are kept in
 * insertion order in a map that can be read, added to and joined back into a URL. Keys and values
 * are neither decoded nor encoded.
 */
package cn.valsania.android.pet.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网址解析：地址和查询参数
 */
public class UrlUtil {

    public static UrlEntity parse(String url) {
        UrlEntity entity = new UrlEntity();
        if (url == null) {
            // A null URL is treated as empty, which gives an empty baseUrl and no parameters.
            url = "";
        }
        int index = url.indexOf('?');
        if (index < 0) {
            entity.baseUrl = url;
            return entity;
        }
        entity.baseUrl = url.substring(0, index);
        for (String pair : url.substring(index + 1).split("&")) {
            // Empty pieces from "&&" or a trailing "&" are skipped, and a key without '=' gets an
            // empty value. A repeated key keeps its first position with the last value:
            // "a?x=1&y&x=2" gives baseUrl "a", x="2" and y="".
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) {
                entity.params.put(pair, "");
            } else {
                // Splits at the first '=' only, so "k=a=b" gives key "k" and value "a=b".
                entity.params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return entity;
    }

    public static class UrlEntity {

        private String baseUrl;

        private final Map<String, String> params = new LinkedHashMap<>();

        public String getParam(String name) {
            return params.get(name);
        }

        public void addParam(String name, String value) {
            params.put(name, value);
        }

        public String toUrl() {
            StringBuilder sb = new StringBuilder(baseUrl);
            char sep = '?';
            // The first pair gets '?' and the rest get '&'. With no parameters, only baseUrl is
            // returned.
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = '&';
            }
            return sb.toString();
        }
    }
}
