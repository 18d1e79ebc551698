/*
 * Callback with one method that receives a path string.
 */
package cn.valsania.android.pet.helper;

public interface OnCoverLoad {
    public void getPath(String path);
}
