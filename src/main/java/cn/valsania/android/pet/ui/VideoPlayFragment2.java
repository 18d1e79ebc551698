/*
 * Plays one fixed video URL in the item_vedio_play layout using a single TXVodPlayer that reports
 * its own play events back to this fragment. onStart creates the player and then binds it to the
 * view and starts playback; onStop stops it.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Video;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

public class VideoPlayFragment2 extends Fragment implements ITXVodPlayListener {
    View root;
    TXVodPlayer txVodPlayer;
    TXCloudVideoView txCloudVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.item_vedio_play, container, false);
        return root;
    }

    /**
     * Registers this fragment as the event listener and applies the same decoding, cache, header,
     * progress and render settings as the feed players.
     */
    private void initPlayer() {
        txVodPlayer = new TXVodPlayer(getContext());
        txVodPlayer.setVodListener(this);
        txVodPlayer.setRate(1.0f);
        txVodPlayer.enableHardwareDecode(true);

        TXVodPlayConfig playConfig = new TXVodPlayConfig();
        playConfig.setCacheFolderPath(null);
        HashMap<String, String> headers = new HashMap<>();
        playConfig.setProgressInterval(200);
        playConfig.setHeaders(headers);
        txVodPlayer.setConfig(playConfig);

        txVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
    }

    @Override
    public void onStart() {
        super.onStart();
        initPlayer();
        // This order is required, because initView uses the player that initPlayer has just
        // created.
        initView(root);

    }

    // onStart builds a new player, so the one of this start is released here
    @Override
    public void onStop() {
        super.onStop();
        txVodPlayer.stopPlay(true);
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        // The end, begin and progress events are matched but not acted on; progress reads buffered
        // and played milliseconds from the bundle.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            int playable = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
            int playing = bundle.getInt("EVT_PLAY_PROGRESS_MS");
        }

    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }


    /**
     * Accepts a video but stores nothing.
     */
    public void setFirstVideo(Video firstVideo) {
    }

    /**
     * Finds the video view in the given root, attaches the player to it and starts the fixed URL.
     */
    public void initView(View root) {
        txCloudVideoView = root.findViewById(R.id.vedio_play_view);
        txVodPlayer.setPlayerView(txCloudVideoView);
        txVodPlayer.startPlay("http://vod.example/<APP_ID>/sample.mp4?t=1603604347&exper=0&rlimit=100&us=<US_TOKEN>&sign=<SIGN>");
    }


}
