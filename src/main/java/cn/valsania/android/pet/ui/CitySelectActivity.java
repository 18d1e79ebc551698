package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.view.CitySelectFragment;

/**
 * 城市选择：承载 CitySelectFragment，选中的城市以 "_city_select_" 返回。
 */
public class CitySelectActivity extends BaseActivity implements CitySelectFragment.ICitySelected {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment brings its own back button, so the bare container layout is enough.
        setContentView(R.layout.activity_base_fragment);
        // The listener is set before the commit so the fragment can report a choice or a cancel.
        CitySelectFragment fragment = new CitySelectFragment();
        fragment.setOnCitySelected(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment, "city_select");
        transaction.show(fragment);
        transaction.commit();
    }

    @Override
    public void onSelected(Area area) {
        Intent intent = new Intent();
        // Callers read the chosen area under "_city_select_" and check for RESULT_OK.
        intent.putExtra("_city_select_", area);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Closes with no data, so the callers keep their current city.
     */
    @Override
    public void onCancel() {
        finish();
    }
}
