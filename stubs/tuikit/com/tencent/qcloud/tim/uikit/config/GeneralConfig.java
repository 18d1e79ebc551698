// Stand-in for Tencent TUIKit (not served): general settings (read receipts, log, cache dir, test env).
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {

    private boolean showRead;
    private int logLevel;
    private boolean enableLogPrint;
    private String appCacheDir;
    private boolean testEnv;

    public void setShowRead(boolean showRead) {
        this.showRead = showRead;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void enableLogPrint(boolean enableLogPrint) {
        this.enableLogPrint = enableLogPrint;
    }

    public void setAppCacheDir(String appCacheDir) {
        this.appCacheDir = appCacheDir;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }
}
