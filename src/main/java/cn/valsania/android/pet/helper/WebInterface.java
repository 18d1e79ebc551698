/*
 * Callbacks a web-page host supplies: URL info, back and menu clicks, toasts, file picking.
 */
package cn.valsania.android.pet.helper;

/**
 * WebInterface
 */
public interface WebInterface {
    String getUrlInfo();
    void onBackClick();
    void onMenuClick();
    void toast(String msg);
    void pickFile();
}
