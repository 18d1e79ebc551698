/*
 * Shows a list of attachments as full-screen, swipeable pages in a dialog: images load through
 * Glide and videos play through a Tencent VOD player. setMsg supplies the list before the view is
 * built; onCreateView then lays out the window, and initPager builds every page up front, so the
 * pager adapter only attaches and detaches those prebuilt views. Each video page keeps its player
 * in its view tag and in players, and this fragment listens to all of them, recording finished
 * ones in endPlayers. Changing page pauses every player and resumes the shown one, and dismissing
 * or detaching stops them all.
 */
package cn.valsania.android.pet.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Affix;

import com.bumptech.glide.Glide;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageViewFragment extends DialogFragment implements View.OnClickListener, ITXVodPlayListener {

    /**
     * Attachments in page order, set by setMsg and saved across recreation.
     */
    private List<Affix> msgList;
    ViewPager homeBanner;
    /**
     * One prebuilt page per attachment, in the same order as msgList, so one index serves both the
     * adapter and onPageSelected.
     */
    private List<View> pageViews;
    private AdapterViewpager bannerAdapter;
    ImageView closeView;
    /**
     * The tappable backdrop behind the pager, whose colour initPager sets.
     */
    private View root;

    /**
     * The video view and player of the most recently built video page; each createVedio call
     * overwrites both.
     */
    private TXCloudVideoView txCloudVideoView;
    private TXVodPlayer mLivePlayer;
    // One player per video page, each released with the dialog; only the shown page plays.
    private final List<TXVodPlayer> players = new ArrayList<>();
    // Players whose video has ended, so a tap on that page replays it.
    private final Set<TXVodPlayer> endPlayers = new HashSet<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog takes its attachments back from its saved state.
        if (savedInstanceState != null) {
            setMsg((List<Affix>) savedInstanceState.getSerializable("msgList"));
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Must run before the view is created, since initPager reads msgList and fills pageViews; it
     * also resets pageViews to empty.
     */
    public void setMsg(List<Affix> msgList) {
        this.msgList = msgList;
        pageViews = new ArrayList<>(msgList.size());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The copy is an ArrayList, which is Serializable whatever List implementation was passed
        // to setMsg.
        outState.putSerializable("msgList", new ArrayList<>(msgList));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 设置宽度为屏宽。
        Window window = getDialog().getWindow();

        // The width matches the display and the height keeps the window's current value; onStart
        // runs later and replaces both.
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);
        View root = inflater.inflate(R.layout.dialog_image_view, container, true);

        homeBanner = root.findViewById(R.id.home_banner_img);
        homeBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the shown page's video plays.
                for (TXVodPlayer player : players) {
                    player.pause();
                }
                // Image pages carry no tag, so selecting one only pauses the videos.
                Object player = pageViews.get(position).getTag();
                if (player != null) {
                    ((TXVodPlayer) player).resume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.root = root.findViewById(R.id.container);


        // Taps on the backdrop around the pager dismiss the dialog.
        root.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An empty listener still makes the pager clickable, so taps on it are consumed and do not
        // reach the backdrop's dismiss.
        homeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        initPager();

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops each player and destroys the held video view when the fragment detaches, as
        // dismiss() also does through stopPlayVod.
        for (TXVodPlayer player : players) {
            player.stopPlay(true);
        }
        if (txCloudVideoView != null) {
            txCloudVideoView.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Runs after onCreateView, so this size replaces the width set there and the
                // dialog fills the screen size PetsApp reports.
                window.setLayout(PetsApp.getInstance().getScreenWidth(),
                        PetsApp.getInstance().getScreenHight());
            }
        }
    }

    private void initPager() {
        // The backdrop colour follows the last attachment: black if it is a video, transparent if
        // it is an image. Example: [video, image] leaves it transparent.
        for (Affix affix : msgList) {
            View view;
            if (affix.isVideo()) {
                root.setBackgroundColor(Color.BLACK);
                view = createVedio(affix.getInfo());
                pageViews.add(view);
            } else {
                root.setBackgroundColor(Color.TRANSPARENT);
                view = createImage(affix.getRealUrl());
                pageViews.add(view);
            }
        }
        // The adapter is set only after all pages exist, because getCount uses msgList.size()
        // while instantiateItem indexes pageViews.
        bannerAdapter = new AdapterViewpager();
        homeBanner.setAdapter(bannerAdapter);
    }

    public class AdapterViewpager extends PagerAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the prebuilt page and returns that same view as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews with its player, so returning to the
            // page re-adds the same view.
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    @Override
    public void onClick(View v) {
        // Only a view with the id image_container closes the dialog; any other view routed here is
        // ignored.
        if (v.getId() == R.id.image_container) {
            dismiss();
        }
    }

    private View createImage(String path) {
        View view = getLayoutInflater().inflate(R.layout.view_image, null);
        view.setOnClickListener(this::onClick);
        ImageView image = view.findViewById(R.id.image_img);
        image.setOnClickListener(this::onClick);
        image.setBackgroundColor(Color.RED);
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        image.setAdjustViewBounds(true);
        image.setLayoutParams(lp);

        // Glide.with(activity) ties the image request to the activity's lifecycle.
        Glide.with(getActivity())
                .load(path)
                .into(image);
        closeView = view.findViewById(R.id.image_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void dismiss() {
        // Players are stopped before the dialog closes.
        stopPlayVod();
        super.dismiss();
    }

    /**
     * Each call replaces mLivePlayer and txCloudVideoView; every player is also kept in players
     * and in its page's tag, so each is paused, resumed and released on its own.
     */
    private View createVedio(String path) {
        View view = getLayoutInflater().inflate(R.layout.view_videl, null);
        view.setOnClickListener(this::onClick);
        TXCloudVideoView txCloudVideoView = view.findViewById(R.id.vedio_play_view);
        this.txCloudVideoView = txCloudVideoView;
        mLivePlayer = new TXVodPlayer(getContext());
        // Kept in a local so the tap listener holds this page's player after mLivePlayer is
        // reassigned for the next video.
        TXVodPlayer player = mLivePlayer;
        players.add(player);
        view.setTag(player);
        mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mLivePlayer.setPlayerView(txCloudVideoView);
        txCloudVideoView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The ended case is checked first, so a finished
                                                    // video restarts from the beginning instead of just
                                                    // resuming.
                                                    if (endPlayers.contains(player)) {
                                                        player.seek(0);
                                                        player.resume();
                                                    } else if (player.isPlaying()) {
                                                        player.pause();
                                                    } else {
                                                        player.resume();
                                                    }
                                                }
                                            }
        );
        // This fragment receives events from every player; onPlayEvent tells them apart by its
        // player argument.
        mLivePlayer.setVodListener(this);
        // 设置播放速率
        float initialSpeedRate = 1.0f;
        mLivePlayer.setRate(initialSpeedRate);
        // 设置硬件加速
        mLivePlayer.enableHardwareDecode(true);

        // 在startPlay前，配置cacheFolderPath才能生效
        TXVodPlayConfig mConfig = new TXVodPlayConfig();
        mConfig.setCacheFolderPath(null);
        HashMap<String, String> headers = new HashMap<>();
        // Progress events arrive every 200 ms; the headers map is empty, so no extra request
        // headers are set.
        mConfig.setProgressInterval(200);
        mConfig.setHeaders(headers);
        mLivePlayer.setConfig(mConfig);
        // Only the first page, shown when the dialog opens, plays at once; the others start when
        // their page is selected.
        mLivePlayer.setAutoPlay(pageViews.isEmpty());
        closeView = view.findViewById(R.id.image_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // With autoplay off, startPlay loads the video and waits for resume() from page selection
        // or a tap.
        mLivePlayer.startPlay(path);
        return view;
    }

    /**
     * Keeps endPlayers in step with each player so that a tap can replay a finished video.
     */
    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            endPlayers.add(txVodPlayer);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            // A new start clears the ended mark, so the next tap pauses instead of rewinding.
            endPlayers.remove(txVodPlayer);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            int playable = bundle.getInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS);
            int progress = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

    private void stopPlayVod() {
        for (TXVodPlayer player : players) {
            player.pause();
            player.setPlayListener(null);
            player.stopPlay(true);
        }
        if (txCloudVideoView != null) {
            txCloudVideoView.onDestroy();
        }
    }
}
