package cn.valsania.android.pet.helper;

/**
 * On Home Tab Click
 */
public interface OnHomeTabClick {
    /**
     * Callback for a home tab click; the tab is identified by the flag string.
     */
    void onClick(String flag);
}
