/*
 * Hosts a SearchFragment in the container view and finishes the activity when the fragment reports
 * a cancel.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.SearchFragment;

public class SearchActivity extends BaseActivity implements SearchFragment.OnSearchCancel {

    LinearLayout searchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A recreated activity gets its fragment back under the tag; only a first create adds one.
        SearchFragment searchFragment = (SearchFragment) fragmentManager.findFragmentByTag("search");
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            transaction.add(R.id.container, searchFragment,"search");
        }
        // The cancel callback is set on every create, including on a fragment found again by its
        // tag.
        searchFragment.setOnSearchCancel(this::cancel);
        transaction.show(searchFragment);
        transaction.commit();
    }

    @Override
    public void cancel() {
        finish();
    }
}
