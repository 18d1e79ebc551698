/*
 * Declares the default API interface path as a shared constant.
 */
package cn.valsania.android.pet;

public interface Setting {

    public final static String defApiInter = "/common/act";

}
