// Stand-in for Tencent TUIKit (not served): the global configs object.
package com.tencent.qcloud.tim.uikit.config;

public class TUIKitConfigs {

    private CustomFaceConfig customFaceConfig;

    /**
     * The general config is dropped in this stub, unlike TUIKit, which stores it.
     */
    public TUIKitConfigs setGeneralConfig(GeneralConfig generalConfig) {
        return this;
    }

    public TUIKitConfigs setCustomFaceConfig(CustomFaceConfig customFaceConfig) {
        this.customFaceConfig = customFaceConfig;
        return this;
    }

    public CustomFaceConfig getCustomFaceConfig() {
        return customFaceConfig;
    }
}
