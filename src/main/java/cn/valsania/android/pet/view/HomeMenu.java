/*
 * Builds the home screen's two-page icon menu: sixteen entries, eight per page. The constructor
 * inflates both pages from the same layout, labels each page's eight slots from parallel icon and
 * name arrays, and gives the ready views to a pager adapter that only attaches and detaches them.
 * Tapping an entry opens the dynamic list with the matching DynamicModuel constant. Turning the
 * page checks the matching indicator button.
 */
package cn.valsania.android.pet.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DynamicModuel;
import cn.valsania.android.pet.ui.DynamicListActivity;

/**
 * 首页主页菜单
 */
public class HomeMenu implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Both pages are built once in the constructor and reused for the life of this object.
     */
    View[] pages = new View[2];
    LayoutInflater layoutInflater = null;
    /**
     * Index i of menuIcons, menuNames and items describes the same entry, so the three arrays must
     * keep the same length and order.
     */
    int[] menuIcons = new int[]{
            R.drawable.menu_mcdr, R.drawable.menu_mczs, R.drawable.menu_cwsp, R.drawable.menu_cwyp,
            R.drawable.menu_cwyl, R.drawable.menu_bxty, R.drawable.menu_lyjz, R.drawable.menu_mrsy,
            R.drawable.xljy, R.drawable.zpzr, R.drawable.cwly, R.drawable.xtzs, R.drawable.mqtd, R.drawable.ycsz, R.drawable.fzjp, R.drawable.zhbs,
    };


    String[] menuNames = new String[]{
            "养宠达人", "萌宠展示", "宠物食品", "宠物用品", "宠物医疗", "保险托运", "领养救助", "美容摄影",
            "训练寄养", "招聘转让", "宠物旅游", "血统证书", "猛犬天地", "异宠水族", "繁殖借配", "展会比赛"
    };

    /**
     * Slot ids repeat in the second half because both pages use one layout; index 9 maps to
     * menu_item_1 on the second page.
     */
    int[] items = new int[]{
            R.id.menu_item_0,
            R.id.menu_item_1,
            R.id.menu_item_2,
            R.id.menu_item_3,
            R.id.menu_item_4,
            R.id.menu_item_5,
            R.id.menu_item_6,
            R.id.menu_item_7,
            R.id.menu_item_0,
            R.id.menu_item_1,
            R.id.menu_item_2,
            R.id.menu_item_3,
            R.id.menu_item_4,
            R.id.menu_item_5,
            R.id.menu_item_6,
            R.id.menu_item_7,
    };

    private Activity activity;
    ViewPager viewPager;
    TextView titleTxt;
    RadioButton page1Btn;
    RadioButton page2Btn;

    public HomeMenu(Activity act, View root) {
        this.activity = act;
        layoutInflater = LayoutInflater.from(act);
        this.viewPager = root.findViewById(R.id.home_menu_pager);
        this.titleTxt = root.findViewById(R.id.home_menu_title);
        this.page1Btn = root.findViewById(R.id.home_menu_page1);
        this.page2Btn = root.findViewById(R.id.home_menu_page2);

        // With only two pages, a limit of 1 keeps the other page attached beside the current one.
        viewPager.setOffscreenPageLimit(1);

        pages[0] = layoutInflater.inflate(R.layout.view_menu_page1, null, false);
        initMenu(pages[0], 0);

        pages[1] = layoutInflater.inflate(R.layout.view_menu_page1, null, false);
        initMenu(pages[1], 1);

        AdapterViewpager adapter = new AdapterViewpager();
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tag is the entry index 0 to 15 set in initMenu, and it selects the DynamicModuel
        // constant at that ordinal, so the enum order must match menuNames; the third slot on page
        // two, index 10, opens the eleventh constant.
        int code = (int) view.getTag();
        Intent it = new Intent(activity, DynamicListActivity.class);
        it.putExtra("_intent_data_", DynamicModuel.values()[code]);
        activity.startActivity(it);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int page) {
        // Any page other than 0 checks the second button, which covers page 1 since the adapter
        // reports two pages.
        if (page == 0) {
            page1Btn.setChecked(true);
        } else {
            page2Btn.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class AdapterViewpager extends PagerAdapter {

        public AdapterViewpager() {
            super();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Hands back the prebuilt view, and that same object is the key isViewFromObject
            // compares against.
            View v = pages[position];
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            // Detaching leaves the view free of a parent, so instantiateItem can add it again
            // later.
            container.removeView(v);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }
    }

    private void initMenu(View page, int pageindex) {
        // Page 0 covers indexes 0 to 7 and page 1 covers 8 to 15; for index 12 the slot is
        // menu_item_4 found inside page 1.
        int base = pageindex * 8;
        for (int index = base; index < base + 8; index++) {
            View item = page.findViewById(items[index]);
            item.setOnClickListener(this);
            item.setTag(index);
            // Replaces the listener set two lines above with one that calls the same onClick.
            item.setOnClickListener(this::onClick);

            ImageView icon = item.findViewById(R.id.menu_icon);
            TextView titleTxt = item.findViewById(R.id.menu_title);
            icon.setImageResource(menuIcons[index]);
            titleTxt.setText(menuNames[index]);

        }

    }
}
