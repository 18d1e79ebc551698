/*
 * Banner that wraps a ViewPager with a row of indicator dots and loops through pages on a timer.
 * The adapter is expected to hold one wrap-around copy at each end, so real pages sit at positions
 * 1 to count-2. The selection listener maps the two end copies back to real positions and, once
 * scrolling goes idle, jumps there without animation, which makes the loop look seamless. A Timer
 * started on attach posts through a Handler every 3000 ms to advance one page, and it is cancelled
 * on detach. Height is always forced to a fixed share of screen width.
 */
package cn.valsania.android.pet.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollViewPager<T extends PagerAdapter> extends FrameLayout {
    private int pageMargin=0;
    private ViewPager viewPager;
    private Context mContext;
    private PagerAdapter mAdapter;
    private LinearLayout dotLinearLayout;
    private Timer timer;
    /**
     * Index of the dot that is currently lit, kept so the listener can switch it off on the next
     * selection.
     */
    private int oldPosition=0;
    /**
     * Adapter position of the page on screen; it starts at 1 because position 0 is the end copy of
     * the last real page.
     */
    private int currentIndex=1;
    /**
     * Auto-advance period in milliseconds; being static, it is shared by every instance.
     */
    private static long time=3000;
    private boolean autoPlay=true;
    /**
     * Timer ticks arrive on a background thread, and this handler, built with the no-argument
     * constructor, runs the page change on the thread that created the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentIndex + 1, true);
        }
    };
    public AutoScrollViewPager(Context context) {
        this(context, null);
    }
    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        mContext=getContext();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setClipChildren(false);
        pageMargin=0;
        viewPager=new ViewPager(mContext);
        LayoutParams lp=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin=pageMargin*2;
        lp.rightMargin=pageMargin*2;
        viewPager.setLayoutParams(lp);
        addView(viewPager);
        initDot();
    }
    private void initDot() {
        dotLinearLayout=new LinearLayout(mContext);
        LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity= Gravity.BOTTOM;
        dotLinearLayout.setGravity(Gravity.CENTER);
        dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(dotLinearLayout, lp);
    }

    /**
     * Playback starts only once the view is on screen, and only if autoPlay was left on.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            play();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the background timer thread when the view leaves the window.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initViewPager() {
        if (mAdapter == null) {
            return;
        }
        setIndicatorDot();
        // Starts on the first real page, not on the leading copy at position 0.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(pageMargin);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Example with 5 adapter pages (3 real): selecting 0 maps to 3, the last real
                // page; selecting 4 maps to 1; anything else is used as is.
                if (position == 0) {
                    currentIndex = mAdapter.getCount() - 2;
                } else if (position == mAdapter.getCount() - 1) {
                    currentIndex = 1;
                } else {
                    currentIndex = position;
                }
                // Dot index is the adapter position minus one, so positions 1 to 3 light dots 0 to
                // 2.
                dotLinearLayout.getChildAt(oldPosition).setEnabled(false);
                dotLinearLayout.getChildAt(currentIndex - 1).setEnabled(true);
                oldPosition = currentIndex - 1;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // After the animated slide onto an end copy settles, this non-animated jump
                    // moves to the matching real page.
                    viewPager.setCurrentItem(currentIndex, false);
                }
            }
        });
        // Needs at least three adapter pages, otherwise no dot exists at index currentIndex - 1.
        dotLinearLayout.getChildAt(currentIndex - 1).setEnabled(true);
    }
    public void play() {
        // Any running timer is cancelled first, so repeated calls never leave two timers advancing
        // the pager.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // With a delay of 0, the first advance is requested at once and then every time
        // milliseconds.
        timer.schedule(timerTask, 0, time);
    }
    private void setIndicatorDot() {
        dotLinearLayout.removeAllViews();
        int count = mAdapter.getCount();
        // One dot per real page, skipping the two end copies.
        for (int i = 0; i < count - 2; i++) {
            View view = new View(mContext);
            view.setBackgroundResource(R.drawable.page_flag);
            view.setEnabled(false);
            // Each dot is 10 dp square, converted to pixels with the display density; the 20
            // margins below are raw pixels.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp, dp);
            if (i != 0) {
                lp.leftMargin = 20;
            }
            lp.bottomMargin = 20;
            view.setLayoutParams(lp);
            dotLinearLayout.addView(view);
        }
    }
    public void setAdapter(T adapter) {
        int count=adapter.getCount();
        mAdapter=adapter;
        viewPager.setAdapter(adapter);
        // The adapter is set before the pager is configured, since the dots and the start page
        // both read its count.
        initViewPager();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The passed height is ignored: for example, a 1080 px wide screen gives an exact height
        // of 1080 * 350 / 750 = 504 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(PetsApp.getInstance().getScreenWidth() * 350 / 750, MeasureSpec.EXACTLY));
    }
}
