package cn.valsania.android.pet.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Shop;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.ShopInfoFragment;
import cn.valsania.android.pet.view.ShopProductFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * 店铺详情: a member's shop, loaded by the owner's member id (`_intent_data_`), with an info tab
 * and a product tab.
 */
public class ShopDetailActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private Long memberId;
    private Shop shop;
    private TabLayout tabLayout;
    private Fragment currentFragment;

    final String infoFragmentTag = "shop_info";
    final String productFragmentTag = "shop_product";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the fallback when the extra is missing. Callers must put the owner's member id as
        // a long.
        memberId = getIntent().getLongExtra("_intent_data_", -1L);
        if (memberId == -1) {
            toast("店铺信息错误");
            finish();
            return;
        }
        setContentView(R.layout.activity_shop_detail);
        initTitleBar().setTitle("店铺详情").isShowMenu(false).setTitleListener(this);

        tabLayout = findViewById(R.id.shop_detail_tab);
        tabLayout.addTab(tabLayout.newTab().setText("店铺信息"));
        tabLayout.addTab(tabLayout.newTab().setText("全部商品"));
        tabLayout.addOnTabSelectedListener(this);

        getShop();
    }

    private void getShop() {
        WebParams params = WebParams.get("shop", "getShopInfo")
                .addParam("memberId", String.valueOf(memberId));
        // The DataHelper key is per member, so one shop's detail is never answered with another's.
        new DataHelper("shop.detail." + memberId).setParams(params).getData(new NetDataHandler<Shop>(Shop.class) {
            @Override
            public void callback(String key, Resp resp) {
                shop = (Shop) resp.getData();
                // No data means this member has not opened a shop, so there is nothing to show.
                if (shop == null) {
                    toast("该用户还没有开通店铺");
                    finish();
                    return;
                }
                getTitleBar().setTitle(shop.getShopName());
                // The user may have switched tabs before the shop arrived (onTabSelected ignores
                // that), so show whichever tab is selected now.
                if (tabLayout.getSelectedTabPosition() == 1)
                    showProduct();
                else
                    showInfo();
            }
        });
    }

    private void showInfo() {
        FragmentManager fm = getSupportFragmentManager();
        // Each fragment is found by its tag and created only once. Later switches just show and
        // hide it, so its state survives.
        Fragment fragment = fm.findFragmentByTag(infoFragmentTag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment == null) {
            fragment = new ShopInfoFragment(shop);
            transaction.add(R.id.shop_detail_container, fragment, infoFragmentTag);
        }
        transaction.show(fragment);
        // currentFragment is the visible one. Hiding it in the same transaction keeps exactly one
        // tab's fragment showing.
        if (currentFragment != null && currentFragment != fragment) transaction.hide(currentFragment);
        currentFragment = fragment;
        transaction.commit();
    }

    private void showProduct() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(productFragmentTag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment == null) {
            // Needs shop.getId(), so it can only be built after getShop() has answered.
            fragment = new ShopProductFragment(shop.getId(), memberId);
            transaction.add(R.id.shop_detail_container, fragment, productFragmentTag);
        }
        transaction.show(fragment);
        if (currentFragment != null && currentFragment != fragment) transaction.hide(currentFragment);
        currentFragment = fragment;
        transaction.commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // nothing to show until the shop has loaded
        if (shop == null)
            return;
        if (tab.getPosition() == 0)
            showInfo();
        else
            showProduct();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
