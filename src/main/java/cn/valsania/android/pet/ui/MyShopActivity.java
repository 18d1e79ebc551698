/*
 * Builds the shop owner's three-page pager once the shop id is known, either directly from PetsApp
 * or from a getShopInfo request that closes the page when no shop comes back. init creates the
 * info, product and order fragments, clamps the starting page and selects it. Tab taps, swipes and
 * the PagerFlag indicator stay in step through onClick, onPageSelected and onPageScrolled. Image
 * results for the info page are forwarded by request code.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.MyShopInfoFragment;
import cn.valsania.android.pet.view.MyShopOrderFragment;
import cn.valsania.android.pet.view.MyShopProductFragment;
import cn.valsania.android.pet.view.PagerFlag;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的店铺: shop owner console with three pages, info / products / orders. `_intent_data_` (int)
 * picks the first page shown, 2 = orders.
 */
public class MyShopActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    PagerFlag pagerFlag;
    /**
     * Indexed in page order, with 0 for info, 1 for products and 2 for orders, matching the
     * fragment list built in init.
     */
    TextView[] tabs = new TextView[3];
    /**
     * Empty until init runs; onClick checks it, so tab taps during the shop lookup do nothing.
     */
    final List<Fragment> fragments = new ArrayList<>(3);

    MyShopInfoFragment infoFragment;
    Long shopId;
    /**
     * Starts as the page requested by the intent, then tracks the current page through
     * onPageSelected.
     */
    int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop);
        initTitleBar().setTitle("我的店铺").isShowMenu(false).setTitleListener(this);

        index = getIntent().getIntExtra("_intent_data_", 0);
        viewPager = findViewById(R.id.my_shop_pager);
        pagerFlag = findViewById(R.id.my_shop_flag);
        pagerFlag.setCounts(tabs.length);
        tabs[0] = findViewById(R.id.my_shop_tab_info);
        tabs[1] = findViewById(R.id.my_shop_tab_product);
        tabs[2] = findViewById(R.id.my_shop_tab_order);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        shopId = PetsApp.getInstance().getShopId();
        if (shopId != null) {
            init();
        } else {
            // the shop was opened after login: ask the server for it
            getShop();
        }
    }

    private void getShop() {
        WebParams params = WebParams.get("shop", "getShopInfo")
                .addParam("memberId", String.valueOf(getMemberId()));
        NetUtil.api(params, new NetDataHandler<Shop>(Shop.class) {
            @Override
            public void callback(String key, Resp resp) {
                Shop shop = (Shop) resp.getData();
                // If there is no shop for this member, the page ends with a toast before any
                // fragment is created.
                if (shop == null) {
                    toast("店铺信息错误");
                    finish();
                    return;
                }
                shopId = shop.getId();
                init();
            }
        });
    }

    private void init() {
        infoFragment = new MyShopInfoFragment(shopId);
        fragments.add(infoFragment);
        fragments.add(new MyShopProductFragment(shopId));
        fragments.add(new MyShopOrderFragment(shopId));

        // A limit of size minus one, here 2, keeps all three pages alive while switching;
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible one.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(this);
        // Out-of-range extras fall back to the info page: an index of 5 or -1 becomes 0, while 2
        // opens the orders page.
        if (index < 0 || index >= fragments.size()) {
            index = 0;
        }
        // The first jump has no smooth scroll, and selectTab is called directly so the tab colours
        // match the starting page.
        viewPager.setCurrentItem(index, false);
        selectTab(index);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.main : R.color.txt_black));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i] && !fragments.isEmpty()) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The position plus the fractional offset moves the indicator with the finger; for
        // example, position 0 with offset 0.5 is halfway between the info and product tabs.
        pagerFlag.setXY(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the info page picks its images through this activity (request codes 1001 to 1003); the
        // pages' own requests (area, products) reach them through the fragment manager
        if (infoFragment != null && requestCode > 1000 && requestCode <= 1003) {
            infoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
