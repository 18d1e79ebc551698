/*
 * Shared string settings, such as cache folder names, file extensions, home tab keys and
 * preference keys; as interface fields, all are implicitly public static final.
 */
package cn.valsania.android.pet.helper;

import android.os.Environment;

import java.io.File;

public interface Constants {
    String protocal = "mcjs://";
    String jsonCacheDir = "json";
    String tplCacheDir = "tpl";
    String htmlCacheDir = "html";
    String jsonExtName = ".json";
    String htmlExtName = ".html";
    String[] homeTabs = new String[]{"home", "last", "city"};
    String webintent = "_datas_";
    String cacheFileName = ".azsy";
    String viewFileName = "views";
    /**
     * Built once when the interface is first used, as the external storage root plus .azsy/views.
     */
    String viewSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + cacheFileName + File.separator + viewFileName;
    String serverurl = "http://203.0.113.10";
    String sp_name = "__mc_sp__";
    String sp_baseurl = "__baseurl__";

    String AUTHORITY = "cn.valsania.android.pet.fileprovider";
}
