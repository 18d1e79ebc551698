/*
 * Shows a vertical feed of videos, one per screen, fetched from the server page by page, and plays
 * them with two shared TXVodPlayers that alternate between even and odd positions. getVideo loads
 * a page and merges it into dataList. On page 1 it keeps firstVideo at the top and drops its
 * duplicate, then notifies VideoAdapter, whose VideoHolder binds each row. When a row attaches,
 * the player for its parity is stopped, moved to that row's view and restarted, and the other
 * player is paused. The players are built in onStart and must exist before any row attaches;
 * stopPlay runs on pause, hide and destroy.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.model.Video;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetPageHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Page;
import cn.valsania.android.pet.util.PagingScrollHelper;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.BaseFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The swipe container calls onRefresh and onLoadMore through the listener interface this class
 * implements.
 */
public class VideoPlayFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnCustomRefreshListener {
    /**
     * Backing list for the adapter; an item's index is its adapter position, and the parity of
     * that position picks the player slot.
     */
    private final List<Video> dataList = new ArrayList<>();
    RecyclerView recyclerView;
    SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    VideoAdapter videoAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Last page received; onLoadMore reads its number, so it is null until the first response
     * arrives.
     */
    private Page<Video> page;
    /**
     * Video pinned to the top of page 1; a pull refresh clears it.
     */
    private Video firstVideo;
    boolean nestedScrollEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_refreshlist2, container, false);
        init();
        return root;
    }

    /**
     * Takes effect on the next page-1 response, because only page-1 loads prepend it.
     */
    public void setFirstVideo(Video video) {
        this.firstVideo = video;
    }

    /**
     * Both players stop when the fragment is hidden; showing it again starts nothing until a row
     * attaches again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopPlay();
        }
    }

    protected void init() {
        recyclerView = findViewById(R.id.base_list);
        swipeRefreshRecyclerView = findViewById(R.id.fragment_refrash);
        // From here on, the list used is the one owned by SwipeRefreshRecyclerView, not the one
        // found by base_list.
        recyclerView = swipeRefreshRecyclerView.getRecyclerView();

        recyclerView.setNestedScrollingEnabled(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // Runs after the call with true above, so the value of nestedScrollEnabled is the one that
        // stays.
        recyclerView.setNestedScrollingEnabled(nestedScrollEnabled);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Snapping makes each fling settle on exactly one item, so one video fills the screen at
        // rest.
        PagerSnapHelper snapHelper = new PagerSnapHelper();//对齐
        snapHelper.attachToRecyclerView(recyclerView);

        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecycleView(recyclerView);

        recyclerView.setAdapter(videoAdapter = new VideoAdapter());
        swipeRefreshRecyclerView.setCustomRefreshListener(this);

        // Row attachment drives playback; detachment does nothing, and a player keeps running
        // until its slot is reused, paused or stopped.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // even positions play on player 0, odd positions on player 1
                VideoHolder holder = (VideoHolder) recyclerView.getChildViewHolder(view);
                // Positions 0, 2 and 4 use player 0, and 1 and 3 use player 1. Scrolling from item
                // 0 to item 1 attaches item 1, which pauses player 0 and restarts player 1 on item
                // 1's view and URL.
                if (holder.position % 2 == 0) {
                    txVodPlayers[1].pause();
                    // Stopping first drops the previous stream before the player is given a new
                    // view and URL.
                    txVodPlayers[0].stopPlay(true);
                    txVodPlayers[0].setPlayerView(holder.txCloudVideoView);
                    txVodPlayers[0].startPlay(holder.video.getUrl());
                } else {
                    txVodPlayers[0].pause();
                    txVodPlayers[1].stopPlay(true);
                    txVodPlayers[1].setPlayerView(holder.txCloudVideoView);
                    txVodPlayers[1].startPlay(holder.video.getUrl());
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });

    }

    /**
     * Builds a player at normal speed with hardware decoding, no cache folder, empty headers and
     * 200 ms progress events, then stores it in the given slot, overwriting whatever the slot
     * held.
     */
    private void initPlayer(int index) {
        TXVodPlayer txVodPlayer = new TXVodPlayer(getContext());
        txVodPlayer.setRate(1.0f);
        txVodPlayer.enableHardwareDecode(true);

        TXVodPlayConfig playConfig = new TXVodPlayConfig();
        playConfig.setCacheFolderPath(null);
        HashMap<String, String> headers = new HashMap<>();
        playConfig.setProgressInterval(200);
        playConfig.setHeaders(headers);
        txVodPlayer.setConfig(playConfig);

        txVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

        txVodPlayers[index] = txVodPlayer;
    }

    /**
     * Slot i serves positions where position % 2 == i; both the attach listener and the tap
     * handler index it this way.
     */
    final TXVodPlayer[] txVodPlayers = new TXVodPlayer[2];

    @Override
    public void onStart() {
        super.onStart();
        // A fresh pair of players is built on every start, before onResume triggers any data load.
        initPlayer(0);
        initPlayer(1);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1, which clears dataList and prepends firstVideo again if it is
        // still set.
        getVideo(1);
    }

    /**
     * Asks the video/getVideos endpoint for the given page. The callback handles both refresh and
     * load-more results, so it ends both indicators.
     */
    public void getVideo(int pageNumber) {
        WebParams webParams = WebParams.get("video", "getVideos");
        webParams.addParam("pageNumber", pageNumber);
        NetUtil.api(webParams, new NetPageHandler(Video.class) {
            @Override
            public void callback(String msg, Resp resp) {
                swipeRefreshRecyclerView.loadMoreComplete();
                swipeRefreshRecyclerView.refreshComplete();
                page = (Page<Video>) resp.getData();
                // With pageNumber 2 of totalPage 3, more pages remain; with pageNumber 3 of 3,
                // loading more is turned off.
                if (page.getPageNumber() < page.getTotalPage()) {
                    swipeRefreshRecyclerView.setHaveMore(true);
                } else {
                    swipeRefreshRecyclerView.setHaveMore(false);
                }
                // Page 1 replaces the content; later pages append to it.
                if (page.getPageNumber() == 1)
                    dataList.clear();
                List<Video> list = page.getList();
                // The duplicate is found through Video.equals and is removed from every page, but
                // firstVideo is inserted only at the head of page 1.
                if (firstVideo != null) {
                    if (list.contains(firstVideo)) {
                        list.remove(firstVideo);
                    }
                    if (page.getPageNumber() == 1) {
                        dataList.add(firstVideo);
                    }
                }
                dataList.addAll(list);
                videoAdapter.notifyDataSetChanged();
                swipeRefreshRecyclerView.showEmptyViewIfNecessary();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the pin first makes the refreshed list follow plain server order.
        firstVideo = null;
        getVideo(1);
    }

    @Override
    public void onLoadMore() {
        // The next page number is derived from the last response, so a response must have arrived
        // first.
        getVideo(page.getPageNumber() + 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The null check covers calls made before onStart has built the players.
     */
    private void stopPlay() {
        for (int i = 0; i < txVodPlayers.length; i++) {
            TXVodPlayer txVodPlayer = txVodPlayers[i];
            if (txVodPlayer != null) {
                txVodPlayer.stopPlay(true);
            }
        }
    }

    /**
     * One holder per recycled row; init replaces position and video on every bind.
     */
    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgClose, imgFollow, imgLike, imgComment, imgShare, imgUserCover;
        TextView txtUsername, txtContent, txtLink;
        TXCloudVideoView txCloudVideoView;
        int position;
        Video video;

        /**
         * Listeners that do not depend on the item are wired once here; the comment and product
         * listeners are set in init because they capture the bound item.
         */
        public VideoHolder(@NonNull View v) {
            super(v);
            imgClose = v.findViewById(R.id.vedio_play_close);
            imgFollow = v.findViewById(R.id.vedio_play_follow);
            imgLike = v.findViewById(R.id.vedio_play_zan);
            imgShare = v.findViewById(R.id.vedio_resend);
            imgUserCover = v.findViewById(R.id.vedio_play_cover);
            txtUsername = v.findViewById(R.id.vedio_play_username);
            txtContent = v.findViewById(R.id.vedio_play_content);
            imgComment = v.findViewById(R.id.vedio_play_comment);
            txCloudVideoView = v.findViewById(R.id.vedio_play_view);
            // Like, avatar, name and video-view taps all go to onClick, which tells them apart by
            // view id.
            imgLike.setOnClickListener(this::onClick);
            imgUserCover.setOnClickListener(this::onClick);
            txtUsername.setOnClickListener(this::onClick);
            txtLink = v.findViewById(R.id.vedio_play_link);

            txCloudVideoView.setOnClickListener(this::onClick);

            v.setOnClickListener(this);

            // Long presses are consumed by returning true, so they do nothing further.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
        }

        /**
         * The position tag on the video view lets onClick pick the player slot, and the member and
         * dynamic ids are tagged for the profile and like taps.
         */
        public void init(int position) {
            this.position = position;
            txCloudVideoView.setTag(position);
            video = dataList.get(position);
            itemView.setTag(position);

            imgComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), CommentListActivity.class);
                    intent.putExtra("_intent_data_", video.getDynamicId());
                    startActivity(intent);

                }
            });

            // The member is dereferenced without a check, so each video needs one.
            Member m = video.getMember();
            txtUsername.setTag(m.getId());
            imgLike.setTag(video.getDynamicId());
            imgUserCover.setTag(m.getId());
            // The avatar is circle-cropped, resized to 300×150 and kept out of the memory cache.
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(300, 150);
            Glide.with(VideoPlayFragment.this)
                    .load(NetUtil.getImg(m.getCover()))
                    .apply(options)
                    .skipMemoryCache(true)
                    .into(imgUserCover);
            txtUsername.setText("@" + m.getNikename());
            Product p = video.getProduct();
            // The link is hidden explicitly when there is no product, because a recycled row may
            // still show one from an earlier item.
            if (p != null) {
                txtLink.setVisibility(View.VISIBLE);
                txtLink.setText(p.getName());
                txtLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                        intent.putExtra("_intent_data_", p.getId());
                        startActivity(intent);
                    }
                });

            } else {
                txtLink.setVisibility(View.GONE);
            }
            txtContent.setText(video.getContent());
        }


        private void initPlayer() {
            TXVodPlayer txVodPlayer = new TXVodPlayer(getContext());
            txVodPlayer.setRate(1.0f);
            txVodPlayer.enableHardwareDecode(true);

            TXVodPlayConfig playConfig = new TXVodPlayConfig();
            playConfig.setCacheFolderPath(null);
            HashMap<String, String> headers = new HashMap<>();
            playConfig.setProgressInterval(200);
            playConfig.setHeaders(headers);
            txVodPlayer.setConfig(playConfig);

            txVodPlayer.setAutoPlay(true);
            txVodPlayer.setLoop(true);
            txVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.vedio_play_view) {
                // The tag holds the row's position, so position % 2 selects the slot the attach
                // listener used; for example, tag 5 selects player 1.
                int index = (int) v.getTag() % 2;
                TXVodPlayer txVodPlayer = txVodPlayers[index];
                if (txVodPlayer.isPlaying()) {
                    txVodPlayer.pause();
                } else {
                    txVodPlayer.resume();
                }
            } else if (v.getId() == R.id.vedio_play_cover || v.getId() == R.id.vedio_play_username) {
                // Cover and username both carry the member id as a Long, set in init.
                Long id = (Long) v.getTag();
                Intent i = new Intent(getContext(), MemberInfoActivity.class);
                i.putExtra("_intent_data_", id);
                startActivity(i);
            } else if (v.getId() == R.id.vedio_play_zan) {
                Long id = (Long) v.getTag();
                zan(id);
            }
        }
    }

    /**
     * Without a logged-in member, this opens LoginActivity and sends nothing. Otherwise it posts a
     * like of type dynamic for the id, shows a short confirmation when data comes back, and shows
     * the server message when it does not.
     */
    public void zan(Long id) {
        Long memberId = PetsApp.getInstance().getMemberId();
        if (memberId == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        WebParams webParams = WebParams.get("common", "zan");
        webParams.addParam("type", "dynamic").addParam("objId", id);
        webParams.addParam("memberId", memberId);
        NetUtil.api(webParams, new NetDataHandler<Integer>(Integer.class) {
            @Override
            public void callback(String msg, Resp resp) {
                if (resp.getData() != null) {
                    ToastUtil.toastShortMessage("已赞");
                } else
                    ToastUtil.toastShortMessage(resp.getMsg());
            }
        });
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {


        @Override
        public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vedio_play, viewGroup, false);
            return new VideoHolder(v);
        }

        /**
         * Returns the default, so every row has the same type and layout.
         */
        @Override
        public int getItemViewType(int position) {

            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder videoPlayHolder, int position) {
            videoPlayHolder.init(position);

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Item ids are just positions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Stops both players again in case the fragment is destroyed without a pause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlay();
    }
}
