/*
 * Hosts a ProductListFragment in the shared container layout and configures it to load the
 * member's devices through the member/getMyDevices request. onCreate builds the fragment and adds
 * it with the tag "dynamic_list" in one transaction. setWebParams runs before the add, so the
 * fragment already has its request when it starts.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.ProductListFragment;

public class PetDeviceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_container);
        initTitleBar().setTitleListener(this).setTitle("宠物外设");
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ProductListFragment productListFragment = new ProductListFragment();
        productListFragment.setWebParams(WebParams.get("member", "getMyDevices"));
        transaction.add(R.id.container, productListFragment, "dynamic_list");
        transaction.show(productListFragment);
        transaction.commit();
    }
}
