// Stand-in for Tencent TUIKit (not served): general settings (read receipts, log, cache dir, test env);
// nothing here reads them.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {

    public void setShowRead(boolean showRead) {
    }

    public void setLogLevel(int logLevel) {
    }

    public void enableLogPrint(boolean enableLogPrint) {
    }

    public void setAppCacheDir(String appCacheDir) {
    }

    public void setTestEnv(boolean testEnv) {
    }
}
