/*
 * Plays one video, received as a Video under "_intent_data_", with a TXVodPlayer and shows its
 * author's avatar, name and text. onCreate binds the views, attaches the player to the video view
 * and starts playback through startPlay. isEnd, kept up to date by onPlayEvent, decides whether a
 * tap on the video restarts it or toggles pause. Playback pauses in onPause and resumes in
 * onResume. stopPlayVod stops the player and destroys the video view on back press and in
 * onDestroy, and the comment button pauses and opens the comment list for the video's dynamic id.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Video;
import cn.valsania.android.pet.util.NetUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

public class VideoPlayActivity2 extends BaseActivity implements ITXVodPlayListener {
    Video item;

    ImageView imgClose;
    ImageView imgFollow;
    ImageView imgUserCover;

    ImageView imgLike;
    ImageView imgComment;
    ImageView imgShare;

    TextView txtUsername;
    TextView txtContent;
    TXVodPlayer mLivePlayer;
    TXCloudVideoView txCloudVideoView;
    /**
     * Set true by the end event and false by the begin event; a tap seeks to the start only while
     * it is true.
     */
    boolean isEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra and its member must both be present, since the member's cover and name are
        // read without checks.
        item = (Video) getIntent().getSerializableExtra("_intent_data_");

        setContentView(R.layout.item_vedio_play);

        imgClose = findViewById(R.id.vedio_play_close);
        imgFollow = findViewById(R.id.vedio_play_follow);
        imgLike = findViewById(R.id.vedio_play_zan);
        imgShare = findViewById(R.id.vedio_resend);
        imgUserCover = findViewById(R.id.vedio_play_cover);

        txtUsername = findViewById(R.id.vedio_play_username);
        txtContent = findViewById(R.id.vedio_play_content);
        imgComment = findViewById(R.id.vedio_play_comment);

        imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toComment();
            }
        });

        txCloudVideoView = findViewById(R.id.vedio_play_view);
        mLivePlayer = new TXVodPlayer(this);

        // 设置显示模式，不是全屏幕
        mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mLivePlayer.setPlayerView(txCloudVideoView);

        Member member = item.getMember();

        // Playback starts before the avatar and text are filled; startPlay depends only on item's
        // URL.
        startPlay();
        RequestOptions requestOptions = RequestOptions
                .bitmapTransform(new CircleCrop())
                .override(100, 100);
        // The avatar is cropped to a circle at 100 by 100 pixels and kept out of Glide's memory
        // cache.
        Glide.with(this).load(NetUtil.getImg(member.getCover())).apply(requestOptions).skipMemoryCache(true).into(imgUserCover);
        txtUsername.setText("@" + member.getNikename());
        item.getDynamic();
        txtContent.setText(item.getContent());

        txCloudVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnd) {
                    // 重来
                    mLivePlayer.seek(0);
                    mLivePlayer.resume();
                } else {
                    // 继续
                    if (mLivePlayer.isPlaying()) {
                        mLivePlayer.pause();
                    } else {
                        mLivePlayer.resume();
                    }
                }
            }
        });
    }

    /**
     * Pauses before leaving so the sound stops at once; the comment screen receives the dynamic id
     * under the same "_intent_data_" key.
     */
    private void toComment() {
        mLivePlayer.pause();
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtra("_intent_data_", item.getDynamicId());
        startActivity(intent);
    }

    // 离开时暂停，回来接着播；播放器在销毁时才释放
    @Override
    protected void onPause() {
        mLivePlayer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLivePlayer.resume();
    }

    @Override
    protected void onDestroy() {
        stopPlayVod();
        super.onDestroy();
    }

    /**
     * Stops playback before the activity closes; onDestroy then calls stopPlayVod a second time.
     */
    @Override
    public void onBackPressed() {
        stopPlayVod();
        super.onBackPressed();
    }

    /**
     * Registering this activity as the vod listener is what feeds onPlayEvent; autoplay starts the
     * video as soon as startPlay loads the URL.
     */
    private void startPlay() {
        mLivePlayer.setVodListener(this);
        // 设置播放速率
        mLivePlayer.setRate(1.0f);
        // 设置硬件加速
        mLivePlayer.enableHardwareDecode(true);

        // 播放配置
        TXVodPlayConfig config = new TXVodPlayConfig();
        // 不设置缓存目录
        config.setCacheFolderPath(null);
        HashMap<String, String> header = new HashMap<>();
        // Progress events are requested every 200 ms.
        config.setProgressInterval(200);
        config.setHeaders(header);

        mLivePlayer.setConfig(config);
        mLivePlayer.setAutoPlay(true);

        mLivePlayer.startPlay(item.getUrl());
    }

    /**
     * The null checks let this run from both onBackPressed and onDestroy, even when a field was
     * never assigned.
     */
    private void stopPlayVod() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }

        if (txCloudVideoView != null) {
            txCloudVideoView.onDestroy();
        }
    }

    /**
     * Only the end and begin events change isEnd; the progress event reads the bundle's duration
     * and position values without storing them.
     */
    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {//播放结束
            isEnd = true;
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            isEnd = false;
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            bundle.getInt("EVT_PLAYABLE_DURATION_MS");
            bundle.getInt("EVT_PLAY_PROGRESS_MS");
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }
}
