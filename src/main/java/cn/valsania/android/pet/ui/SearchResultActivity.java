/*
 * Splits search results for one keyword over three tabs. Each tab is backed by a list fragment
 * that is built on first selection and kept in the fragment manager under a tag. showResult finds
 * or adds the fragment for the chosen tab, shows it and hides the previous one, with
 * currentFragment tracking the list on screen.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.BaseFragment;
import cn.valsania.android.pet.view.DoctorListFragment;
import cn.valsania.android.pet.view.DynamicListFragment;
import cn.valsania.android.pet.view.ShopListFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * 搜索结果：按关键字（"keyword"）分 动态 / 店铺 / 大咖 三个列表，各列表首次切到时才创建。
 */
public class SearchResultActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    String keyword;
    TabLayout resultTab;
    Fragment currentFragment;
    final String[] tabNames = new String[]{"动态", "店铺", "大咖"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getIntent().getStringExtra("keyword");
        // An empty or missing keyword closes the page before any list is built.
        if (TextUtils.isEmpty(keyword)) {
            toast("请输入搜索关键字");
            finish();
            return;
        }
        setContentView(R.layout.activity_search_result);
        initTitleBar().setTitle(keyword).setTitleListener(this);
        resultTab = findViewById(R.id.search_result_tab);
        for (String name : tabNames) {
            resultTab.addTab(resultTab.newTab().setText(name));
        }
        // The listener is attached after the tabs are added, so adding them fires no callback, and
        // the first list is opened with an explicit showResult(0).
        resultTab.addOnTabSelectedListener(this);
        showResult(0);
    }

    /**
     * Shows the list of the given tab, reusing the fragment cached under its tag.
     */
    private void showResult(int index) {
        FragmentManager manager = getSupportFragmentManager();
        // Tags are based on the index, for example "search.result.1" for shops, so a return to a
        // tab finds its fragment and keeps its loaded list.
        String tag = "search.result." + index;
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment == null) {
            BaseFragment list;
            WebParams params;
            if (index == 0) {
                list = new DynamicListFragment();
                params = WebParams.get("dynamic", "getDynamics").addParam("type", "search");
            } else if (index == 1) {
                list = new ShopListFragment();
                params = WebParams.get("shop", "getShops");
            } else {
                list = new DoctorListFragment();
                params = WebParams.get("doctor", "getDoctors");
            }
            list.setWebParams(params.addParam("keyword", keyword));
            fragment = list;
            transaction.add(R.id.search_result_container, fragment, tag);
        }
        transaction.show(fragment);
        // The identity check skips hiding when the same list is shown again. Switching from tab 0
        // to tab 1 adds the shop list, shows it and hides the dynamic list.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        transaction.commit();
        currentFragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showResult(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
