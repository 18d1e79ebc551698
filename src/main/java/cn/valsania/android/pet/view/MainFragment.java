/*
 * Hosts three tab pages under a TabLayout and swaps them inside one container. Each page fragment
 * is created the first time its tab is chosen, found again later by its tag (home, last, city),
 * and switched with show and hide, so the hidden pages keep their views and state. tabSelected
 * keeps currentTab and currentFragment in step and enlarges the chosen tab's label.
 */
package cn.valsania.android.pet.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;

import com.google.android.material.tabs.TabLayout;

public class MainFragment extends BaseFragment {

    TabLayout tableLayout;
    ViewGroup container;
    /**
     * The page now shown; the next switch hides it.
     */
    Fragment currentFragment;
    /**
     * The tab whose label is at 16sp; tabSelected shrinks it back to 14sp when another tab is
     * chosen.
     */
    TabLayout.Tab currentTab;

    public MainFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be set before init, which looks up the tab bar and container from it.
        root = inflater.inflate(R.layout.fragment_main, container, false);
        init();
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public TabLayout.Tab getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        tableLayout = root.findViewById(R.id.main_tab);
        container = root.findViewById(R.id.main_container);

        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting runs tabSelected with the same tab and fragment, so nothing is
                // resized or hidden and the page is simply shown again.
                tabSelected(tab);
            }
        });

        // Expects the layout to declare at least three tabs; each gets a text custom view that
        // tabSelected later resizes.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tableLayout.getTabAt(i);
            tab.setCustomView(R.layout.view_text);
            TextView textView = (TextView) tab.getCustomView();
            if (i == 0) {
                textView.setText("首页");
            } else if (i == 1) {
                textView.setText("最新");
            } else if (i == 2) {
                textView.setText("同城");
            }
        }
        // Setting currentTab first means this first tabSelected call has no earlier label to
        // shrink, and calling it directly shows the home page without waiting for a tab event.
        TabLayout.Tab tab = tableLayout.getTabAt(0);
        currentTab = tab;
        tabSelected(tab);

    }

    private void tabSelected(TabLayout.Tab tab) {
        TextView textView = (TextView) tab.getCustomView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Example: moving from tab 0 to tab 2 sets tab 2's label to 16sp and tab 0's back to 14sp.
        if (currentTab != null && currentTab != tab) {
            TextView tv_cur = (TextView) currentTab.getCustomView();
            tv_cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        currentTab = tab;
        if (tab.getPosition() == 0) {
            showHome();
        } else if (tab.getPosition() == 1) {
            showLast();
        } else if (tab.getPosition() == 2) {
            showCity();
        }
    }

    private void showCity() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looking up by tag reuses a fragment the child manager already holds, including a
        // restored one, instead of adding a second copy.
        Fragment fragment = fragmentManager.findFragmentByTag("city");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = new CityDynamicFragment();
            transaction.add(R.id.main_container, fragment, "city");
        }
        // Showing the new page and hiding the old one go into one transaction, so both commit
        // together.
        transaction.show(fragment);
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        transaction.commit();
    }

    /**
     * Same steps as showCity, with the tag last and a LastFragment.
     */
    private void showLast() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("last");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = new LastFragment();
            transaction.add(R.id.main_container, fragment, "last");
        }
        transaction.show(fragment);
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        transaction.commit();
    }

    /**
     * select() fires the tab listener, which runs tabSelected whether or not tab 0 was already
     * chosen.
     */
    public void toHome() {
        tableLayout.getTabAt(0).select();
    }

    /**
     * Same steps as showCity, with the tag home and a HomeFragment.
     */
    private void showHome() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("home");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = new HomeFragment();
            transaction.add(R.id.main_container, fragment, "home");
        }
        transaction.show(fragment);
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        transaction.commit();
    }

}
