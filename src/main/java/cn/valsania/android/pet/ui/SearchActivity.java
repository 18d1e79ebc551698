package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.view.SearchFragment;

/**
 * Thin host screen that shows a search fragment and closes when the user cancels the search.
 */
public class SearchActivity extends BaseActivity implements SearchFragment.OnSearchCancel {

    LinearLayout searchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SearchFragment searchFragment = new SearchFragment();
        // Cancelling the search inside the fragment closes this whole screen.
        searchFragment.setOnSearchCancel(this::cancel);
        // Added on every create, so a recreated activity adds another fragment with the same tag.
        transaction.add(R.id.container, searchFragment,"search");
        transaction.show(searchFragment);
        transaction.commit();
    }

    @Override
    public void cancel() {
        finish();
    }
}
