/*
 * Names of four cache subfolders; CacheHelper.init creates one directory per constant.
 */
package cn.valsania.android.pet.helper;

public enum CacheType {
    res,
    data,
    img,
    file;
}
