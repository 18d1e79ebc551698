/*
 * Serializable title-bar settings: title text, right-button text, and flags for showing the title,
 * back button and right button. By default the title and back button show and the right button is
 * hidden. def is one shared instance with public fields, so changing it affects every user.
 */
package cn.valsania.android.pet.helper;

import java.io.Serializable;

/**
 * 通用标题栏
 */
public class TitleBarConfig implements Serializable {

    public static final TitleBarConfig def = new TitleBarConfig();
    public String title;
    public String rgtBtn;
    public boolean isShowTitle = true;
    public boolean isShowBack = true;
    public boolean isShowRgtBtn = false;

    /**
     * 是否显示标题
     */
    public TitleBarConfig(boolean isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    public TitleBarConfig() {
    }
}
