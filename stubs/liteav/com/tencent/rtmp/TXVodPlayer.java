// Stand-in for Tencent LiteAV TXVodPlayer (native player, not runnable here): a device that decodes nothing but
// keeps the URL, play state and a clock-driven position, and reports PLAY_BEGIN / PROGRESS / END to its VOD listener
// on the main thread. The duration is read with MediaMetadataRetriever (0 = unknown: then it never ends).
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TXVodPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener vodListener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config = new TXVodPlayConfig();
    private float rate = 1.0f;
    private boolean autoPlay = true;
    private boolean loop;

    private String playUrl;
    private boolean playing;
    private long durationMs;
    private long positionMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            positionMs += (long) (interval() * rate);
            if (durationMs > 0 && positionMs >= durationMs) {
                if (loop) {
                    positionMs = 0;
                } else {
                    positionMs = durationMs;
                    playing = false;
                    fireProgress();
                    fire(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
                    return;
                }
            }
            fireProgress();
            handler.postDelayed(this, interval());
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.vodListener = listener;
    }

    /**
     * Drops the listener, so nothing ever reports through ITXLivePlayListener. LiteAV's player
     * keeps it and sends it events.
     */
    public void setPlayListener(ITXLivePlayListener listener) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config == null ? new TXVodPlayConfig() : config;
    }

    /**
     * Ignores the mode, whereas LiteAV uses it to fit the picture into the player view.
     */
    public void setRenderMode(int mode) {
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public boolean enableHardwareDecode(boolean enable) {
        return true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Opens url from the start; plays at once when auto-play is on, else waits for resume().
     * Returns -1 for an empty url, 0 otherwise.
     */
    public int startPlay(final String url) {
        stopPlay(false);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        playUrl = url;
        positionMs = 0;
        probeDuration(url);
        if (autoPlay) {
            playing = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (url.equals(playUrl) && playing) {
                        begin();
                    }
                }
            });
        }
        return 0;
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (playUrl == null || playing) {
            return;
        }
        playing = true;
        begin();
    }

    /**
     * Moves the position to the given second.
     */
    public void seek(int time) {
        positionMs = Math.max(0, time * 1000L);
        if (durationMs > 0 && positionMs > durationMs) {
            positionMs = durationMs;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int stopPlay(boolean isNeedClearLastImg) {
        pause();
        playUrl = null;
        positionMs = 0;
        durationMs = 0;
        if (isNeedClearLastImg && playerView != null) {
            playerView.invalidate();
        }
        return 0;
    }

    private void begin() {
        fire(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        // Removing any pending tick first means pause/resume or a replay never leaves two progress
        // clocks running at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval());
    }

    private int interval() {
        return config.progressInterval > 0 ? config.progressInterval : 500;
    }

    private void fireProgress() {
        Bundle param = new Bundle();
        param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) positionMs);
        param.putInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS, (int) durationMs);
        fire(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
    }

    private void fire(int event, Bundle param) {
        if (vodListener != null) {
            vodListener.onPlayEvent(this, event, param);
        }
    }

    /**
     * Local files are read at once; network sources on a worker thread (the position runs meanwhile).
     */
    private void probeDuration(final String url) {
        durationMs = 0;
        if (!url.startsWith("http")) {
            durationMs = readDuration(url);
            return;
        }
        final Map<String, String> headers = config.headers == null ? new HashMap<String, String>() : config.headers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The duration of a network source arrives later on the main thread. It is dropped
                // if startPlay or stopPlay has changed the url in the meantime.
                final long d = readDuration(url, headers);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(playUrl)) {
                            durationMs = d;
                        }
                    }
                });
            }
        }).start();
    }

    private static long readDuration(String url) {
        return readDuration(url, null);
    }

    private static long readDuration(String url, Map<String, String> headers) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (headers != null) {
                retriever.setDataSource(url, headers);
            } else {
                retriever.setDataSource(url.startsWith("file://") ? url.substring("file://".length()) : url);
            }
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
