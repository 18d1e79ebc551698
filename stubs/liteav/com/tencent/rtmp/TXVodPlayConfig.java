// Stand-in for Tencent LiteAV (native player, not runnable here): VOD play settings.
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {

    int progressInterval = 500;
    Map<String, String> headers;

    /**
     * The folder is ignored here, unlike LiteAV, which caches played media in it.
     */
    public void setCacheFolderPath(String cacheFolderPath) {
    }

    public void setProgressInterval(int intervalMs) {
        this.progressInterval = intervalMs;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
