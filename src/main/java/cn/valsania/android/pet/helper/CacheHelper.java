/*
 * File cache kept in a hidden folder on external storage, with one subfolder per CacheType. init
 * must run before any other call: it sets the static root that getCachePath resolves against, then
 * creates the root and its subfolders. save writes text to a file named after the url plus ".mc",
 * and the two getCacheFile overloads find files by name, either raw in res or with ".mc" in a
 * given type folder.
 */
package cn.valsania.android.pet.helper;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.valsania.android.pet.util.Mc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CacheHelper {

    private static final String CacheExt = ".mc";

    private static File SD = Environment.getExternalStorageDirectory();

    private static String RootPath = ".zsy";

    private static File root;

    public static final void init() {
        // The root folder is made before its subfolders, because mkdir creates only one missing
        // level.
        root = createCache(SD, RootPath);

        CacheType[] cacheTypes = CacheType.values();
        for(int i = 0; i < cacheTypes.length; i++) {
            createCache(root, cacheTypes[i].name());
        }
    }

    private static final File createCache(File parent, String dirName) {
        File file = new File(parent, dirName);
        // mkdir's result is ignored, so a failure shows up later, as a missing file when writing
        // or reading.
        if(!file.exists()) file.mkdir();

        return file;
    }

    public static final void save(String url, CacheType type, String content) {
        // The url is the file name, so url "a1" with type data becomes root/data/a1.mc.
        Mc.writeFile(new File(getCachePath(type), url + CacheExt), content);
    }

    public static final void cache(String url, Bitmap b){
    }

    public static final void cache(String url, String html){
    }

    public static final String getCache(String url){
        return "";
    }

    public static final InputStream getCacheFile(String url) {
        InputStream iis = null;
        try {
            // Unlike the typed lookup, this uses the name as given, without the .mc suffix, and
            // always reads from res.
            File file = new File(getCachePath(CacheType.res), url);
            InputStream is = new FileInputStream(file);
            iis = new BufferedInputStream(is);
        } catch (FileNotFoundException e) {
            // A missing file is only logged, so the caller gets null and must check for it; a
            // returned stream is the caller's to close.
            e.printStackTrace();
        }
        return iis;
    }

    public static final String getCacheFile(String uri, CacheType type) {
        File cache = new File(getCachePath(type), uri + CacheExt);
        // Returns a path only for an existing file, which lets callers tell a cache miss by null.
        if(cache.exists()) {
            return cache.getAbsolutePath();
        }
        return null;
    }

    public static final String getImage(String url){
        return "";
    }

    public static final File getCachePath(CacheType type) {
        // Before init, root is null and java.io.File treats the type name as a path relative to
        // the working directory.
        return new File(root, type.name());
    }
}
