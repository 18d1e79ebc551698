/*
 * Fills an AutoScrollViewPager with up to five banner images loaded by Glide. setBannerImages
 * keeps at most the first five URLs and rebuilds the pages with one extra page at each end: page 0
 * shows the last image and the final page shows the first. A new BannerPagerAdapter is then set on
 * the pager and serves views straight from pageViews. init must be called before setBannerImages
 * or setAutoPlay, because both use the pager it stores.
 */
package cn.valsania.android.pet.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.valsania.android.pet.util.NetUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeBanner {
    Context context;

    List<String> bannerImages = Collections.emptyList();

    AutoScrollViewPager bannerViewPager;
    BannerPagerAdapter bannerAdapter;

    /**
     * Views the adapter hands out by position, rebuilt on each setBannerImages call.
     */
    private List<View> pageViews = new ArrayList<>();

    public void setAutoPlay(boolean play) {
        bannerViewPager.setAutoPlay(play);
    }

    public class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view itself, since pageViews may already hold the pages of newer images.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public HomeBanner(Context context) {
        this.context = context;
    }

    public void init(AutoScrollViewPager bannerViewPager) {
        this.bannerViewPager = bannerViewPager;
    }

    public void setBannerImages(List<String> bannerImages) {
        // A null or empty list returns early and keeps whatever pages are already shown.
        if (bannerImages == null || bannerImages.isEmpty()) {
            return;
        }

        if (bannerImages.size() > 5) {
            // subList is a view of the caller's list, so later changes to that list show through
            // here.
            this.bannerImages = bannerImages.subList(0, 5);
        } else {
            this.bannerImages = bannerImages;
        }

        initPager();
    }

    /**
     * For images A, B and C, the pages are C, A, B, C, A, so the adapter count is 3 + 2 = 5.
     */
    private void initPager() {
        ImageView headView = new ImageView(context);
        headView.setScaleType(ImageView.ScaleType.FIT_XY);
        String lastImg = this.bannerImages.get(bannerImages.size() - 1);
        String lastUrl = NetUtil.getImg(lastImg);
        Glide.with(context).load(lastUrl).into(headView);

        pageViews.clear();
        pageViews.add(headView);
        for (String img : bannerImages) {
            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            String url = NetUtil.getImg(img);
            Glide.with(context).load(url).into(imgView);
            pageViews.add(imgView);
        }
        ImageView tailView = new ImageView(context);
        tailView.setScaleType(ImageView.ScaleType.FIT_XY);
        String firstImg = bannerImages.get(0);
        String firstUrl = NetUtil.getImg(firstImg);
        Glide.with(context).load(firstUrl).into(tailView);
        pageViews.add(tailView);

        bannerAdapter = new BannerPagerAdapter();
        bannerViewPager.setAdapter(bannerAdapter);
    }

}
