/*
 * getPageInfo ignores its key and returns an empty string for every call.
 */
package cn.valsania.android.pet.helper;

/**
 * Page Info Helper
 */
public class PageInfoHelper {
    public static String getPageInfo(String key) {
        return "";
    }
}
