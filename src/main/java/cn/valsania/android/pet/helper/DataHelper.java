/*
 * Builder-style holder for one WebParams request. setParams must come before getData, which
 * records the full URL, uses it as the data key when none was set, and passes the request and
 * handler to NetUtil.api. getCacheData is separate: it adds the member id to the params, then
 * reads the saved data-cache file keyed by their URL sign.
 */
package cn.valsania.android.pet.helper;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.util.AbstractDataHandler;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.WebParams;

import java.io.File;

public class DataHelper<T> {

    private WebParams webParams;

    private String dataKey;

    private String fullurl;

    private long cacheTime;

    public DataHelper(){}

    public DataHelper(String key) {
        this.dataKey = key;
    }

    public DataHelper setParams(WebParams webParams) {
        this.webParams = webParams;
        return this;
    }

    public DataHelper setKey(String key) {
        this.dataKey = key;
        return this;
    }

    public void getData(AbstractDataHandler handler) {

        initDataKey();

        NetUtil.api(webParams, handler);

    }

    private final void initDataKey(){
        this.fullurl = webParams.getFullUrl();
        // A key from the constructor or setKey wins; only a null key falls back to the full URL.
        if(dataKey == null) {
            dataKey = this.fullurl;
        }
    }

    public static String getCacheData(WebParams params) {
        // The member id is added before the sign is taken, so each member gets a different cache
        // file.
        params.addParam("uid", PetsApp.getInstance().getMemberId());
        String path = CacheHelper.getCacheFile(params.getUrlSign(), CacheType.data);
        // A cache miss gives null, which callers can tell apart from an empty cached text.
        if(path == null) return null;
        return Mc.readFile(new File(path));
    }
}
