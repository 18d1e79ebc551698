// Stand-in for Tencent LiteAV (native player, not runnable here): the constants the app reads.
package com.tencent.rtmp;

public class TXLiveConstants {

    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int PLAY_EVT_PLAY_END = 2006;

    public static final String EVT_PLAY_PROGRESS_MS = "EVT_PLAY_PROGRESS_MS";
    public static final String EVT_PLAYABLE_DURATION_MS = "EVT_PLAYABLE_DURATION_MS";
}
